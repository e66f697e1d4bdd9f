/*
 * Lets the user pick a project address on a Baidu map and returns it to the caller as a JSON
 * string in the result extra "info" with RESULT_OK. The map is centred either on an address passed
 * in through the "info" extra or on the first location fix from the device. That first fix also
 * starts a suggestion search whose results fill the list under the map. Typing in the search box
 * runs more suggestion searches limited to the current city. A city list with a side index lets
 * the user change that city, and three panels (map with suggestions, search results, city picker)
 * are switched by visibility. The fields city, value, latitude and longitude are shared by the
 * intent parsing, the location listener, the city callbacks and the search requests.
 */
package com.fenlenor.tjej.project.survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.Gson;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.survey.map.City;
import com.fenlenor.tjej.project.survey.map.CityListAdapter;
import com.fenlenor.tjej.project.survey.map.DBManager;
import com.fenlenor.tjej.project.survey.map.DividerItemDecoration;
import com.fenlenor.tjej.project.survey.map.InnerListener;
import com.fenlenor.tjej.project.survey.map.LocatedCity;
import com.fenlenor.tjej.project.survey.map.ProjectMapAdressBean;
import com.fenlenor.tjej.project.survey.map.ProjectMapAdressListAdapter;
import com.fenlenor.tjej.project.survey.map.ScreenUtil;
import com.fenlenor.tjej.project.survey.map.SeachMapAdressListAdapter;
import com.fenlenor.tjej.project.survey.map.SectionItemDecoration;
import com.fenlenor.tjej.project.survey.map.SideIndexBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InnerListener so the city list adapter can call back dismiss and locate, and the
 * index bar listener so a touch on the side bar scrolls the city list.
 */
public class ProjectAdressMapActivity extends BaseActivity implements BaseInterface, InnerListener, SideIndexBar.OnIndexTouchedChangedListener {

