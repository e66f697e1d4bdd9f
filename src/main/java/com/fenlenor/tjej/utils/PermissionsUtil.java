/*
 * Requests runtime permissions through RxPermissions while TopWindowUtils shows an explanatory
 * title and message on top. When every permission is granted, the registered callback's onSuccess
 * runs. Otherwise, a toast names each denied permission, using a readable label from mMap or the
 * raw permission string. setOnPermissionsCallback must be called before requestPermissions,
 * because the grant path calls mListener without a null check.
 */
package com.fenlenor.tjej.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.hjq.toast.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.fenlenor.tjej.utils.permission.TopWindowUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * permission 权限
 */
public class PermissionsUtil {

    private Activity activity;
    private onPermissionsCallback mListener;

    /**
     * Shared by all instances. Both storage permissions, and both location permissions, map to one
     * label each, so two denied storage permissions produce two identical toasts.
     */
    private static final Map<String,String> mMap = new HashMap<>();

    static {
        mMap.put(Manifest.permission.CAMERA, "相机");
        mMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "手机存储");
        mMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "手机存储");
        mMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "定位");
        mMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, "定位");

        //Android 11 获取全部文件
        if (Build.VERSION.SDK_INT >=30) {
            // This permission constant exists only from API 30, so the label is added on those
            // devices only.
            mMap.put(Manifest.permission.MANAGE_EXTERNAL_STORAGE, "手机存储");
        }
    }

    public PermissionsUtil(Activity activity){
        this.activity = activity;
    }

    public void requestPermissions(String title , String message , String... permissions){
        TopWindowUtils.show(activity,title ,message);

        RxPermissions rxPermissions = new RxPermissions(activity);
        // This form emits a single boolean that is true only if every requested permission was
        // granted.
        rxPermissions.request(permissions)
                .subscribe(granted -> {
                    // The explanation banner is dismissed before either branch, whether or not the
                    // request succeeded.
                    TopWindowUtils.dismiss();
                    if (granted) {
                        mListener.onSuccess();
                    } else {
                        for (int i = 0; i < permissions.length ; i++) {
                            // Each denied permission is checked separately. For example, with
                            // CAMERA granted and location denied, only the location toast appears.
                            if (!rxPermissions.isGranted(permissions[i])) {
                                ToastUtils.show("请打开 " + (mMap.get(permissions[i]) == null ? permissions[i] : mMap.get(permissions[i])) + " 权限");
                            }
                        }
                    }
                });
    }

    public void setOnPermissionsCallback(onPermissionsCallback callback){
        this.mListener = callback;
    }

    public interface onPermissionsCallback{
        void onSuccess();
    }
}
