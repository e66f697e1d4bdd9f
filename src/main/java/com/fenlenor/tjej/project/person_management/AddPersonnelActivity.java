/*
 * Lets the user browse a project's organisation tree and pick people to add to the project. One
 * request fetches the tree. A breadcrumb trail (mDataNavigationBean) holds the JSON object of each
 * opened level, starting with the root "首页", and its last entry is the level on screen.
 * analysisAll draws a level as group rows and analysisUsers as person rows; both push the trail
 * and the rows to the two adapters. Picks live in the static mAddUserSelectMap, which the confirm
 * button posts as one JSON array, and after an adapter callback or a search result the count and
 * button are re-read from it.
 */
package com.fenlenor.tjej.project.person_management;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.person_management.adapter.AddPersonnelAdapter;
import com.fenlenor.tjej.project.person_management.adapter.AddPersonnelAdapter.AddPersonnelBean;
import com.fenlenor.tjej.project.person_management.adapter.AddPersonnelNavigationAdapter;
import com.fenlenor.tjej.project.person_management.adapter.AddPersonnelNavigationAdapter.NavigationBean;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AddPersonnelActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    /**
     * Read in initData and used by both requests; initData reads it just before the first request.
     */
    private String project_id;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecyclerNavigation, mRecycler;
    private TextView mTvSelectedNumber, mTvSearch;
    private Button mButton;

    /**
     * Index 0 is the root built from the first response, and each later entry is a level opened
     * with onItemClickNext. Entries are matched by name both when refreshing and when a breadcrumb
     * is clicked.
     */
    private ArrayList<NavigationBean> mDataNavigationBean = new ArrayList<>();
    /**
     * Rebuilt from scratch by analysisAll and analysisUsers; row 0 is always a type-1 header
     * holding the current level's object.
     */
    private ArrayList<AddPersonnelBean> mDataPerson = new ArrayList<>();

    private AddPersonnelAdapter mAdapter;
    private AddPersonnelNavigationAdapter mAdapterNavigation;


    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Static, so it outlives any one view and is visible without a reference to this activity.
     * Insertion order is kept, so the posted array lists people in the order they were put in. Its
     * size drives the "已选" count and the button.
     */
    public static LinkedHashMap<String, adduser> mAddUserSelectMap = new LinkedHashMap<>();

    /**
     * Gson serialises these fields by name, so renaming them changes the request body.
     */
    public static class adduser {

        String user_id;

        String source;

        String source_id;

        public adduser(String user_id, String source, String source_id) {
            this.user_id = user_id;
            this.source = source;
            this.source_id = source_id;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the map is static, this also empties the picks of any other live instance.
        mAddUserSelectMap.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personnel);

        initView();
        initData();
        initViewOperate();

        // The search click handler reads this field only when clicked, so assigning it after
        // initViewOperate works. On RESULT_OK the tree is reloaded through the refresh path, which
        // keeps the current breadcrumb level.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                postProjectEnterpriseUsers(true);

                //更新Text
                mTvSelectedNumber.setText("已选：" + mAddUserSelectMap.size() + "人");
                setButtonBg(mAddUserSelectMap.size() != 0);
            }
        });
    }

    @Override
    public void initView() {
        //返回
        finishAct(findViewById(R.id.activity_add_personnel_finish));
        //搜索
        mTvSearch = findViewById(R.id.activity_add_personnel_search);
        //下拉刷新
        mSmartRefresh = findViewById(R.id.activity_add_personnel_smartRefresh);
        //导航
        mRecyclerNavigation = findViewById(R.id.activity_add_personnel_navigation);
        //内容
        mRecycler = findViewById(R.id.activity_add_personnel_recycler);
        //已选部分
        mTvSelectedNumber = findViewById(R.id.activity_add_personnel_number);
        //按钮部分
        mButton = findViewById(R.id.activity_add_personnel_button);

        //下拉刷新
        mSmartRefresh.setOnRefreshListener(this);

        //导航部分
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerNavigation.setLayoutManager(linearLayoutManager);
        mAdapterNavigation = new AddPersonnelNavigationAdapter(act);
        mAdapterNavigation.upDataList(null);
        mRecyclerNavigation.setAdapter(mAdapterNavigation);

        //内容部分
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new AddPersonnelAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");

        //请求数据
        postProjectEnterpriseUsers(false);

        mTvSelectedNumber.setText("已选：" + mAddUserSelectMap.size() + "人");
        setButtonBg(mAddUserSelectMap.size() != 0);
    }

    /**
     * With isSmartRefresh true and a non-empty trail, every breadcrumb is refreshed in place and
     * the last level is redrawn. Otherwise a root "首页" entry holding "data" is appended and drawn,
     * so a refresh before any successful load acts as a first load. JSON errors are swallowed; the
     * dialog and any pull animation are closed on both success and error.
     */
    private void postProjectEnterpriseUsers(boolean isSmartRefresh) {
        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postProjectEnterpriseUsers(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {

                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String data) {
                        if (isSmartRefresh && !mDataNavigationBean.isEmpty()) {
                            //下拉刷新
                            for (int i = 0; i < mDataNavigationBean.size(); i++) {
                                RefreshData(mDataNavigationBean.get(i).getName(), data, i);
                            }
                            // For example, with trail ["首页", "A"], "A" is redrawn from its newly
                            // stored object.
                            RefreshDataView(mDataNavigationBean.get(mDataNavigationBean.size() - 1).getJsonObject());
                        } else {
                            try {
                                JSONObject object = new JSONObject(data);
                                JSONObject JsonData = object.getJSONObject("data");
                                mDataNavigationBean.add(new NavigationBean("首页", JsonData));
                                analysisAll(JsonData);
                            } catch (JSONException e) {
                            }
                        }

                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }

                    @Override
                    public void onError(int code, String message, String data) {
                        ToastUtils.show(message);
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }
                });
    }

    //确认View数据
    private void RefreshDataView(JSONObject object) {
        //当前的子类包含数据时，应该分析所有数据
        if (Utils_Json.getJSONArrayVal(object, "items").length() == 0) {
            // A level with no "items" is drawn as its "users", with the level's own id, type and
            // name as parent of each person row. A level with children is drawn as group rows.
            String id = Utils_Json.getStrVal(object, "id");
            String type = Utils_Json.getStrVal(object, "type");
            String name = Utils_Json.getStrVal(object, "name");
            JSONArray arrayUsers = Utils_Json.getJSONArrayVal(object, "users");

            analysisUsers(object, arrayUsers, id, type, name);
        } else {
            analysisAll(object);
        }
    }

    //确定实时数据
    private void RefreshData(String name, String data, int position) {
        // The root gets the whole "data" object. Any other entry gets the first top-level item
        // whose "name" equals its name. Only top-level "items" are searched, so with ["首页", "A",
        // "B"], where "B" is a child of "A", "B" keeps its old object. So does an entry whose name
        // has vanished or whose parse fails.
        try {
            JSONObject object = new JSONObject(data);
            JSONObject JsonData = object.getJSONObject("data");

            //更新保存的数据 NavigationBean
            if (!name.equals("首页")) {
                JSONArray JsonItems = Utils_Json.getJSONArrayVal(JsonData, "items");
                for (int i = 0; i < JsonItems.length(); i++) {

                    JSONObject obj = JsonItems.getJSONObject(i);
                    String nm = Utils_Json.getStrVal(obj, "name");
                    if (nm.equals(name)) {
                        mDataNavigationBean.get(position).setJsonObject(obj);
                        break;
                    }
                }

            } else {
                mDataNavigationBean.get(position).setJsonObject(JsonData);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Adds a header, then one type-2 row per "items" entry. The boolean is true only for the final
     * item, so three items give header, g0, g1, g2(last). A JSON error stops the loop, but the
     * rows built so far are still shown.
     */
    private void analysisAll(JSONObject data) {
        mDataPerson.clear();

        try {

            mDataPerson.add(new AddPersonnelBean(1, data));

            JSONArray JsonItems = Utils_Json.getJSONArrayVal(data, "items");

            for (int i = 0; i < JsonItems.length(); i++) {

                JSONObject obj = JsonItems.getJSONObject(i);

                String id = Utils_Json.getStrVal(obj, "id");
                String type = Utils_Json.getStrVal(obj, "type");
                String name = Utils_Json.getStrVal(obj, "name");
                JSONArray JsonUsers = Utils_Json.getJSONArrayVal(obj, "users");

                mDataPerson.add(new AddPersonnelBean(2, id, type, name, JsonUsers, i == JsonItems.length() - 1, obj));

            }
        } catch (JSONException e) {
        }

        mAdapterNavigation.upDataList(mDataNavigationBean);
        mAdapter.upDataList(mDataPerson);
    }

    /**
     * Each person row carries the parent level's id, type and name plus "enterprise_user_id" and
     * "nickname". Each user is parsed in its own try, so a bad entry is skipped. An empty array
     * leaves only the header.
     */
    private void analysisUsers(JSONObject data, JSONArray JsonUsers, String pnt, String pnt_s, String pnt_name) {
        mDataPerson.clear();

        mDataPerson.add(new AddPersonnelBean(1, data));

        for (int i = 0; i < JsonUsers.length(); i++) {
            try {
                JSONObject obj = JsonUsers.getJSONObject(i);

                String id = Utils_Json.getStrVal(obj, "enterprise_user_id");
                String name = Utils_Json.getStrVal(obj, "nickname");

                mDataPerson.add(new AddPersonnelBean(3, pnt, pnt_s, pnt_name, id, name));
            } catch (JSONException e) {
            }
        }

        mAdapterNavigation.upDataList(mDataNavigationBean);
        mAdapter.upDataList(mDataPerson);
    }

    /**
     * Loads from initData or a search result never enter Refreshing, so only a pull is finished.
     */
    private void finishRefresh() {
        //结束刷新
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void initViewOperate() {
        //按钮（确定）
        mButton.setOnClickListener(view -> {
            // Gson turns these into a JSON array of {user_id, source, source_id} objects. The
            // button is enabled only while the map is non-empty.
            ArrayList<adduser> addusers = new ArrayList<>();
            for (adduser users : mAddUserSelectMap.values()) {
                addusers.add(users);
            }
            Gson gson = new Gson();
            final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
            ApiManager.getInstance().create(ApiService.class)
                    .postProjectProjectAdduser(project_id, gson.toJson(addusers))
                    .enqueue(new MyCallback<ResponseBody>(act) {

                        @Override
                        public void onSuccessful(Call<ResponseBody> call, String data) {

                            LoadingUtil.closeDialog(mDialog);

                            // PersonManagementActivity (singleTask) comes back to the front and
                            // reloads its list in onNewIntent; the screens above it, this one
                            // included, close, and onDestroy clears the selection map.
                            ARouter.getInstance()
                                    .build("/saas/project/person/management")
                                    .withString("project_id", project_id)
                                    .navigation();
                        }

                        @Override
                        public void onError(int code, String message, String data) {
                            // The selection is kept, so the user can retry with the same picks.
                            ToastUtils.show(message);
                            LoadingUtil.closeDialog(mDialog);

                        }
                    });
        });
        //搜索
        mTvSearch.setOnClickListener(view -> {

            Postcard postcard = ARouter.getInstance()
                    .build("/saas/project/person/management/add/search")
                    .withString("encodeKey", "AddPersonnel")
                    .withString("hint", "请输入人员名称")
                    .withString("content", "");

            // The shared search screen gets encodeKey "AddPersonnel"; its OK result triggers the
            // reload registered in onCreate.
            resultLauncher.launch(Util.resultIntent(act, postcard));
        });
        //导航点击页面
        mAdapterNavigation.setOnItemClickListener(new AddPersonnelNavigationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NavigationBean item) {
                // Drops every entry after the first one whose name matches the click, and steps i
                // back after each removal so the next element is not skipped. For example,
                // ["首页","A","B","C"] clicked on "A" becomes ["首页","A"]. The clicked level is then
                // drawn with analysisAll.
                boolean existName = false;
                for (int i = 0; i < mDataNavigationBean.size(); i++) {
                    if (existName) {
                        mDataNavigationBean.remove(i);
                        i--;
                    } else {
                        String name = mDataNavigationBean.get(i).getName();
                        if (item.getName().equals(name)) {
                            existName = true;
                        }
                    }
                }
                analysisAll(item.getJsonObject());
            }
        });
        //界面内容点击
        mAdapter.setOnItemClickListener(new AddPersonnelAdapter.OnItemClickListener() {
            @Override
            public void onItemClickNext(AddPersonnelBean item) {
                //点击下一级
                mDataNavigationBean.add(new NavigationBean(item.getName(), item.getJsonObject()));

                analysisUsers(item.getJsonObject(), item.getUsers(), item.getId(), item.getType(), item.getName());
            }

            @Override
            public void onRefreshCount() {
                //更新Text
                mTvSelectedNumber.setText("已选：" + mAddUserSelectMap.size() + "人");
                setButtonBg(mAddUserSelectMap.size() != 0);
            }
        });
    }

    /**
     * Colour and enabled state change together, so a disabled button also looks off.
     */
    private void setButtonBg(boolean open) {
        mButton.setBackgroundResource(open ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButton.setEnabled(open);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull keeps the current breadcrumb level rather than returning to the root.
        postProjectEnterpriseUsers(true);
    }
}
