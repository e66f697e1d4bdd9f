/*
 * Shows the user's messages as a paged list fetched from the server, with filters for message
 * type, project and keyword, pull-to-refresh and load-more. postUserMessageLists is the single
 * path for loading: every filter change, refresh, load-more, banner click or MQTT clean event sets
 * page and the filter fields, then calls it. It also asks for the unread count, which goes to the
 * host through IFragmentCallback. The fields page, today and timestamp are shared across requests,
 * and mData and readList are parallel lists that must stay the same length and index order. MQTT
 * events arrive through EventBus and either show a "new messages" banner or force a reload.
 */
package com.fenlenor.tjej.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.main.adapter.MainMessageAdapter;
import com.fenlenor.tjej.main.interf.IFragmentCallback;
import com.fenlenor.tjej.main.message.Main_MessageDialog;
import com.fenlenor.tjej.mqtt.MqttMessageEvent;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class mainFragmentMessage extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {

    private View v;
    private SmartRefreshLayout swip_messagelist;
    private LinearLayoutManager managers;
    private RecyclerView recy_messagelist;
    private MainMessageAdapter mainMessageAdapter;
    private LinearLayout lin_newmessage, lin_message_clear, lin_message_screen,
            lin_message_seach, lin_messagelists;
    private TextView tx_newmessage, tx_message_screen, tx_message_seach, tx_message_allproject;
    private ImageView ima_message_screen;
    private RelativeLayout rela_message_allproject;
    private ActivityResultLauncher<Intent> registerResult;
    private ActivityResultLauncher<Intent> registerSearchResult;
    private ActivityResultLauncher<Intent> registerResultProject;
    private boolean isLoading;
    private Main_MessageDialog main_messageDialog;

    /**
     * "全部" means no type filter and an empty string means no project or keyword filter;
     * postUserMessageLists only sends a field when it differs from these defaults.
     */
    private String type = "全部", project_id = "", keyword = "";
    /**
     * page starts at 1 and perpage stays 20; mqqtnum counts MQTT create events since the list was
     * last reloaded.
     */
    private int page = 1, perpage = 20, count = 0, mqqtnum = 0;
    /**
     * Date string the server returns with page 1; it is sent as "date" with every later page so
     * those pages are requested against the same date.
     */
    private String today;
    private String allProjectText;

    // 存储请求到的消息记录
    private ArrayList<String> mData = new ArrayList<>();
    // 对应mData中的消息是否已经查阅
    private ArrayList<String> readList = new ArrayList<>();

    private IFragmentCallback iFragmentCallback;

    /**
     * Server timestamp from the latest successful list response; onEvent ignores MQTT events whose
     * timestamp is not greater than this.
     */
    private long timestamp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so events are delivered for
        // the whole fragment lifetime, including while hidden.
        EventBus.getDefault().register(this);  // 注册
        // registerForActivityResult must be called before the fragment reaches STARTED, which is
        // why all three launchers are created in onCreate. On return from any routed page, this
        // one clears the project id stored by the click handler and resets messageTag, whatever
        // the result code.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            KvDataUtil.remove_project_id();
            MyApplication.messageTag = false;
        });

        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The search page returns its text as "content"; page goes back to 1 so the
                // response replaces the list rather than appending.
                keyword = result.getData().getStringExtra("content");
                page = 1;
                tx_message_seach.setText(keyword);
                postUserMessageLists();
            }
        });

        registerResultProject = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The project picker returns both the id, used as a filter, and a name, shown as
                // the label.
                project_id = result.getData().getStringExtra("project_id");
                String project_name = result.getData().getStringExtra("project_name");
                tx_message_allproject.setText(project_name);
                page = 1;
                postUserMessageLists();
            }
        });


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in v because initView looks up every widget from it.
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_message, null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData and initViewOperate use the widgets and
        // adapter it creates.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_message_allproject = v.findViewById(R.id.rela_message_allproject);
        lin_message_clear = v.findViewById(R.id.lin_message_clear);
        lin_message_screen = v.findViewById(R.id.lin_message_screen);
        tx_message_screen = v.findViewById(R.id.tx_message_screen);
        ima_message_screen = v.findViewById(R.id.ima_message_screen);
        lin_message_seach = v.findViewById(R.id.lin_message_seach);
        tx_message_seach = v.findViewById(R.id.tx_message_seach);

        swip_messagelist = v.findViewById(R.id.swip_messagelist);
        recy_messagelist = v.findViewById(R.id.recy_messagelist);
        lin_newmessage = v.findViewById(R.id.lin_newmessage);
        tx_newmessage = v.findViewById(R.id.tx_newmessage);
        tx_message_allproject = v.findViewById(R.id.tx_message_allproject);
        // Keeps the default label so onHiddenChanged can restore it after a project filter has
        // replaced it.
        allProjectText = tx_message_allproject.getText().toString();
        swip_messagelist.setOnRefreshLoadMoreListener(this);
        swip_messagelist.setEnableAutoLoadMore(true);
        swip_messagelist.setEnableRefresh(true);
        managers = new LinearLayoutManager(getActivity());
        recy_messagelist.setLayoutManager(managers);
        recy_messagelist.setHasFixedSize(true);
        recy_messagelist.setNestedScrollingEnabled(false);
        mainMessageAdapter = new MainMessageAdapter(getActivity());
        // The adapter starts with null lists until the first response arrives.
        mainMessageAdapter.updataList(null, null);
        recy_messagelist.setAdapter(mainMessageAdapter);
        lin_messagelists = v.findViewById(R.id.lin_messagelists);
    }

    @Override
    public void initData() {
        postUserMessageLists();
    }

    /**
     * Builds the request from the current filters and page. For example, page 3 with no filters
     * sends {page:3, perpage:20, date:today}, while page 1 omits date. A page-1 response replaces
     * mData and readList, and any other page appends to them.
     */
    private void postUserMessageLists() {
        // Refreshes the unread badge alongside every list load.
        postUserMessage();
        // A new loading dialog is created per call and closed in both onSuccessful and onError.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        Map<String, Object> map = new HashMap<>();
        if (!type.equals("全部"))
            map.put("type", type);
        if (!project_id.equals(""))
            map.put("project_id", project_id);
        if (!keyword.equals(""))
            map.put("keyword", keyword);
        map.put("page", page);
        map.put("perpage", perpage);
        if (page != 1)
            map.put("date", today);
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postUserMessageLists(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // Clearing happens when the response arrives, not when the request is sent, so the
                // old list stays visible while loading.
                if (page == 1) {
                    mData.clear();
                    readList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    // today is only taken from page 1, so later pages keep the date of the first
                    // load.
                    if(page == 1)
                        today = Utils_Json.getStrVal(jsonObject, "today");
                    // If data or timestamp is missing, the JSONException skips the item loop, so
                    // that response adds no entries; a page-1 response then leaves the list empty.
                    timestamp = jsonObject.getLong("timestamp");
                    JSONArray item = Utils_Json.getJSONArrayVal(jsonObject, "items");
                    for (int i = 0; i < item.length(); i++) {
                        JSONObject item_obj = item.getJSONObject(i);
                        String read_at = Utils_Json.getStrVal(item_obj, "read_at");
                        // Each entry is stored as its JSON string, and its read_at value goes at
                        // the same index in readList.
                        mData.add(item_obj.toString());
                        readList.add(read_at);
                    }
                } catch (JSONException e) {
                }
                // With no entries at all, the empty-state view lin_messagelists is shown instead
                // of the list.
                if (mData.size() > 0) {
                    lin_messagelists.setVisibility(View.GONE);
                    recy_messagelist.setVisibility(View.VISIBLE);
                    mainMessageAdapter.updataList(mData, readList);
                } else {
                    lin_messagelists.setVisibility(View.VISIBLE);
                    recy_messagelist.setVisibility(View.GONE);
                }
                LoadingUtil.closeDialog(mDialog);
                finishRefresh();
            }

            @Override
            public void onError(int code, String message, String extra) {
                ToastUtils.show(message);
                // onLoadMore has already advanced page, so a failed load-more steps it back. For
                // example, page 2 becomes 3, the request fails, and page returns to 2, so the next
                // pull asks for page 3 again.
                if (page > 1)
                    page--;
                LoadingUtil.closeDialog(mDialog);
                finishRefresh();
            }
        });
    }

    /**
     * 获取未读消息条数
     */
    public void postUserMessage() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postUserMessage().enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // Stays 0 if the body cannot be parsed, and 0 is still reported to the host.
                int messageCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    messageCount = jsonObject.getInt("message");
                } catch (JSONException e) {
                }
                if (iFragmentCallback != null)
                    iFragmentCallback.sendMsgToActivity("消息", messageCount);
            }

            @Override
            public void onError(int code, String message, String extra) {
            }
        });
    }

    @Override
    public void initViewOperate() {

        /**
         * 点击查看消息详情
         */
        mainMessageAdapter.setOnItemClickListener((position, params, message_id, route, extra, redirect) -> {
           // The message is marked read on every click, before the route is checked and even when
           // navigation is then refused.
           postUserMessageRead(position, message_id);
            // Without a route, a click only shows the extra text, if there is any.
            if (route.equals("")) {
                if (!extra.equals("")) {
                    ToastUtils.show(extra);
                }
            } else {
                // mRouteMap gives a bit mask for the route, and the user's auth bits are ANDed
                // with it. For example, mask 4 with auth 3 gives 0, so access is refused. Routes
                // with no mask in the map are not checked.
                if (UserAuthUtils.mRouteMap.get(route) != null && (KvDataUtil.GetUserAuthFirst() & UserAuthUtils.mRouteMap.get(route)) == 0) {
                    ToastUtils.show("无权限");
                    return;
                }
                JSONObject paramsJson;
                try {
                    // The project_id from params is stored for the target page; the registerResult
                    // callback removes it once that page returns.
                    paramsJson = new JSONObject(params);
                    KvDataUtil.put_project_id(Utils_Json.getStrVal(paramsJson, "project_id"));
                } catch (JSONException e) {
                }

                // The webgl route goes to its "/no" variant unless redirect is exactly "true".
                if (route.equals("/saas/project/webgl") && !redirect.equals("true"))
                    route = "/saas/project/webgl/no";

                Postcard postcard = ARouter.getInstance().build(route)
                        .withString("params", params);
                // Launching through registerResult makes the return trigger the cleanup in
                // onCreate; messageTag stays true until then.
                registerResult.launch(Util.resultIntent(act, postcard));
                MyApplication.messageTag = true;
            }
        });

        rela_message_allproject.setOnClickListener(v -> {
            Postcard postcard = ARouter.getInstance().build("/saas/message/project/list");
            // The picked project comes back to registerResultProject, which sets the filter and
            // reloads.
            registerResultProject.launch(Util.resultIntent(act, postcard));
        });

        /**
         * 清空全部未读消息
         */
        lin_message_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here "是" is the negative button and confirms the clear, while "否" only
                // dismisses, since its listener is null.
                new DialogUtil(act).builder()
                        .setGone()
                        .setTitle("是否清空全部未读消息")
                        .setCancelable(false)
                        .setNegativeButton("是", R.color.blue_3171F2, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                postUserMessageReadAll();
                            }
                        })
                        .setPositiveButton("否", R.color.blue_3171F2, false, null)
                        .show();
            }
        });

        /**
         * 筛选
         */
        lin_message_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and given the current type.
                main_messageDialog = new Main_MessageDialog(act, type);
                main_messageDialog.setCancelable(false);
                main_messageDialog.setCanceledOnTouchOutside(false);
                main_messageDialog.show();
                main_messageDialog.setOnMyClickListener(new Main_MessageDialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String ment) {
                        // Choosing "全部" turns the filter styling back to grey with the off icon;
                        // any other type shows it blue with the on icon.
                        type = ment;
                        if (type.equals("全部")) {
                            tx_message_screen.setTextColor(Color.parseColor("#666666"));
                            ima_message_screen.setBackgroundResource(R.mipmap.message_scr_no);
                        } else {
                            tx_message_screen.setTextColor(Color.parseColor("#3171F1"));
                            ima_message_screen.setBackgroundResource(R.mipmap.message_scr_yes);
                        }
                        page = 1;
                        postUserMessageLists();
                    }
                });//点击事件
                // Makes the dialog background transparent and sizes the dialog to the display
                // width and full height.
                Window window = main_messageDialog.getWindow();
                window.setBackgroundDrawableResource(R.color.transparent);
                WindowManager.LayoutParams params = main_messageDialog.getWindow().getAttributes();
                params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        });

        /**
         *搜索
         */
        lin_message_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search page prefilled with the current keyword label; its result is
                // handled by registerSearchResult.
                Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                        .withString("encodeKey", "MessageItem")
                        .withString("hint", "搜索")
                        .withString("content", tx_message_seach.getText().toString().trim());
                registerSearchResult.launch(Util.resultIntent(act, postcard));
            }
        });

        /**
         * 消息更新
         */
        lin_newmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner, resets the new-message counter and reloads from page 1 so the
                // new messages appear.
                lin_newmessage.setVisibility(View.GONE);
                mqqtnum = 0;
                page = 1;
                postUserMessageLists();
            }
        });
    }

    /**
     * 全部已读
     */
    private void postUserMessageReadAll() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postUserMessageReadAll().enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                ToastUtils.show("全部消息标为已读");
                // Only local entries are updated, to "1", without refetching the list; the unread
                // badge is not refreshed here.
                for (int i = 0; i < readList.size(); i++) {
                    readList.set(i, "1");
                }
                mainMessageAdapter.updataList(mData, readList);
            }

            @Override
            public void onError(int code, String message, String extra) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 单条已读
     */
    private void postUserMessageRead(int position, String message_id) {
        // The entry string is captured at click time, or null if position is out of range, in
        // which case the local read state is left untouched.
        final String item = position < mData.size() ? mData.get(position) : null;
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postUserMessageRead(message_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // Looks the clicked entry up again, since a page-1 reload between the click and
                // this response can change its index in mData and readList.
                int index = item == null ? -1 : mData.indexOf(item);
                if (index >= 0) {
                    readList.set(index, "1");
                    mainMessageAdapter.updataList(mData, readList);
                }
                // Refreshes the unread count after the server accepts the read.
                postUserMessage();
            }

            @Override
            public void onError(int code, String message, String extra) {
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is advanced before the request; onError in postUserMessageLists undoes it if the
        // load fails.
        page++;
        postUserMessageLists();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A manual refresh also clears the MQTT counter, since page 1 will include those messages.
        mqqtnum = 0;
        page = 1;
        postUserMessageLists();
    }

    private void finishRefresh() {
        // Ends whichever gesture triggered the load; for loads started by filters or events,
        // neither state applies and nothing happens.
        if (swip_messagelist.getState() == RefreshState.Refreshing) {
            lin_newmessage.setVisibility(View.GONE);
            swip_messagelist.finishRefresh();
        } else if (swip_messagelist.getState() == RefreshState.Loading) {
            swip_messagelist.finishLoadMore();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Whenever the fragment becomes visible again, all filters, labels and counters go back to
        // their defaults and page 1 is reloaded.
        if (!hidden) {
            lin_newmessage.setVisibility(View.GONE);
            mqqtnum = 0;
            count = 0;
            page = 1;
            type = "全部";
            project_id = "";
            keyword = "";
            tx_message_seach.setText("");
            tx_message_allproject.setText(allProjectText);
            tx_message_screen.setTextColor(Color.parseColor("#666666"));
            ima_message_screen.setBackgroundResource(R.mipmap.message_scr_no);
            postUserMessageLists();
        }
    }

    /**
     * Without a callback, postUserMessage drops the unread count.
     */
    public void setIFragmentCallback(IFragmentCallback IFragmentCallback) {
        iFragmentCallback = IFragmentCallback;
    }

    @Subscribe  // 订阅MQTT消息事件
    public void onEvent(MqttMessageEvent mqttMessageEvent) {
        JSONObject jsonObject = null;
        long currentTime;
        try {
            jsonObject = new JSONObject(mqttMessageEvent.getMessage());
            // If the payload cannot be parsed, currentTime becomes 0, which does not exceed a
            // timestamp of 0 or more, so the event is ignored.
            currentTime = jsonObject.getLong("timestamp");
        } catch (JSONException e) {
            currentTime = 0;
        }
        String event = Utils_Json.getStrVal(jsonObject, "event");

        // Events not newer than the last list response are skipped because that response already
        // reflects them.
        if (currentTime > timestamp) {
            switch (event) {
                // The lists are cleared at once, before the reload finishes.
                case "message.clean":
                    lin_newmessage.setVisibility(View.GONE);
                    mqqtnum = 0;
                    page = 1;
                    mData.clear();
                    readList.clear();
                    postUserMessageLists();
                    break;
                // A create event only updates the banner and fetches nothing; three events show
                // "3条新消息" until the user refreshes or taps the banner.
                case "message.create":
                    lin_newmessage.setVisibility(View.VISIBLE);
                    mqqtnum++;
                    tx_newmessage.setText(mqqtnum + "条新消息");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);  // 解注册
    }
}
