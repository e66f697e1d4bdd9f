/*
 * Handles a scanned QR code: content of the form payload#saas# opens the scan-login screen with
 * the payload as the code extra. Anything else shows an invalid-code toast and, two seconds later,
 * posts a refresh event on EventBus.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.mine.Scan_code_Login_Activity;
import com.yzq.zxinglibrary.bean.code_my_event;
import com.yzq.zxinglibrary.bean.code_my_event_callback;

import org.greenrobot.eventbus.EventBus;

public class RichScanResult {

    private Activity act;

    public RichScanResult(Activity act ) {
        this.act=act;
    }


    public void  ScanResultDispose (code_my_event code_my_event){
        String result = code_my_event.getContent();
        String ex1="",ex2="";//扫码规范前缀,扫码规范来源
        try {
            // The last two '#' mark the suffix: for abc#saas# the indices are 8 and 3, giving ex2
            // #saas# and ex1 abc. With fewer than two '#', an index of -1 makes substring throw,
            // the catch leaves both strings empty, and the code counts as invalid.
            int z_index_sp = result.lastIndexOf("#");
            int q_index_sp= result.lastIndexOf("#", z_index_sp - 1);
            ex2 = result.substring(q_index_sp, result.length());
            ex1 = result.substring(0, q_index_sp);
        } catch (Exception e) {
        }
        if (ex2.equals("#saas#")) {//企业扫码，扫码规范：扫码内容#saas#
            Intent intent =new Intent(act,Scan_code_Login_Activity.class);
            intent.putExtra("code",ex1);
            act.startActivity(intent);
        }  else {
            ToastUtils.show("无效二维码,请检查");
            // new Handler() binds to the calling thread's Looper, so this has to run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //这儿发送刷新指令
                    code_my_event_callback callback=new code_my_event_callback("refresh");
                    EventBus.getDefault().post(callback);
                }
            }, 2000);
        }

    }

}
