/*
 * Opens a watermark camera screen stamped with the current time, date, place and user nickname. On
 * API 23 and above, startCameraActivity first asks for camera, storage and location permissions
 * and continues in startCameraAct from the success callback; on older versions it goes there
 * directly. startCameraAct starts a Baidu location request with scan span 0. The listener's
 * callback stops the client, renders the watermark bitmap from getTime, getWeek, the address and
 * the nickname, and launches CameraActivity for a result. Time and date are formatted in the fixed
 * GMT+8 zone rather than the device zone.
 */
package com.fenlenor.tjej.imagepicker.watermark_camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;

import cn.cb.watermarkcamera.activity.CameraActivity;
import cn.cb.watermarkcamera.widget.Watermark;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.PermissionsUtil;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class watermark_data {
    /**
     * 启动相机activity
     *
     * @param act         上下文
     * @param requestCode 请求码
     */
    public static void startCameraActivity(final Activity act, final int requestCode) {
        // Runtime permissions exist only from API 23 (M); before that they are granted at install,
        // so the location and camera flow starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsUtil mPermissionsUtil = new PermissionsUtil(act);
            mPermissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                @Override
                public void onSuccess() {
                    // Only the success callback is set, so the camera flow goes on only from here.
                    startCameraAct(act, requestCode);
                }
            });
            // The first two strings are the title and body of the explanation shown with the
            // request; the rest are the permissions asked for.
            mPermissionsUtil.requestPermissions("相机、定位、存储权限使用说明:", "用于拍摄水印照片存储等场景", Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            startCameraAct(act, requestCode);
        }
    }

    /**
     * The camera activity is started from the location callback, not here. Nothing opens until the
     * first location arrives.
     */
    private static void startCameraAct(Activity act, int requestCode) {
        LocationClient mLocClient = null;
        // Privacy consent is declared before the client is built; the constructor below is wrapped
        // because it can throw.
        LocationClient.setAgreePrivacy(true);
        try {
            //声明LocationClient类
            mLocClient = new LocationClient(act.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //注册监听函数
        LocationClient finalMLocClient = mLocClient;
        MyLocationListener mListener = new MyLocationListener();
        mListener.setClickListener(new MyLocationListener.OnClickListener() {
            @Override
            public void onClick(String address) {

                // Stopping here ends the location request before the camera opens.
                finalMLocClient.stop();

                // Worked example: at hour 9, minute 5 the time text is "09:05".
                Bitmap bitmap = Watermark.getStyle1(getTime(), getWeek(), address, KvDataUtil.GetNickName(), act);
                // The output folder is the app's own DCIM directory under external files.
                String outFile = act.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                Intent intent = new Intent(act, CameraActivity.class);
                // The watermark goes into the intent as a byte array, together with its placement,
                // output folder and resolution.
                intent.putExtra("bitmap", Watermark.bitmap2ByteArr(bitmap));
                intent.putExtra("gravity", Gravity.BOTTOM);
                intent.putExtra("outPath", outFile);
                intent.putExtra("resolution", 1080);
                intent.putExtra("requestCode", 1);
                // The result comes back under the caller's requestCode; the "requestCode" extra
                // above is a separate fixed value carried inside the intent.
                act.startActivityForResult(intent, requestCode);

            }

        });

        // The listener is registered before start(), so the first result reaches it.
        mLocClient.registerLocationListener(mListener);

        LocationClientOption option = new LocationClientOption();
        // The POI list and address are both requested because the listener builds its text from
        // the first POI name and the city.
        option.setIsNeedLocationPoiList(true);
        option.setIsNeedAddress(true);
        option.setNeedNewVersionRgc(true);
        //设置定位间隔 0表示 及时定位
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        // start() returns at once; the flow resumes in onReceiveLocation.
        mLocClient.start();
    }

    // 获取系统时间
    public static String getTime() {
        // The zone is fixed to GMT+8, so the stamp shows that zone's wall time whatever the device
        // zone is.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String a = hour(c.get(Calendar.HOUR_OF_DAY)) + ":" + hour(c.get(Calendar.MINUTE));
        return a;
    }

    // 补全时间
    public static String hour(int i) {
        // Pads one-digit values to two digits, so 7 becomes "07" and 12 stays "12"; it is used for
        // hours, minutes, months and days.
        if (i <= 9) {
            return "0" + i;
        } else {
            return "" + i;
        }
    }

    public static String getWeek() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String strYear = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so one is added: 0 becomes "01".
        String strMonth = hour(c.get(Calendar.MONTH) + 1);
        String strDay = hour(c.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The chain maps each value to its
        // Chinese weekday character, so 1 gives 星期天 and 2 gives 星期一.
        String strWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(strWeek)) {
            strWeek = "天";
        } else if ("2".equals(strWeek)) {
            strWeek = "一";
        } else if ("3".equals(strWeek)) {
            strWeek = "二";
        } else if ("4".equals(strWeek)) {
            strWeek = "三";
        } else if ("5".equals(strWeek)) {
            strWeek = "四";
        } else if ("6".equals(strWeek)) {
            strWeek = "五";
        } else if ("7".equals(strWeek)) {
            strWeek = "六";
        }
        return strYear + "." + strMonth + "." + strDay + " " + "星期" + strWeek;
    }

    /**
     * Turns a location into "POI name·city" and passes it on. The name is empty when there is no
     * POI, and setClickListener must be called before the first result.
     */
    public static class MyLocationListener extends BDAbstractLocationListener {
        //声明回调接口
        private OnClickListener mListener;

        @Override
        public void onReceiveLocation(BDLocation location) {

            List<Poi> poiList = location.getPoiList();
            String name = (poiList != null && !poiList.isEmpty()) ? poiList.get(0).getName() : "";
            String city = location.getCity();

            // The callback fires on every location result delivered, with the text built above.
            mListener.onClick(name + "·" + city);
        }

        public void setClickListener(OnClickListener listener) {
            mListener = listener;
        }

        //回调接口
        public interface OnClickListener {
            void onClick(String address);
        }
    }
}
