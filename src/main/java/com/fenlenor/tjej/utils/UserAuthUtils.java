/*
 * Checks and fetches user permission bit masks. CheckAuth maps a key through the static table mMap
 * to a bit value and tests it against a user's mask. postUserAuth asks the server for a project's
 * mask, caches it when the project id is "0", and hands it to the OnListener set beforehand.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.login.bean.UserAuthBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UserAuthUtils {


    /**
     * Route paths mapped to bit values; the fill-out and details diary routes share the value 8.
     */
    public static final Map<String, Integer> mRouteMap = new HashMap<>();
    static {
        mRouteMap.put("/saas/project/webgl", 1024);
        mRouteMap.put("/saas/project/file/data", 256);
        mRouteMap.put("/saas/project/disclose/detail", 4096);
        mRouteMap.put("/saas/project/gantt", 4);
        mRouteMap.put("/saas/project/builder/diary/fillout", 8);
        mRouteMap.put("/saas/project/builder/diary/details", 8);
        mRouteMap.put("/saas/project/change/negotiation/details", 128);
        mRouteMap.put("/saas/project/questlist/details", 16);
        mRouteMap.put("/saas/project/checkaccept/detail", 2048);
    }

    /**
     * Unknown keys return false; otherwise the mapped bit is ANDed with userAuth. Key 116 maps to
     * 4, so a mask of 6 (binary 110) passes and a mask of 3 (binary 011) fails.
     */
    public static boolean CheckAuth(String route, long userAuth){
        if(mMap.get(route) == null){
            return false;
        }
        return (mMap.get(route) & userAuth) != 0L;
    }

    /**
     * mListener is read when the response arrives, so setOnListener must be called before then;
     * only projectId "0" also saves the mask through KvDataUtil.
     */
    public void postUserAuth(String projectId, Activity activity){
        ApiManager.getInstance().create(ApiService.class)
                .postUserAuth(projectId)
                .enqueue(new MyCallback<ResponseBody>(activity) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String body) {
                        UserAuthBean mBean = new Gson().fromJson(body, UserAuthBean.class);
                        if(projectId.equals("0")){
                            KvDataUtil.PutUserAuthFirst(mBean.getData());
                        }
                        mListener.onSuccessful(mBean.getData());
                    }

                    @Override
                    public void onError(int code, String msg, String body) {
                        mListener.onError(code, msg);
                    }
                });
    }


    /**
     * Keys are numeric strings, and several share a value: 114, 118 and 158 all map to 1, so
     * CheckAuth gives the same answer for them with any one mask.
     */
    private static final Map<String, Integer> mMap;
    static {
        // 创建一个 HashMap 对象
        mMap = new HashMap<>();
        // 添加一些键值对
        mMap.put("114", 1);
        mMap.put("115", 2);
        mMap.put("116", 4);
        mMap.put("117", 8);
        mMap.put("118", 1);
        mMap.put("265", 2);
        mMap.put("157", 16);
        mMap.put("158", 1);
        mMap.put("267", 2);
        mMap.put("159", 32);
        mMap.put("160", 64);
        mMap.put("198", 128);
        mMap.put("199", 1);
        mMap.put("200", 256);
        mMap.put("201", 1);
        mMap.put("202", 2);
        mMap.put("203", 4);
        mMap.put("214", 2048);
        mMap.put("215", 1);
        mMap.put("218", 4096);
        mMap.put("219", 1);
        mMap.put("263", 2);
        mMap.put("228", 1);
        mMap.put("229", 2);
        mMap.put("286", 1);
        mMap.put("271", 8192);
        mMap.put("273", 1);
        mMap.put("274", 2);
        mMap.put("284", 4);
        mMap.put("285", 8);
    }

    private OnListener mListener;

    public void setOnListener(OnListener mListener) {
        this.mListener = mListener;
    }

    public interface OnListener{
        void onSuccessful(long auth);
        void onError(int code, String msg);
    }
}
