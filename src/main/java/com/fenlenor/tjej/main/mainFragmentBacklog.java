/*
 * Shows a paged job list with a horizontal tab strip, a module list and new-message and no-data
 * views, and hands the loading and rendering to BacklogDataProcessing, which receives the adapters
 * and views built in initView. onViewCreated runs initView, initData and initViewOperate in that
 * order, because each one uses fields the one before it sets. Tab, module, refresh and load-more
 * events change the processor's job status, type, count flag or page and then call JobItems to
 * reload. MQTT job.create and job.done events arrive over EventBus. The result launcher registered
 * in onCreate refreshes the list when a launched page reports a successful operation, and an
 * "alert" extra on the launching intent can preselect a module.
 */
package com.fenlenor.tjej.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.main.backlog.BacklogDataProcessing;
import com.fenlenor.tjej.main.backlog.BacklogJump;
import com.fenlenor.tjej.main.backlog.adapter.BacklogListAdapter;
import com.fenlenor.tjej.main.backlog.adapter.BacklogModuleAdapter;
import com.fenlenor.tjej.main.backlog.adapter.BacklogTabAdapter;
import com.fenlenor.tjej.main.backlog.utils.BacklogTabItem;
import com.fenlenor.tjej.main.interf.IFragmentCallback;
import com.fenlenor.tjej.mqtt.MqttMessageEvent;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class mainFragmentBacklog extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {

    private View v;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecyclerTab,mModuleRecycler,mRecycler;
    //新消息提示
    private LinearLayout mNewMessage,mNoData;
    private TextView mNewMessageTv;

    private BacklogTabAdapter mTabAdapter;
    private BacklogModuleAdapter mModuleAdapter;
    private BacklogListAdapter mAdapter;

    //待办跳转
    private BacklogJump mBacklogJump;
    //待办数据处理
    private BacklogDataProcessing mBacklogDataProcessing;

    /**
     * Module name that a push asked to open. Empty means nothing is pending. disposePush sets it,
     * and the processor's item callback uses it once and then clears it.
     */
    private String eventType = "";

    /**
     * Read only once, when initData builds the processor, so setIFragmentCallback must be called
     * before onViewCreated for the processor to get it.
     */
    private IFragmentCallback iFragmentCallback;

    private ActivityResultLauncher<Intent> registerResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the fragment is started, as the Activity Result API
        // requires. Registering any later would throw.
        registerResult();
        // Stays registered until onDestroy, so events can arrive before initData has built the
        // processor. onEvent guards against that.
        EventBus.getDefault().register(this);
    }

    private void registerResult(){
        //页面返回
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                //清除项目id
                KvDataUtil.remove_project_id();
                //0为待办
                MyApplication.isEnterpriseBacklog = 0;
                // The flag is reset before refreshing, so one successful operation causes only one
                // refresh.
                if(MyApplication.backlogOperationSuccess){
                    MyApplication.backlogOperationSuccess =false;
                    //数据刷新
                    mSmartRefresh.autoRefresh();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // The root is kept in v because initView looks up every child view through it.
         return  v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_backlog,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mSmartRefresh = (SmartRefreshLayout)v.findViewById(R.id.main_fragment_backlog_smartRefresh);
        // This fragment itself handles both pull-to-refresh (onRefresh) and paging (onLoadMore).
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        mRecyclerTab = (RecyclerView)v.findViewById(R.id.main_fragment_backlog_tab);
        mModuleRecycler = (RecyclerView)v.findViewById(R.id.main_fragment_backlog_moduleRecycler);
        mRecycler = (RecyclerView)v.findViewById(R.id.main_fragment_backlog_recyclerView);
        //新消息提示
        mNewMessage = (LinearLayout)v.findViewById(R.id.main_fragment_backlog_newMessage);
        mNewMessageTv = (TextView)v.findViewById(R.id.main_fragment_backlog_newMessage_tv);
        mNoData = (LinearLayout)v.findViewById(R.id.main_fragment_backlog_noData);
        mNoData.setBackgroundColor(Color.parseColor("#FFFFFF"));

        //布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTab.setLayoutManager(linearLayoutManager);
        mTabAdapter = new BacklogTabAdapter(act);
        //更新选中的待办导航
        mTabAdapter.upDataSelectTab("我的待办");
        //适配器
        mRecyclerTab.setAdapter(mTabAdapter);

        //模块布局
        mModuleRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mModuleAdapter = new BacklogModuleAdapter(getActivity());
        // Both adapters start empty and are filled later by BacklogDataProcessing, which holds
        // references to them.
        mModuleAdapter.updataList(null);
        mModuleRecycler.setAdapter(mModuleAdapter);

        //列表
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BacklogListAdapter(1,getActivity());
        mAdapter.updataList(null,"","");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

        //待办跳转实列化
        mBacklogJump = new BacklogJump(getActivity(),registerResult);

        //数据处理实列化
        mBacklogDataProcessing =  new BacklogDataProcessing(mModuleAdapter,
                                                                 mAdapter,
                                                                 mSmartRefresh,
                                                                 mNewMessage,
                                                                 mNoData,
                                                                 mNewMessageTv,
                                                                 getActivity(),
                                                                 mTabAdapter,
                                                                 iFragmentCallback,"");
        // The first load is requested before disposePush reads the push extra. The item callback
        // set in initViewOperate picks up eventType whenever the processor calls it.
        mBacklogDataProcessing.JobItems();
        disposePush();


    }

    private void disposePush(){
        //判断是不是推送启动
        String alert_msg = getActivity().getIntent().getStringExtra("alert");
        if(alert_msg != null){
            JSONObject alertObj = null;
            try {
                alertObj = new JSONObject(alert_msg);
            } catch (JSONException e) { }
            if (Utils_Json.getStrVal(alertObj,"pagename").equals("todoPage")){
                eventType = Utils_Json.getStrVal(alertObj,"eventType");
            }
        }
    }

    @Override
    public void initViewOperate() {

        mBacklogDataProcessing.setOnItemClickListener(items -> {
            // With no pending push, module selection is left as the processor set it.
            if(eventType.isEmpty()){
                return;
            }
            // Finds the first module name equal to the pushed type. If none matches, the method
            // returns without clearing eventType, so a later callback can try again.
            int position = -1;
            for (int i = 0; i < items.size(); i++){
                if(items.get(i).equals(eventType)){
                    position = i;
                    break;
                }
            }
            if(position == -1){
                return;
            }
            ArrayList<BacklogTabItem> items_1 = mModuleAdapter.getItems();

            //选中推送对应的模块，相邻项设置圆角
            for (int i = 0; i < items_1.size(); i++){
                items_1.get(i).setSelect(i == position);
                items_1.get(i).setBottomRightRadius(i+1 == position);
                items_1.get(i).setTopRightRadius(i-1 == position);
            }

            mModuleAdapter.updataList(items_1);

            mBacklogDataProcessing.setmJobItems_type(eventType);
            // The count flag is "true" only for the 全部 module. Any other type sends "false".
            mBacklogDataProcessing.setmJobItems_count(mBacklogDataProcessing.getmJobItems_type().equals("全部")?"true":"false");
            //页
            mBacklogDataProcessing.setmPage(1);

            mBacklogDataProcessing.JobItems();

            // Cleared so that the push selects its module only once, even if the processor calls
            // back again.
            eventType = "";

        });

        //点击新消息
        mNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecycler.smoothScrollToPosition(0);
                // Scrolls to the top and starts the refresh 200 ms later. The refresh then goes
                // through onRefresh.
                mSmartRefresh.autoRefresh(200);
            }
        });

        //模块标签
        mModuleAdapter.setOnItemClickListener(new BacklogModuleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BacklogTabItem item) {
                // The module's name becomes the job type filter, and paging restarts at page 1.
                mBacklogDataProcessing.setmJobItems_type(item.getName());
                mBacklogDataProcessing.setmJobItems_count(mBacklogDataProcessing.getmJobItems_type().equals("全部")?"true":"false");
                //页
                mBacklogDataProcessing.setmPage(1);

                mBacklogDataProcessing.JobItems();
            }
        });

        //待办
        mAdapter.setOnItemClickListener(new BacklogListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String data, String data_source, String instance_code, String identify) {
                // Opens the item's page through the launcher, so returning to this fragment runs
                // the registerResult callback.
                mBacklogJump.ActivityJump(true,data,data_source,instance_code, identify);
            }
        });

        //待办待阅切换
        mTabAdapter.setOnItemClickListener((position, data) -> {

            // 我的待办 maps to status "0" and any other tab to "1". Switching also resets the type to
            // 全部, the count flag to "true" and the page to 1.
            mBacklogDataProcessing.setmJobItems_job_status(data.equals("我的待办")?"0":"1");
            mBacklogDataProcessing.setmJobItems_type("全部");
            mBacklogDataProcessing.setmJobItems_count("true");
            //页
            mBacklogDataProcessing.setmPage(1);
            mBacklogDataProcessing.JobItems();

        });
    }


    //订阅mqtt事件
    @Subscribe
    public void onEvent(MqttMessageEvent event) {
        try {
            // A message that isn't valid JSON throws here and is dropped by the empty catch.
            JSONObject json_event = new JSONObject(event.getMessage());
            String eventtype = Utils_Json.getStrVal(json_event,"event");
            // Only job.create and job.done events affect this list. Other event types are ignored.
            if(eventtype.equals("job.create") || eventtype.equals("job.done")){
                // Null until initData runs. Events that arrive earlier are dropped.
                if(mBacklogDataProcessing != null){
                    // While the processor's flag is set, events are queued in its list instead of
                    // being handled immediately.
                    if(mBacklogDataProcessing.ismMqttMessageDataBoolean()){
                        mBacklogDataProcessing.getmMqttMessageData().add(json_event);
                    }else {
                        mBacklogDataProcessing.ProcessingMessageLogic(json_event);
                    }
                }
            }
        } catch (JSONException e) { }

    }

    public void setIFragmentCallback(IFragmentCallback iFragmentCallback) {
        this.iFragmentCallback = iFragmentCallback;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //页
        int page = mBacklogDataProcessing.getmPage()+1;
        mBacklogDataProcessing.setmPage(page);
        mBacklogDataProcessing.setmJobItems_count("false");
        mBacklogDataProcessing.JobItems();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always returns to page 1 with the count flag "true", keeping the current
        // status and type filters.
        mBacklogDataProcessing.setmPage(1);
        mBacklogDataProcessing.setmJobItems_count("true");

        mBacklogDataProcessing.JobItems();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no more MQTT events reach this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
