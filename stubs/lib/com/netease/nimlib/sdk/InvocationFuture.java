// Stand-in for NetEase YunXin (com.netease.nimlib.sdk): a pending SDK request.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
