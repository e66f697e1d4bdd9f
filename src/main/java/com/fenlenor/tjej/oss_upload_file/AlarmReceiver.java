/*
 * Clears the cached OSS credential when the scheduled alarm fires, so the next getOSSAccredit call
 * requests new credentials.
 */
package com.fenlenor.tjej.oss_upload_file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlenor.tjej.utils.KvDataUtil;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        //表示当前时间失效
        KvDataUtil.PutOSSAccredit("");
        //后续请求的时候就会拿到新的Token
    }
}
