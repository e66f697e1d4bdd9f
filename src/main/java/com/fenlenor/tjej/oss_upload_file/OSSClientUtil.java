/*
 * Builds an OSS client from temporary STS credentials that the server sends as a JSON string,
 * which is cached through KvDataUtil. getOSSAccredit reuses a non-empty cached string; otherwise
 * it fetches, caches and then uses a new one. initOSSToken only refreshes the cache. Each
 * successful fetch arms a 30-minute alarm whose AlarmReceiver empties the cache. The client and
 * bucket reach the caller only through the listener, which must be set before getOSSAccredit runs.
 */
package com.fenlenor.tjej.oss_upload_file;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.google.gson.Gson;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.bean.OSSAccreditBean;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.hjq.toast.ToastUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class OSSClientUtil {
    private Activity activity;
    private OSSClientUtil.onOSSClientCallback mListener;

    /*
    * 构造数据
    * */
    public OSSClientUtil(Activity activity){
        this.activity = activity;
    }


    public void getOSSAccredit(){
        String OSSAccredit = KvDataUtil.GetOSSAccredit();
        // An empty string means expired or never filled, the same value AlarmReceiver and
        // initOSSToken write.
        if (OSSAccredit.equals("")){
            ApiManager.getInstance().create(ApiService.class).GetOSSAccredit().enqueue(new MyCallback<ResponseBody>(activity) {
                @Override
                public void onSuccessful(Call<ResponseBody> call, String response) {

                    // The response is cached before the alarm is armed, so expiry counts from this
                    // fetch; the same string then builds the client.
                    KvDataUtil.PutOSSAccredit(response);
                    startScheduledTask(activity);
                    initOSSClient(response);
                }

                @Override
                public void onError(int type, String msg, String traceId) {
                    // On failure the user sees the message, no client is built and the listener is
                    // not called.
                    ToastUtils.show(msg);
                }
            });
        }else {
            initOSSClient(OSSAccredit);
        }
    }


    /**
     * Parses the JSON into OSSAccreditBean and passes its key id, secret and security token to an
     * STS provider; the endpoint and bucket also come from that data.
     */
    private void initOSSClient(String OSSAccredit) {
        Gson gson = new Gson();
        OSSAccreditBean ossAccreditBean = gson.fromJson(OSSAccredit, OSSAccreditBean.class);

        OSSAccreditBean.DataBean dataBean = ossAccreditBean.getData();

        OSSClient oss;
        // 密钥使用服务端下发的方案，移动端用户只需要在需要上传的时候调用OSS提供的API传入上述获取到的三个鉴权参数即可。
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                dataBean.getAccess_key_id(),
                dataBean.getAccess_key_secret(),
                dataBean.getSecurity_token());

        oss = new OSSClient(activity, dataBean.getEndpoint(), credentialProvider);

        mListener.onCallback(oss,dataBean.getBucket());
    }

    /**
     * 设置回调函数接口
     */
    public void setOnOSSClientCallback(OSSClientUtil.onOSSClientCallback listener) {
        this.mListener = listener;
    }

    /**
     * 回调接口
     */
    public interface onOSSClientCallback {
        void onCallback(OSSClient oss, String bucketName);
    }



    /*
     * 初始化OSS
     * */
    public static void initOSSToken(Activity activity){
        // Emptying first makes getOSSAccredit calls that run before this response arrives fetch
        // their own credentials instead of reusing old ones.
        KvDataUtil.PutOSSAccredit("");
        ApiManager.getInstance().create(ApiService.class).GetOSSAccredit().enqueue(new MyCallback<ResponseBody>(activity) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {

                KvDataUtil.PutOSSAccredit(response);
                startScheduledTask(activity);
            }

            @Override
            public void onError(int type, String msg, String traceId) {
            }
        });
    }


    /**
     * Fires AlarmReceiver 30 * 60 * 1000 = 1,800,000 ms from now on the elapsed-realtime clock,
     * which counts through sleep; the WAKEUP type wakes the device to deliver it.
     */
    private static void startScheduledTask(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // 设置定时任务的触发时间（毫秒）
        long triggerTime = SystemClock.elapsedRealtime() + 30 * 60 * 1000; // 30分钟后

        // 设置定时任务的意图
        Intent intent = new Intent(activity, AlarmReceiver.class);
        // Request code 0 and the same explicit intent give an equal PendingIntent each time, so
        // set replaces any pending alarm rather than adding one; Android 12+ targets need a
        // mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent,PendingIntent.FLAG_IMMUTABLE);

        // 设置定时任务
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
    }

}
