/*
 * Shows one project's to-do items and keeps them current. The data work is delegated to
 * BacklogDataProcessing, which receives the adapters, the refresh layout and the empty and
 * new-message views in initData; the click handlers here only set its filters and page and then
 * call JobItems. Push messages arrive through EventBus and are passed on only when they are job
 * events of this project. BacklogJump opens the handling screens through registerResult, whose
 * callback reloads the list after a to-do was handled.
 */
package com.fenlenor.tjej.project.backlog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.main.backlog.BacklogDataProcessing;
import com.fenlenor.tjej.main.backlog.BacklogJump;
import com.fenlenor.tjej.main.backlog.adapter.BacklogListAdapter;
import com.fenlenor.tjej.main.backlog.adapter.BacklogModuleAdapter;
import com.fenlenor.tjej.main.backlog.adapter.BacklogTabAdapter;
import com.fenlenor.tjej.main.backlog.utils.BacklogTabItem;
import com.fenlenor.tjej.mqtt.MqttMessageEvent;
import com.fenlenor.tjej.utils.Utils_Json;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目待办: the to-do list of one project (work table item "待办事项"). Same tabs, modules and list
 * as the backlog tab of the main page, filtered by project_id; rows do not repeat the project
 * name. A to-do handled from here sets MyApplication.backlogOperationSuccess, and the list
 * reloads when that screen returns.
 */
public class ProjectBacklogActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {

    private TextView mFinish, mTvTitle;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecyclerTab, mModuleRecycler, mRecycler;
    //新消息提示
    private LinearLayout mNewMessage, mNoData;
    private TextView mNewMessageTv;

    private BacklogTabAdapter mTabAdapter;
    private BacklogModuleAdapter mModuleAdapter;
    private BacklogListAdapter mAdapter;

    //待办跳转
    private BacklogJump mBacklogJump;
    //待办数据处理
    private BacklogDataProcessing mBacklogDataProcessing;

    private String project_id;

