/*
 * Logs the app into the NetEase NIM service, taking credentials either from the local key-value
 * store or from a server reply, and logs out. With an empty argument the cached accid and token
 * are used as is; otherwise the accid and token are read from the reply's data.im object, cached
 * for the next empty call, and then used. The login result is only logged, so callers get no
 * signal of success or failure.
 */
package com.fenlenor.tjej.yunxin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

public class YunXinLogin {

    /**
     * s must not be null, since isEmpty is called on it; it is reused to hold the token.
     */
    public static void login(String s) {
        String accid = "";

        if (s.isEmpty()) {
            accid = KvDataUtil.GetUserInfoAccid();
            s = KvDataUtil.GetUserInfoToken();
        } else {
            JSONObject IM = null;
            try {
                // Example: {"data":{"im":{"accid":"a1","token":"t1"}}} gives accid "a1" and token
                // "t1", which are stored and sent; if data or im is missing, no login is
                // attempted.
                IM = (new JSONObject(s)).getJSONObject("data").getJSONObject("im");
            } catch (JSONException e) {
                Log.i("appdev", "yunxin login reply has no im data");
                return;
            }
            accid = Utils_Json.getStrVal(IM, "accid");
            s = Utils_Json.getStrVal(IM, "token");
            KvDataUtil.PutUserInfoAccidToken(accid, s);
        }
        LoginInfo info = new LoginInfo(accid, s);
        RequestCallback callback =
                new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo param) {
                        //登陆成功
                        Log.i("appdev", "yunxin login success");
                    }

                    @Override
                    public void onFailed(int code) {
                        // Only code 302 is logged; every other failure code, and any exception,
                        // passes silently.
                        if (code == 302) {
                            Log.i("appdev", "账号密码错误");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        //登陆过程中错误
                    }
                };
        //发起登录
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }


    public static void logout(Activity context) {
        //注销并且移除通知栏
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared before logout, and every notification of the app is removed,
        // not just those from the IM service.
        mNM.cancelAll();
        NIMClient.getService(AuthService.class).logout();
    }
}
