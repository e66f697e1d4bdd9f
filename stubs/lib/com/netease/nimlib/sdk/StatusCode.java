// Stand-in for NetEase YunXin (com.netease.nimlib.sdk) — the IM sign-in service is not rebuilt;
// this keeps the login status of the local stand-in.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINED
}
