/*
 * Shows the work table of one project, whose id arrives in the launching intent under "id". A load
 * runs from initData and on every pull-to-refresh. It sends three requests: the permission tree
 * becomes the grouped item list; the project detail sets the title and configures the
 * WorkTableJump used for item clicks; and the user message supplies the to-do count. MQTT events
 * delivered through EventBus then keep the to-do count current. Each change pushes the list and
 * the count to the adapter again.
 */
package com.fenlenor.tjej.project;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenlenor.tjej.mqtt.MqttMessageEvent;
import com.fenlenor.tjej.project.work_table.ProjectWorkTableAdapter;
import com.fenlenor.tjej.project.work_table.WorkTableData;
import com.fenlenor.tjej.project.work_table.WorkTableJump;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ProjectWorkTableActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    //finish
    private ImageView mFinish;

    //标题
    private TextView mTvTitle;

    //刷新
    private SmartRefreshLayout mSmartRefresh;

    //列表
    private RecyclerView mRecycler;

    //adapter
    private ProjectWorkTableAdapter mAdapter;


    //ArrayList
    private ArrayList<WorkTableData> mData = new ArrayList<>();

    //跳转工具类
    private WorkTableJump mWorkTableJump = null;

    //项目id
    private String project_id;
    //项目名称
    private String project_name;
    //项目是否设置算量模型
    private String has_model;
    //待办数
    private int BacklogNumber = 0;
    /**
     * Handed to WorkTableJump; it is registered in onCreate because the activity result API
     * requires registration before the activity starts.
     */
    private ActivityResultLauncher<Intent> registerWorkTableResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_work_table);
        // Registered before the first load, and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initViewOperate();

        //注册--回调
        registerWorkTableResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        });

    }


    @Override
    public void initView() {
        //finish
        mFinish = findViewById(R.id.activity_project_work_table_finish);
        //标题
        mTvTitle = findViewById(R.id.activity_project_work_table_title);
        //刷新
        mSmartRefresh = findViewById(R.id.activity_project_work_table_smartRefresh);
        //列表
        mRecycler = findViewById(R.id.activity_project_work_table_recyclerview);
        //刷新监听
        mSmartRefresh.setOnRefreshListener(this);
        //recycler
        LinearLayoutManager manager = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(manager);

        //adapter
        mAdapter = new ProjectWorkTableAdapter(act);
        // Starts the adapter empty with a to-do count of zero until responses arrive.
        mAdapter.upDataList(null,0);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads all three requests; the animation ends when the permission response arrives.
        postProjectPermissions();
    }

    @Override
    public void initData() {
        // Must be set before any request, since all three send project_id.
        project_id = getIntent().getStringExtra("id");
        postProjectPermissions();
    }

    /**
     * Starts the detail and user-message requests, then the permission request; responses can
     * arrive in any order, and each updates only its own part of the screen.
     */
    private void postProjectPermissions() {
        // This dialog belongs to the permission request; postProjectDetail opens and closes its
        // own.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        postProjectDetail();
        postUserMessage();
        ApiManager.getInstance().create(ApiService.class)
                .postProjectPermissions(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        //清除
                        mData.clear();
                        //解析
                        try {
                            // mData is filled in place; on a JSONException the groups parsed so
                            // far are kept and still shown below.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject1, "items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ArrayList<WorkTableData.Item> arrayList = new ArrayList<>();
                                // The first group gets two fixed entries ahead of its children,
                                // each using its label as its id.
                                if (i == 0) {
                                    arrayList.add(new WorkTableData.Item("待办事项", "待办事项"));
                                    arrayList.add(new WorkTableData.Item("项目信息", "项目信息"));
                                }
                                //当前对象
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                String gridName = Utils_Json.getStrVal(jsonObject2, "name");
                                JSONArray jsonArray1 = Utils_Json.getJSONArrayVal(jsonObject2, "children");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject3 = jsonArray1.getJSONObject(j);
                                    String id = Utils_Json.getStrVal(jsonObject3, "id");
                                    String name = Utils_Json.getStrVal(jsonObject3, "name");
                                    arrayList.add(new WorkTableData.Item(name, id));
                                }
                                // Skips groups left with no items, which can happen only after the
                                // first group.
                                if (arrayList.size() != 0) {
                                    mData.add(new WorkTableData(gridName, arrayList));
                                }
                            }
                        } catch (JSONException ignored) {

                        }
                        // Uses the to-do count known so far; postUserMessage pushes the count
                        // again if its response arrives later.
                        mAdapter.upDataList(mData,BacklogNumber);
                        finishRefresh();
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int type, String msg, String traceId) {
                        ToastUtils.show(msg);
                        finishRefresh();
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    /**
     * Passes project_name, has_model and project_id to WorkTableJump, creating it on the first
     * successful response and reusing it on later refreshes.
     */
    private void postProjectDetail() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postProjectDetail(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            project_name = Utils_Json.getStrVal(jsonObject1, "name");
                            has_model = Utils_Json.getStrVal(jsonObject1, "has_model");
                            if (mWorkTableJump == null) {
                                mWorkTableJump = new WorkTableJump(registerWorkTableResult, act);
                            }
                            mWorkTableJump.setProject_id(project_id);
                            mWorkTableJump.setProject_name(project_name);
                            mWorkTableJump.setHas_model(has_model);
                            mTvTitle.setText(project_name);
                        } catch (JSONException ignored) {

                        }

                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int type, String msg, String traceId) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }


    /**
     * Reads the to-do count from data.job; a parse failure keeps the previous count.
     */
    public void postUserMessage(){
        ApiManager.getInstance().create(ApiService.class)
                .postUserMessage(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            BacklogNumber = jsonObject1.getInt("job");
                        } catch (JSONException ignored) {
                        }
                        if (mAdapter!=null){
                            mAdapter.upDataList(mData,BacklogNumber);
                        }
                    }
                    @Override
                    public void onError(int type, String msg, String traceId) {
                    }
                });

    }


    //接收mqtt消息
    @Subscribe
    public void onEvent(MqttMessageEvent event) {
        try {
            // The MQTT payload is parsed as JSON, and any parse error drops the event.
            JSONObject jsonObject = new JSONObject(event.getMessage());
            String event1 = Utils_Json.getStrVal(jsonObject, "event");
            // Only job.create and job.done events for this project change the count: create adds
            // one and done subtracts one, so a count of 3 becomes 4 or 2.
            if (event1.equals("job.create") || event1.equals("job.done")) {//待办事项一增一减
                String project_id1 = Utils_Json.getStrVal(jsonObject,"project_id");
                if (project_id1.equals(project_id)){
                    if (event1.equals("job.create")){
                        BacklogNumber = BacklogNumber + 1;
                    }else {
                        BacklogNumber = BacklogNumber - 1;
                    }
                    if (mAdapter !=null){
                        mAdapter.upDataList(mData,BacklogNumber);
                    }
                }
            }
        } catch (JSONException ignored) {

        }

    }


    @Override
    public void initViewOperate() {
        //finish
        mFinish.setOnClickListener(view -> finish());

        //recycler中item
        mAdapter.setOnItemClickListener(item -> {
            // Clicks do nothing until the project detail response has created mWorkTableJump.
            if (mWorkTableJump != null) {
                mWorkTableJump.ActivityJump(item);
            }
        });
    }

    /*
     * 完成刷新,结束动画
     * */
    private void finishRefresh() {
        // The first load does not come from a pull, so the layout is told to finish only while a
        // pull refresh is in progress.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