    /**
     * Must exist before initData, which hands it to BacklogJump; that is why it is registered
     * first in onCreate.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_backlog);
        //页面返回
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 0: later screens opened inside the project are not from a to-do.
            MyApplication.isEnterpriseBacklog = 0;
            // The flag is cleared before reloading, so a later return without a handled to-do does
            // not reload again; isEnterpriseBacklog is reset on every return, handled or not.
            if (MyApplication.backlogOperationSuccess) {
                MyApplication.backlogOperationSuccess = false;
                mSmartRefresh.autoRefresh();
            }
        });
        // Registered before initData creates mBacklogDataProcessing, so an early event can find it
        // null; onEvent checks for that.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_project_backlog_finish);
        mTvTitle = findViewById(R.id.activity_project_backlog_title);
        mSmartRefresh = findViewById(R.id.activity_project_backlog_smartRefresh);
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        // With auto load-more, reaching the end of the list triggers onLoadMore.
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        mRecyclerTab = findViewById(R.id.activity_project_backlog_tab);
        mModuleRecycler = findViewById(R.id.activity_project_backlog_moduleRecycler);
        mRecycler = findViewById(R.id.activity_project_backlog_recyclerView);
        mNewMessage = findViewById(R.id.activity_project_backlog_newMessage);
        mNewMessageTv = findViewById(R.id.activity_project_backlog_newMessage_tv);
        mNoData = findViewById(R.id.activity_project_backlog_noData);
        mNoData.setBackgroundColor(Color.parseColor("#FFFFFF"));

        //待办/已处理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTab.setLayoutManager(linearLayoutManager);
        mTabAdapter = new BacklogTabAdapter(act);
        mTabAdapter.upDataSelectTab("我的待办");
        mRecyclerTab.setAdapter(mTabAdapter);

        //模块
        mModuleRecycler.setLayoutManager(new LinearLayoutManager(act));
        mModuleAdapter = new BacklogModuleAdapter(act);
        mModuleAdapter.updataList(null);
        mModuleRecycler.setAdapter(mModuleAdapter);

        //列表，不显示项目名
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new BacklogListAdapter(2, act);
        mAdapter.updataList(null, "", "");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Missing extras become "", so the project comparison in onEvent never meets null.
        project_id = getIntent().getStringExtra("project_id");
        if (project_id == null) {
            project_id = "";
        }
        String name = getIntent().getStringExtra("name");
        mTvTitle.setText(name == null ? "" : name);

        mBacklogJump = new BacklogJump(act, registerResult);
        // Takes the views and adapters created in initView, so initView must run before initData.
        mBacklogDataProcessing = new BacklogDataProcessing(mModuleAdapter,
                mAdapter,
                mSmartRefresh,
                mNewMessage,
                mNoData,
                mNewMessageTv,
                act,
                mTabAdapter,
                null, project_id);
        // The count request reports the module names here; a project list has no push to select.
        mBacklogDataProcessing.setOnItemClickListener(items -> {
        });
        // First load, run before any click has changed a filter.
        mBacklogDataProcessing.JobItems();
    }

    @Override
    public void initViewOperate() {
        mFinish.setOnClickListener(v -> finish());

        //点击新消息
        mNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecycler.smoothScrollToPosition(0);
                // Starts a refresh after a 200 ms delay; onRefresh below then loads page 1 with
                // the count.
                mSmartRefresh.autoRefresh(200);
            }
        });

        //模块标签
        mModuleAdapter.setOnItemClickListener(new BacklogModuleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BacklogTabItem item) {
                mBacklogDataProcessing.setmJobItems_type(item.getName());
                // Example: tapping "全部" sends type "全部" with count "true"; any other module sends
                // its own name with count "false". Both reset to page 1.
                mBacklogDataProcessing.setmJobItems_count(item.getName().equals("全部") ? "true" : "false");
                mBacklogDataProcessing.setmPage(1);
                mBacklogDataProcessing.JobItems();
            }
        });

        //待办
        mAdapter.setOnItemClickListener(new BacklogListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String data, String data_source, String instance_code, String identify) {
                // The row's data, source, instance code and identify value pass unchanged to
                // BacklogJump, with false as the first argument.
                mBacklogJump.ActivityJump(false, data, data_source, instance_code, identify);
            }
        });

        //待办待阅切换
        mTabAdapter.setOnItemClickListener((position, data) -> {
            // Example: the tab labelled "我的待办" sets job status "0" and any other tab "1"; the
            // module filter goes back to "全部" with the count, from page 1.
            mBacklogDataProcessing.setmJobItems_job_status(data.equals("我的待办") ? "0" : "1");
            mBacklogDataProcessing.setmJobItems_type("全部");
            mBacklogDataProcessing.setmJobItems_count("true");
            mBacklogDataProcessing.setmPage(1);
            mBacklogDataProcessing.JobItems();
        });
    }

    //订阅mqtt事件，只处理本项目的待办
    @Subscribe
    public void onEvent(MqttMessageEvent event) {
        // Runs on the main thread, since MqttHelper posts each event from the main looper and this
        // subscriber uses the default thread mode. Text that is not a JSON object is dropped by
        // the empty catch.
        try {
            JSONObject json_event = new JSONObject(event.getMessage());
            String eventtype = Utils_Json.getStrVal(json_event, "event");
            // Example: {"event":"job.done","project_id":"12"} passes only when this screen's
            // project_id is "12"; other event names and other projects are ignored.
            if ((eventtype.equals("job.create") || eventtype.equals("job.done"))
                    && Utils_Json.getStrVal(json_event, "project_id").equals(project_id)
                    && mBacklogDataProcessing != null) {
                // While the processor's flag is set, events are queued in its list instead of
                // being handled at once.
                if (mBacklogDataProcessing.ismMqttMessageDataBoolean()) {
                    mBacklogDataProcessing.getmMqttMessageData().add(json_event);
                } else {
                    mBacklogDataProcessing.ProcessingMessageLogic(json_event);
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Loads the next page without the count; the page number goes back to 1 on refresh.
        mBacklogDataProcessing.setmPage(mBacklogDataProcessing.getmPage() + 1);
        mBacklogDataProcessing.setmJobItems_count("false");
        mBacklogDataProcessing.JobItems();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Back to page 1, with the count requested again, keeping the current type and status.
        mBacklogDataProcessing.setmPage(1);
        mBacklogDataProcessing.setmJobItems_count("true");
        mBacklogDataProcessing.JobItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps EventBus from holding and calling this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
