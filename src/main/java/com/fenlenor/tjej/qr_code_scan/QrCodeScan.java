package com.fenlenor.tjej.qr_code_scan;

import android.app.Activity;
import android.content.Intent;

import com.yzq.zxinglibrary.android.CaptureActivity;

/**
 * 扫码
 */
public class QrCodeScan {

    /**
     * 发起丰富的扫码组件: opens the scanner. Its result arrives as the EventBus event
     * code_my_event, and the scanner waits for a code_my_event_callback command.
     */
    public static void RichScan(Activity act) {
        act.startActivity(new Intent(act, CaptureActivity.class));
    }
}
