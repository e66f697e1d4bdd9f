package com.fenlenor.tjej.api.callback;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调
 * HTTP 200 hands the body over as a string to onSuccessful. Every other status (205 included,
 * which Retrofit counts as a success without a body) goes to onError with the status code, the
 * "msg" of the error body and the raw error body; each caller decides what a code means.
 * A request that gets no answer goes to onError with code -1.
 */
public abstract class MyCallback<T> implements Callback<T> {
    private static final String TAG = "MyCallback";

    // The screen that sent the request. Private, so that an unqualified "act" in a caller's
    // anonymous subclass still means the caller's own field.
    private final Activity act;

    public MyCallback(Activity act) {
        this.act = act;
    }

    public abstract void onSuccessful(Call<T> call, String body);

    /**
     * @param code HTTP 状态码，网络异常为 -1
     * @param msg  提示文字（错误体的 msg）
     * @param body 错误体原文
     */
    public abstract void onError(int code, String msg, String body);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.code() == 200) {
            onSuccessful(call, readBody(response.body()));
            return;
        }

        String body = readBody(response.errorBody());
        String msg = "";
        try {
            msg = new JSONObject(body).optString("msg", "");
        } catch (JSONException ignored) {
        }
        if (msg.isEmpty()) {
            msg = response.message().isEmpty() ? "请求失败（" + response.code() + "）" : response.message();
        }
        onError(response.code(), msg, body);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w(TAG, "request failed: " + call.request().url(), t);
        onError(-1, "网络连接失败，请检查网络", String.valueOf(t.getMessage()));
    }

    private static String readBody(Object body) {
        if (body == null) {
            return "";
        }
        if (body instanceof ResponseBody) {
            try {
                return ((ResponseBody) body).string();
            } catch (IOException e) {
                Log.w(TAG, "body read failed", e);
                return "";
            }
        }
        return body.toString();
    }
}
