/*
 * Receives callbacks from the WeChat SDK: on creation and on every new intent the launching intent
 * is passed to handleIntent with this activity as the handler, and the SDK then calls onReq or
 * onResp. Every request and every response path ends by finishing the activity, so it only lives
 * while one result is handled; only unrecognized error codes show a toast first. The handler keeps
 * the activity through a weak reference and nothing posts to it here.
 */
package com.fenlenor.tjej.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlenor.tjej.R;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    //微信分享的接口
    private IWXAPI api;
    //标识
    private static String TAG = "MicroMsg.WXEntryActivity";

    private MyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument is the SDK's signature-check flag, left off here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        handler = new MyHandler(this);
        //注意！这里一定要传入一个intent对象
        try {
            // handleIntent reads the SDK data from this intent and calls back onReq or onResp
            // synchronously; any exception is only printed, so the activity then stays open.
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
        WXEntryActivity.this.finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Success, denial and cancel all simply close the screen; no result is passed back to the
        // caller.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                WXEntryActivity.this.finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                WXEntryActivity.this.finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                WXEntryActivity.this.finish();
                break;
            default:
                Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
                WXEntryActivity.this.finish();
                break;
        }
    }

    /**
     * handler
     **/
    private static class MyHandler extends Handler {
        /**
         * 对象的弱引用
         **/
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        /**
         * 构造方法
         **/
        public MyHandler(WXEntryActivity wxEntryActivity) {
            // A weak reference lets the activity be collected even if messages for this handler
            // are still queued.
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

    }


}
