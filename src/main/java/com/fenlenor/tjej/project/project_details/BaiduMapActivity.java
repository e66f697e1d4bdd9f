/*
 * Shows a Baidu map with its location marker placed at a destination passed in the launching
 * Intent, and lets the user send that destination to an installed Baidu Maps or AMap app for
 * driving directions. onCreate runs initView first, which sets up the map, the location layer and
 * a location client that reports every 2000 ms. It then runs initData, which reads the longitude,
 * latitude and address extras, and initViewOperate, which wires the button. Each location callback
 * parses those coordinate strings, so they must be set before callbacks arrive. Choosing Baidu
 * Maps launches its URI directly; choosing AMap first converts the coordinates through the AMap
 * REST coordinate service, then launches AMap with the converted values.
 */
package com.fenlenor.tjej.project.project_details;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.bottom_menu.BottomMenuFragment;
import com.fenlenor.tjej.imagepicker.bottom_menu.MenuItem;
import com.fenlenor.tjej.imagepicker.bottom_menu.MenuItemOnClickListener;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BaiduMapActivity extends BaseActivity implements BaseInterface {

    /**
     * Map controller taken from mMapView; its location layer is switched on in initView and off
     * again in onDestroy.
     */
    private BaiduMap mBaiduMap;
    private MapView mMapView = null;
    /**
     * Created in initView and stopped in onDestroy; mLocClient below is the client that carries
     * the listener and options.
     */
    private LocationClient mLocationClient = null;
    LocationClient mLocClient;
    /**
     * Registered on mLocClient, so it receives a fix roughly every 2000 ms once the client starts.
     */
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Kept as the raw Intent strings: they are pasted into both navigation URIs and into the
     * conversion request, and are parsed to double only inside MyLocationListener.
     */
    private String mLongitude, mLatitude, address;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        // Privacy consent is set before initView constructs any LocationClient, which the Baidu
        // location SDK requires before a client is created.
        LocationClient.setAgreePrivacy(true);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        ImageView mIvFinish = (ImageView) findViewById(R.id.activity_baidu_map_finish);
        finishAct(mIvFinish);
        mButton = (Button) findViewById(R.id.activity_baidu_map_button);


        // 地图初始化
        mMapView = (MapView) findViewById(R.id.activity_baidu_map_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        //初始化定位
        try {
            mLocationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置地图缩放比例
        MapStatus.Builder builder = new MapStatus.Builder();
        // Initial zoom level only; FOLLOWING mode below recentres the map on each location update
        // but does not change this zoom.
        builder.zoom(15.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        //设置一个跟随模式的定位图层配置
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING//FOLLOWING跟随模式 NORMAL普通模式 COMPASS罗盘模式
                , true, BitmapDescriptorFactory.fromResource(R.mipmap.baidu_positioning_image));
        //将定位图层配置参数设置进去
        mBaiduMap.setMyLocationConfiguration(config);

        /**
         * 创建一个定位客户端，参数一次为上下文，使用默认配置
         */
        try {
            mLocClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 设置定位配置选项
         */
        mLocClient.registerLocationListener(myListener);    // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);    //打开gps
        option.setCoorType("bd09ll");  //坐标类型：bd09ll 可选，设置返回定位结果坐标系，默认gcj02，gcj02代表国测局加密经纬度坐标
        option.setScanSpan(2000);     //扫描间隔时间：设置发起连续定位请求的间隔，单位ms
        option.setAddrType("all");     //重视地址信息：当设置为"all"时则返回地址信息，默认无地址信息。
        mLocClient.setLocOption(option);
        // From here onReceiveLocation keeps firing until onDestroy calls stop.
        mLocClient.start();     // 开启定位
    }

    /**
     * 以下三个生命周期，必须执行
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //停止开关
        mLocationClient.stop();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void initData() {
        Intent act_intent = act.getIntent();
        mLongitude = act_intent.getStringExtra("longitude");
        mLatitude = act_intent.getStringExtra("latitude");
        address = act_intent.getStringExtra("address");
        // A literal "null" or an empty address becomes "终点" (destination), so both navigation URIs
        // always carry a destination name.
        if (address.equals("null") || address.equals("")) {
            address = "终点";
        }
    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopupWindows();
            }
        });
    }

    /**
     * Checks the AMap (com.autonavi.minimap) and Baidu Maps (com.baidu.BaiduMap) packages. The
     * bottom menu lists only the apps that are installed, with Baidu first; if neither is
     * installed, a toast asks the user to install one.
     */
    private void initPopupWindows() {
        boolean amap = checkInstalled(act, "com.autonavi.minimap");
        boolean baidu = checkInstalled(act, "com.baidu.BaiduMap");
        if (amap || baidu) {
            BottomMenuFragment fm = new BottomMenuFragment();
            final List<MenuItem> menuItems = new ArrayList<>();

            if (baidu) {
                MenuItem mLinearBaidu = new MenuItem();
                mLinearBaidu.setText("百度地图");
                mLinearBaidu.setMenuItemOnClickListener(new MenuItemOnClickListener(fm, mLinearBaidu) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        // Baidu Maps takes latitude before longitude in latlng. For example,
                        // latitude "39.915" and longitude "116.404" give "latlng:39.915,116.404",
                        // with the address URL-encoded as the destination name and coord_type
                        // bd09ll.
                        Uri mUri = Uri.parse("baidumap://map/direction?destination=name:" + Uri.encode(address) + "|latlng:" + mLatitude + "," + mLongitude + "&coord_type=bd09ll&mode=driving&src=com.example.tjhd");
                        startActivity(new Intent(Intent.ACTION_VIEW, mUri));
                    }
                });
                menuItems.add(mLinearBaidu);
            }

            if (amap) {
                MenuItem mLinearGcj = new MenuItem();
                mLinearGcj.setText("高德地图");
                mLinearGcj.setMenuItemOnClickListener(new MenuItemOnClickListener(fm, mLinearGcj) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        // AMap is not launched with the raw coordinates; the Baidu coordinates are
                        // first sent to the conversion service, and AMap is launched from its
                        // response.
                        CoordinateConvert();
                    }
                });
                menuItems.add(mLinearGcj);
            }

            fm.setMenuItems(menuItems);
            fm.show(getFragmentManager(), "BottomMenuFragment");
        } else {
            ToastUtils.show("请先安装“百度地图”或“高德地图”");
        }
    }

    private void CoordinateConvert() {
        // The loading dialog is closed on every outcome: at the end of the worker thread in
        // onResponse, or in onFailure.
        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "坐标转换...");

        // Request path relative to the base URL. For example, longitude "116.404" and latitude
        // "39.915" give "locations=116.404,39.915&coordsys=baidu", which asks for Baidu
        // coordinates to be converted and the result returned as JSON.
        String mParams = "v3/assistant/coordinate/convert?locations="+mLongitude+","+mLatitude+"&coordsys=baidu&output=JSON&key=YOUR_AMAP_KEY";
        // The base URL can be overridden through the "tjej.coordinate.url" system property;
        // otherwise it defaults to the AMap REST host.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("tjej.coordinate.url", "https://restapi.amap.com/")).build();
        Call<ResponseBody> call = retrofit.create(ApiService.class).getCoordinateConvert(mParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reading the body and launching AMap happen on a newly started thread rather than
                // on the callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String mLocations ="";
                        String gcjLongitude = "";
                        String gcjLatitude = "";
                        // With a null body, both converted values stay empty, so the code falls
                        // through to the "转换失败" (conversion failed) toast.
                        if (response.body() != null) {
                            JSONObject json = null;
                            try {
                                String tasksjson = response.body().string();
                                json = new JSONObject(tasksjson);
                            } catch (IOException | JSONException e) {
                            }
                            mLocations = Utils_Json.getStrVal(json,"locations");

                            // The response gives "lon,lat" in the same order as the request. For
                            // example, "116.410,39.921" yields gcjLongitude "116.410" and
                            // gcjLatitude "39.921"; a value without a comma leaves both empty.
                            if (mLocations.contains(",")){
                                String[] parts = mLocations.split(",");
                                if (parts.length >= 2) {
                                    gcjLongitude = parts[0];
                                    gcjLatitude = parts[1];
                                }
                            }
                        }
                        if (!gcjLongitude.equals("") && !gcjLatitude.equals("")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.addCategory("android.intent.category.DEFAULT");
                            // AMap takes the converted values as separate dlat and dlon
                            // parameters, and uses the address as dname.
                            intent.setData(Uri.parse("amapuri://route/plan/?sourceApplication=" + "tjhd" + "&dlat=" + gcjLatitude + "&dlon=" + gcjLongitude + "&dev=0&t=0"+"&dname="+address));
                            startActivity(intent);
                        } else {
                            ToastUtils.show("转换失败");
                        }
                        LoadingUtil.closeDialog(mDialog);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("转换失败");
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    /**
     * getPackageInfo throws when the package is absent, and any exception is treated as not
     * installed; an empty or null package name returns false without querying.
     */
    public static boolean checkInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Places the location marker at the Intent's destination coordinates, not at the device's fix.
     * Only accuracy and direction come from the BDLocation.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // mMapView is null once onDestroy has run, so callbacks delivered after teardown are
            // ignored.
            if (location == null || mMapView == null) {
                return;
            }
            // For example, latitude "39.915" is parsed to 39.915. Because the layer is in
            // FOLLOWING mode, every update keeps the map centred on the destination.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(Double.parseDouble(mLatitude))
                    .longitude(Double.parseDouble(mLongitude))
                    .build();
            mBaiduMap.setMyLocationData(locData);
        }
    }
}