    ImageView imaProjectMapBack;
    LinearLayout linMapCity;
    TextView txProjectAdressCity;
    ImageView imaProjectmapSearch;
    EditText ediMapSearch;
    MapView mapBaiduMap;
    RecyclerView recyMapSearch;
    RelativeLayout relaAdressSeach;
    TextView txAdressSeach;
    RecyclerView recyAdressSearch;
    RelativeLayout relaProjectMap;
    RecyclerView cityRecyclerview;
    SideIndexBar cpSideIndexbar;
    private List<SuggestionResult.SuggestionInfo> adresslist = new ArrayList<>();
    private ProjectMapAdressListAdapter projectMapAdressListAdapter;
    private SuggestionSearch mSuggestionSearch;
    private OnGetSuggestionResultListener listener;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    private String cityInfo;
    /**
     * Set to 0 until the first location fix has been handled, then to 1. The client reports a fix
     * every second, and this flag makes the listener ignore every fix after the first.
     */
    private int isSeach = 0;
    /**
     * Filled from the intent JSON in initData or from the first fix. city limits every suggestion
     * search, and value is the keyword of the first search.
     */
    private String value, longitude, latitude, city;
    private SeachMapAdressListAdapter seachMapAdressListAdapter;
    private List<City> mAllCities;
    private DBManager dbManager;
    private CityListAdapter mAdapter;
    private LocatedCity mLocatedCity;
    private int locateState;
    private LinearLayoutManager mLayoutManager;
    /**
     * managers lays out the search-result list and manager lays out the suggestion list under the
     * map.
     */
    private LinearLayoutManager managers, manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the inflated layout contains the
        // MapView.
        SDKInitializer.initialize(MyApplication.getContext());
        setContentView(R.layout.activity_project_map);
        LocationClient.setAgreePrivacy(true);
        // Order matters: initView creates both adapters that the suggestion listener in initData
        // writes to, and initData creates mSuggestionSearch, which the text watcher set up in
        // initViewOperate uses.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        imaProjectMapBack = findViewById(R.id.ima_project_map_back);
        linMapCity = findViewById(R.id.lin_map_city);
        txProjectAdressCity = findViewById(R.id.tx_project_adress_city);
        imaProjectmapSearch = findViewById(R.id.ima_projectmap_search);
        ediMapSearch = findViewById(R.id.edi_map_search);
        mapBaiduMap = findViewById(R.id.map_baidu_map);
        recyMapSearch = findViewById(R.id.recy_map_search);
        relaAdressSeach = findViewById(R.id.rela_adress_seach);
        txAdressSeach = findViewById(R.id.tx_adress_seach);
        recyAdressSearch = findViewById(R.id.recy_adress_search);
        relaProjectMap = findViewById(R.id.rela_project_map);
        cityRecyclerview = findViewById(R.id.cp_city_recyclerview);
        cpSideIndexbar = findViewById(R.id.cp_side_index_bar);
        // 设置定位城市占位项及定位状态（123：定位中，132：定位成功）
        if (mLocatedCity == null) {
            mLocatedCity = new LocatedCity("正在定位....", "未知", "0");
            locateState = 123;
        } else {
            locateState = 132;
        }
        dbManager = new DBManager(this);
        // 获取所有城市
        mAllCities = dbManager.getAllCities();
        //手动添加第一个定位城市（将定位城市添加到集合mAllCities的0角标位）
        mAllCities.add(0, mLocatedCity);
        // 设置列表
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        cityRecyclerview.setLayoutManager(mLayoutManager);
        cityRecyclerview.setHasFixedSize(true);
        // The section decoration is added at index 0 and the divider at index 1, which fixes the
        // order in which the two are applied.
        cityRecyclerview.addItemDecoration(new SectionItemDecoration(this, mAllCities), 0);
        // 设置分隔线
        cityRecyclerview.addItemDecoration(new DividerItemDecoration(this), 1);
        // 设置适配器
        mAdapter = new CityListAdapter(this, mAllCities, locateState);
        mAdapter.autoLocate(true);
        mAdapter.setInnerListener(this);
        mAdapter.setLayoutManager(mLayoutManager);
        cityRecyclerview.setAdapter(mAdapter);
        cityRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only when scrolling stops is the located-city row refreshed, not on every scroll
                // step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.refreshLocationItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        // 索引栏目
        cpSideIndexbar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(this));
        cpSideIndexbar.setOnIndexChangedListener(this);
        // Starting state: map and suggestion list shown, city picker and search results hidden.
        relaProjectMap.setVisibility(View.GONE);
        mapBaiduMap.setVisibility(View.VISIBLE);
        recyMapSearch.setVisibility(View.VISIBLE);
        relaAdressSeach.setVisibility(View.GONE);
        manager = new LinearLayoutManager(act);
        recyMapSearch.setLayoutManager(manager);
        projectMapAdressListAdapter = new ProjectMapAdressListAdapter(act);
        projectMapAdressListAdapter.updataList(null);
        recyMapSearch.setAdapter(projectMapAdressListAdapter);
        managers = new LinearLayoutManager(act);
        recyAdressSearch.setLayoutManager(managers);
        seachMapAdressListAdapter = new SeachMapAdressListAdapter(act);
        seachMapAdressListAdapter.updataList(null);
        recyAdressSearch.setAdapter(seachMapAdressListAdapter);

    }

    @Override
    public void initData() {
        // The extra may be absent, empty or the literal text "null". All three count as "no
        // address given" here and in the location listener.
        cityInfo = getIntent().getStringExtra("info");
        try {
            mLocationClient = new LocationClient(this); // 定位服务客户端
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*****
         * 设置定位参数
         */
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // With a 1000 ms span the client keeps sending fixes until onDestroy stops it.
        option.setScanSpan(1000);// 设置发起定位请求的间隔
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS 设备
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
        option.setIsNeedLocationPoiList(true);//可选，是否需要POI信息，默认为不需要，即参数为false
        option.setIgnoreKillProcess(false);//可选，定位SDK内部是一个SERVICE，并放到了独立进程
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤手机进行模拟生成的GPS数据
        // 获取百度地图
        mBaiduMap = mapBaiduMap.getMap();// 获取地图操作对象
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocOption(option);
        // 创建建议检索实例
        mSuggestionSearch = SuggestionSearch.newInstance();
        // 创建建议检索监听类对象
        listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // A result with no suggestions is ignored, so both lists keep their previous
                // entries. Otherwise both lists get the same suggestions, although only one of
                // them is visible at a time.
                if (suggestionResult.getAllSuggestions() != null) {
                    projectMapAdressListAdapter.updataList(suggestionResult.getAllSuggestions());
                    seachMapAdressListAdapter.updataList(suggestionResult.getAllSuggestions());
                }
            }
        };
        // 给建议检索对象设置监听器
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        // 注册监听
        MyLocationListener myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start(); // 调用此方法开始定位

        // getString throws when a key is missing, so the fields read before that key are kept and
        // the rest stay null. For example, if "city" is absent, value, longitude and latitude are
        // set and city stays null. The listener then fills city from the device fix.
        if (cityInfo != null && !cityInfo.equals("") && !cityInfo.equals("null")) {/// 接收到位置信息
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(cityInfo);
                value = jsonObject.getString("value");
                longitude = jsonObject.getString("longitude");
                latitude = jsonObject.getString("latitude");
                city = jsonObject.getString("city");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initViewOperate() {
        imaProjectMapBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });

        linMapCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //选择城市
                relaProjectMap.setVisibility(View.VISIBLE);
                mapBaiduMap.setVisibility(View.GONE);
                recyMapSearch.setVisibility(View.GONE);
                relaAdressSeach.setVisibility(View.GONE);
            }
        });

        projectMapAdressListAdapter.setOnItemClickListener(new ProjectMapAdressListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, double lat, double lng, String description, String name, String prefix) {
                // Builds the result: the description becomes the city and prefix plus name becomes
                // value, so prefix "A" and name "B" give "AB". Coordinates are stored as strings.
                // The JSON goes back under "info", the same key this activity reads on entry, so a
                // returned result can be passed in again.
                ProjectMapAdressBean projectMapAdressBean = new ProjectMapAdressBean();
                projectMapAdressBean.setCity(description);
                projectMapAdressBean.setLatitude(String.valueOf(lat));
                projectMapAdressBean.setLongitude(String.valueOf(lng));
                projectMapAdressBean.setValue(prefix + name);
                Gson gson = new Gson();
                String infoJson = gson.toJson(projectMapAdressBean, ProjectMapAdressBean.class);
                Intent intent = new Intent();
                intent.putExtra("info", infoJson);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        seachMapAdressListAdapter.setOnItemClickListener(new SeachMapAdressListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, double lat, double lng, String description, String name, String prefix) {
                // Same result building and return as for the suggestion list under the map, here
                // for a row of the search-result list.
                ProjectMapAdressBean projectMapAdressBean = new ProjectMapAdressBean();
                projectMapAdressBean.setCity(description);
                projectMapAdressBean.setLatitude(String.valueOf(lat));
                projectMapAdressBean.setLongitude(String.valueOf(lng));
                projectMapAdressBean.setValue(prefix + name);
                Gson gson = new Gson();
                String infoJson = gson.toJson(projectMapAdressBean, ProjectMapAdressBean.class);
                Intent intent = new Intent();
                intent.putExtra("info", infoJson);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //监听edittext搜索框内容变化，发起建议检索
        ediMapSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box brings back the map view. Any other text shows the search panel
                // and sends a new suggestion request for each change, limited to the current city
                // by citylimit(true). If city is still null, the request is sent without a city.
                if (s.length() == 0) {
                    relaProjectMap.setVisibility(View.GONE);
                    mapBaiduMap.setVisibility(View.VISIBLE);
                    recyMapSearch.setVisibility(View.VISIBLE);
                    relaAdressSeach.setVisibility(View.GONE);
                } else {
                    relaProjectMap.setVisibility(View.GONE);
                    mapBaiduMap.setVisibility(View.GONE);
                    recyMapSearch.setVisibility(View.GONE);
                    relaAdressSeach.setVisibility(View.VISIBLE);
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .city(city)
                            .keyword(s.toString())
                            .citylimit(true));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    @Override
    protected void onResume() {
        // The MapView lifecycle is forwarded so the map pauses and resumes with the activity.
        mapBaiduMap.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapBaiduMap.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop first. mapBaiduMap is then set to null after being destroyed, so a
        // fix that still arrives returns early in the listener's guard.
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mapBaiduMap.onDestroy();
        mapBaiduMap = null;
        super.onDestroy();
        mSuggestionSearch.destroy();
    }

    /**
     * 定位信息
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapBaiduMap == null) {
                return;
            }
            if (isSeach == 0) {
                // The device fix is used when no info string arrived or when either coordinate
                // from it is null, empty or "null". Otherwise the passed-in coordinates win and
                // the fix only supplies radius, direction and a missing city.
                if (cityInfo == null || cityInfo.equals("") || cityInfo.equals("null") || latitude == null || latitude.equals("")
                        || latitude.equals("null") || longitude == null || longitude.equals("") || longitude.equals("null")) {/// 未接收到位置信息
                    // 构造定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(location.getDirection())// 此处设置开发者获取到的方向信息，顺时针0-360
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    // 设置定位数据
                    mBaiduMap.setMyLocationData(locData);
                    // In this branch the fix overwrites value, city and both coordinates,
                    // including any that came from a partly parsed info string.
                    ShowLoction(location.getLatitude(), location.getLongitude());
                    txProjectAdressCity.setText(location.getAddress().city);
                    value = location.getLocationDescribe();
                    city = location.getAddress().city;
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    // Pushes the newly known city into the first row of the city picker.
                    locate();
                } else {//接收到位置信息
                    // 构造定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(location.getDirection())// 此处设置开发者获取到的方向信息，顺时针 0-360
                            .latitude(Double.parseDouble(latitude))
                            .longitude(Double.parseDouble(longitude)).build();
                    // 设置定位数据
                    mBaiduMap.setMyLocationData(locData);
                    // The passed-in coordinates must be numeric strings, because they are parsed
                    // again here for the map centre.
                    ShowLoction(Double.parseDouble(latitude),
                            Double.parseDouble(longitude));
                    if (city == null || city.equals("")) {
                        city = location.getAddress().city;
                    }
                    txProjectAdressCity.setText(city);
                    locate();
                }
                // Either branch can leave city or value empty, for example when the JSON held an
                // empty "value", so both fall back to the fix.
                if (city == null || city.equals("")) {
                    city = location.getAddress().city;
                }
                if (value == null || value.equals("")) {
                    value = location.getLocationDescribe();
                }
                // Searches for the starting address's description inside its city, so the list
                // under the map opens with places near the chosen point.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .city(city)
                        .keyword(value)
                        .citylimit(true));
                // Set last, so a fix that throws before this point leaves the flag at 0 and the
                // next fix tries again.
                isSeach = 1;
            }
        }
    }
    //传递经纬度
    private void ShowLoction(double x, double y) {
        // x is the latitude and y the longitude. The zoom level 18 is set at once, and then the
        // camera is animated to the point.
        LatLng latLng = new LatLng(x, y);// 这个经纬度时定位的经纬度，这个点作为中心点
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);
        msu = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(msu);
    }

    /**
     * 触摸右侧索引栏回调方法
     */
    @Override
    public void onIndexChanged(String word, int position) {
        // 定位
        mAdapter.scrollToSection(word);
    }
    /**
     * 选择城市后回调
     */
    @Override
    public void dismiss(int reslutCode, City city) {
        // The chosen city replaces the shared city used by later suggestion searches. The result
        // code is not used, and the view goes back to the map panel.
        this.city = city.getName();
        txProjectAdressCity.setText(this.city);
        //选择城市
        relaProjectMap.setVisibility(View.GONE);
        mapBaiduMap.setVisibility(View.VISIBLE);
        recyMapSearch.setVisibility(View.VISIBLE);
        relaAdressSeach.setVisibility(View.GONE);
    }

    /**
     * 定位城市回调
     */
    @Override
    public void locate() {
        // Does nothing while city is null or empty. Otherwise it wraps the city name as the
        // located city and marks the first picker row as located with state 132.
        LocatedCity locatedCity;
        if (city != null && !city.equals("")) {
            locatedCity = new LocatedCity(city, city, "");
            //该方法第二个参数表示定位状态 定位成功（132），更新第一个定位item为定位的城市
            mAdapter.updateLocateState(locatedCity, 132);
        }
    }

}
