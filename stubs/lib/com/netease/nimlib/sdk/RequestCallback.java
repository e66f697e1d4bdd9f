// Stand-in for NetEase YunXin (com.netease.nimlib.sdk): the answer of an SDK request.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
