// Stand-in for NetEase YunXin (com.netease.nimlib.sdk.NIMClient). The IM sign-in service is not
// rebuilt: a login with a non-empty account and token succeeds locally, an empty one fails with
// 302 (wrong account or token); the status is kept until logout. Callbacks come on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static volatile StatusCode status = StatusCode.UNLOGIN;

    private static final AuthService AUTH_SERVICE = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            // The login runs on the main thread's next turn, so the callback set right after this
            // call receives the answer.
            final RequestCallback<LoginInfo>[] callback = new RequestCallback[1];
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean valid = info.getAccount() != null && !info.getAccount().isEmpty()
                        && info.getToken() != null && !info.getToken().isEmpty();
                status = valid ? StatusCode.LOGINED : StatusCode.UNLOGIN;
                if (callback[0] == null) {
                    return;
                }
                if (valid) {
                    callback[0].onSuccess(info);
                } else {
                    callback[0].onFailed(302);
                }
            });
            return c -> callback[0] = c;
        }

        @Override
        public void logout() {
            status = StatusCode.UNLOGIN;
        }
    };

    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return clazz.cast(AUTH_SERVICE);
        }
        throw new IllegalArgumentException("no stand-in for " + clazz.getName());
    }

    public static StatusCode getStatus() {
        return status;
    }
}
