/*
 * Loads and shows one project's construction diary for a single date as a scrolling list, with
 * action buttons that depend on the response and on permission checks. The project id and date
 * come from the launching Intent, a permission lookup may run first, and
 * postDailyConstructionReportDetail then fetches the diary and rebuilds the whole list.
 * Pull-to-refresh, a RESULT_OK return from a launched screen and a successful comment delete all
 * call that same method again. project_id and date are set once, while daily_id, shut_reason and
 * userAuthSecond are filled from responses and read later by the buttons and the comment screens.
 */
package com.fenlenor.tjej.project.builder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.builder.adapter.BuilderDiaryDetailsAdapter;
import com.fenlenor.tjej.project.builder.adapter.DiaryDetailsBean;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class BuilderDiaryDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private LinearLayout mLinearHint;
    private TextView mTvHintContent;
    private ActivityResultLauncher<Intent> resultLauncher;

    private String project_id;
    /**
     * Starts as an empty string so the check against "" in the list builder works before any
     * response has set it; a response that fails to parse keeps the previous value.
     */
    private String shut_reason = "";
    /**
     * daily_id stays empty until a response supplies it, and both comment routes send it, so they
     * need a finished load first.
     */
    private String date, daily_id = "";
    /**
     * Timestamp returned by the permission lookup and passed to every UserAuthUtils.CheckAuth
     * call; it stays 0 when MyApplication.messageTag skips the lookup.
     */
    private long userAuthSecond = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_diary_details);
        // initView must run first because initData writes the title and may start the request
        // whose callback fills the adapter, and initViewOperate attaches a listener to that
        // adapter.
        initView();
        initData();
        initViewOperate();
        // The launcher is registered inside onCreate, which is in time for the Activity Result
        // API; the buttons that use it can only be clicked once onCreate has returned.
        initResult();
    }

    private void initResult() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only RESULT_OK triggers a reload; any other result leaves the current list on
            // screen.
            if (result.getResultCode() == RESULT_OK) {
                postDailyConstructionReportDetail();
            }
        });
    }

    private SmartRefreshLayout mSmartRefresh;
    private TextView mTvTitle;
    private RecyclerView mRecycler;
    private BuilderDiaryDetailsAdapter mAdapter;
    private ArrayList<DiaryDetailsBean> items;
    private LinearLayout mButtonLinear;
    private Button mButtonDiscuss, mButton;
    private View mButtonView;

    @Override
    public void initView() {
        ImageView mImageBack = findViewById(R.id.activity_builder_diary_details_finish);
        finishAct(mImageBack);
        mTvTitle = findViewById(R.id.activity_builder_diary_details_title);

        mSmartRefresh = findViewById(R.id.activity_builder_diary_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_builder_diary_details_recyclerview);

        mButtonLinear = findViewById(R.id.activity_builder_diary_details_button_linear);
        mButtonDiscuss = findViewById(R.id.activity_builder_diary_details_button_discuss);
        mButtonView = findViewById(R.id.activity_builder_diary_details_button_view);
        mButton = findViewById(R.id.activity_builder_diary_details_button);

        mLinearHint = findViewById(R.id.activity_builder_diary_details_hint);
        mTvHintContent = findViewById(R.id.activity_builder_diary_details_hint_content);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new BuilderDiaryDetailsAdapter(act);
        // Passes null so the adapter has a list state before the first response supplies real
        // items.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Two launch shapes are accepted: plain project_id and date extras, or a single JSON
        // string under "params" that holds both keys.
        String params = getIntent().getStringExtra("params");
        if (params == null) {
            // 无参数
            project_id = getIntent().getStringExtra("project_id");
            date = getIntent().getStringExtra("date");

        } else {
            // 有参数
            try {
                JSONObject jsonObject = new JSONObject(params);
                project_id = Utils_Json.getStrVal(jsonObject, "project_id");
                date = Utils_Json.getStrVal(jsonObject, "date");
            } catch (JSONException e) {
            }
        }

        postUserAuth();

        mTvTitle.setText(date + "施工日志");
    }

    private void postUserAuth() {
        // When MyApplication.messageTag is set, the permission lookup is skipped and the diary
        // loads at once, so the button checks receive userAuthSecond as 0.
        if (MyApplication.messageTag) {
            postDailyConstructionReportDetail();
        } else {
            UserAuthUtils userAuthUtils = new UserAuthUtils();
            userAuthUtils.postUserAuth("117", act);
            userAuthUtils.setOnListener(new UserAuthUtils.OnListener() {
                @Override
                public void onSuccessful(long updated_time) {
                    // The timestamp is saved before loading so that setButtonVisibility, which
                    // runs at the end of the load, can use it.
                    userAuthSecond = updated_time;
                    postDailyConstructionReportDetail();
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtils.show(message);
                }
            });
        }
    }

    private void postDailyConstructionReportDetail() {
        // A loading dialog opens for every load, including pull-to-refresh, and both callback
        // paths close it.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        // POST 施工日志 详情
        ApiManager.getInstance().create(ApiService.class).postDailyConstructionReportDetail(project_id, date).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // 默认值：解析失败时保留已取到的部分，其余使用默认值
                String msg = "";
                // A null section object means that section is left out of the list; log_info
                // starts as an empty object, so the log section is added even when the response
                // lacks it.
                JSONObject construction_situation = null, confirm_info = null, work_profile = null, log_info = new JSONObject();
                JSONArray gantt_detail = new JSONArray(), comment_items = new JSONArray();
                // created_uid gets a value only inside the comment branch below, which is the only
                // place it is read.
                String worker_detail = "", button = "", total = "", created_uid;
                int OVERDUE = 0;

                try {
                    // 提取data中的数据
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    msg = Utils_Json.getStrVal(data, "msg");
                    shut_reason = Utils_Json.getStrVal(data, "shut_reason");
                    daily_id = Utils_Json.getStrVal(data, "daily_id");
                    button = Utils_Json.getStrVal(data, "button");
                    worker_detail = Utils_Json.getStrVal(data, "worker_detail");
                    gantt_detail = Utils_Json.getJSONArrayVal(data, "gantt_detail");
                    try {
                        work_profile = data.getJSONObject("work_profile");
                    } catch (JSONException e) {
                    }

                    // 提取施工概况中的数据
                    try {
                        construction_situation = data.getJSONObject("construction_situation");
                        String surplus_duration = Utils_Json.getStrVal(construction_situation, "surplus_duration");
                        // The literal 待进场 marker is checked before conversion, so it never reaches
                        // Util.convertInt; a text such as "-3" that converts to a negative number
                        // marks the project as overdue.
                        if (!surplus_duration.equals("待进场") && Util.convertInt(surplus_duration) < 0) {
                            OVERDUE = 1;
                        }
                    } catch (JSONException e) {
                        // A missing construction_situation object means the project is treated as
                        // not overdue.
                        OVERDUE = 0;
                    }

                    // 提取log_info里的内容
                    try {
                        log_info = data.getJSONObject("log_info");
                    } catch (JSONException e) {
                    }

                    // 尝试提取confirm_info里的内容
                    try {
                        confirm_info = data.getJSONObject("confirm_info");
                    } catch (JSONException e) {
                    }

                    // 尝试提取comment里的内容
                    try {
                        // items is read before total, so a comment object without items keeps the
                        // empty array and sets total to ""; if items exists but total is missing,
                        // the array is kept and the header shows empty brackets.
                        comment_items = data.getJSONObject("comment").getJSONArray("items");
                        total = data.getJSONObject("comment").getString("total");
                    } catch (JSONException e) {
                        total = "";
                    }
                } catch (JSONException e) {
                }

                // An empty msg hides the hint banner, and any other text is shown in it.
                if (msg.equals("")) {
                    mLinearHint.setVisibility(View.GONE);
                } else {
                    mLinearHint.setVisibility(View.VISIBLE);
                    mTvHintContent.setText(msg);
                }

                // Each load builds a fresh list that replaces the previous one in the adapter, so
                // reloads never duplicate entries.
                items = new ArrayList<>();

                // Sections are added in a fixed order: shut reason, confirmation, construction
                // status, progress, workers, work profile, comments, log, then one trailing entry.
                // A type 1 entry carries only a title, and a type 2 entry carries the section's
                // JSON text plus that title.
                if (!shut_reason.equals("")) {
                    items.add(new DiaryDetailsBean(4, shut_reason, ""));
                }

                if (confirm_info != null) {
                    items.add(new DiaryDetailsBean(1, "确认信息"));
                    items.add(new DiaryDetailsBean(2, confirm_info.toString(), "确认信息"));
                }

                if (construction_situation != null) {
                    items.add(new DiaryDetailsBean(1, "施工概况"));
                    items.add(new DiaryDetailsBean(2, construction_situation.toString(), "施工概况"));
                }

                // With no progress rows, the section appears only for an overdue project, as a
                // header plus a type 5 message. When rows exist, every row gets the same overdue
                // tag.
                if (gantt_detail.length() == 0) {
                    if (OVERDUE != 0) {
                        items.add(new DiaryDetailsBean(1, "进度详情"));
                        items.add(new DiaryDetailsBean(5, "项目已超期，无进度计划任务"));
                    }
                } else {
                    items.add(new DiaryDetailsBean(1, "进度详情"));
                    for (int i = 0; i < gantt_detail.length(); i++) {
                        try {
                            // Each array element is turned into its string form for the adapter,
                            // and an element that cannot be read is skipped without stopping the
                            // loop.
                            items.add(new DiaryDetailsBean(3, gantt_detail.get(i).toString(), OVERDUE != 0 ? "超期" : ""));
                        } catch (JSONException e) {
                        }
                    }
                }
                // worker_detail is read as a string, so the section is left out both when it is
                // empty and when it is the literal empty JSON array "[]".
                if (!worker_detail.equals("") && !worker_detail.equals("[]")) {
                    items.add(new DiaryDetailsBean(1, "人员详情"));
                    items.add(new DiaryDetailsBean(2, worker_detail, "人员详情"));
                }
                if (work_profile != null) {
                    items.add(new DiaryDetailsBean(1, "工作概况"));
                    items.add(new DiaryDetailsBean(2, work_profile.toString(), "工作概况"));
                }
                if (comment_items.length() != 0) {
                    // The log's creator id is attached to every comment, along with the comment's
                    // position as text; for example, the third comment gets "2".
                    created_uid = Utils_Json.getStrVal(log_info, "created_uid");
                    items.add(new DiaryDetailsBean(1, "评论及回复（" + total + "）"));
                    for (int i = 0; i < comment_items.length(); i++) {
                        try {
                            items.add(new DiaryDetailsBean(6, comment_items.get(i).toString(), i + "", created_uid));
                        } catch (JSONException e) {
                        }
                    }
                }
                items.add(new DiaryDetailsBean(1, "日志信息"));
                items.add(new DiaryDetailsBean(2, log_info.toString(), "日志信息"));

                // An empty type 5 entry closes every list, whatever sections came before it.
                items.add(new DiaryDetailsBean(5, ""));

                mAdapter.upDataList(items);

                // Buttons are updated only after a successful response, since the "button" value
                // comes from it; the error path leaves them as they were.
                setButtonVisibility(button);

                finishRefresh();

                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int code, String msg, String response) {
                // The error path also ends a pull-to-refresh and closes the dialog, so neither
                // stays stuck when a request fails.
                finishRefresh();
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(msg);
            }
        });
    }

    private void setButtonVisibility(String button) {
        // The main button needs both permission "118" and a button value of "insert" or "edit";
        // "edit" changes only its label. Any other value, including "", hides it.
        if (UserAuthUtils.CheckAuth("118", userAuthSecond) && (button.equals("insert") || button.equals("edit"))) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(button.equals("edit") ? "编辑施工日志" : "填报施工日志");
        } else {
            mButton.setVisibility(View.GONE);
        }

        // The discuss button appears only for the value "edit" together with permission "265".
        if (UserAuthUtils.CheckAuth("265", userAuthSecond) && button.equals("edit")) {
            mButtonDiscuss.setVisibility(View.VISIBLE);
        } else {
            mButtonDiscuss.setVisibility(View.GONE);
        }

        // The container is hidden when both buttons are gone, and the divider view shows only when
        // both are visible. For example, "insert" with both permissions shows the container and
        // the main button, but not the divider.
        if (mButton.getVisibility() != View.VISIBLE && mButtonDiscuss.getVisibility() != View.VISIBLE) {
            mButtonLinear.setVisibility(View.GONE);
        } else {
            if (mButton.getVisibility() == View.VISIBLE && mButtonDiscuss.getVisibility() == View.VISIBLE) {
                mButtonView.setVisibility(View.VISIBLE);
            } else {
                mButtonView.setVisibility(View.GONE);
            }
            mButtonLinear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(v -> {
            Postcard postcard = ARouter.getInstance().build("/saas/project/builder/diary/fillout")
                    .withString("date", date)
                    .withString("project_id", project_id);
            // The ARouter postcard goes through Util.resultIntent to get the Intent the launcher
            // needs, so a RESULT_OK return reloads the diary.
            resultLauncher.launch(Util.resultIntent(act, postcard));
        });

        mButtonDiscuss.setOnClickListener(v -> {
            // The top-level discuss button opens the comment screen with empty parent_id,
            // ancestor_id and name, while adapter replies below pass the ids of the comment being
            // answered.
            Postcard postcard = ARouter.getInstance().build("/saas/project/comment")
                    .withString("daily_id", daily_id)
                    .withString("project_id", project_id)
                    .withString("parent_id", "")
                    .withString("ancestor_id", "")
                    .withString("name", "");
            resultLauncher.launch(Util.resultIntent(act, postcard));
        });

        mAdapter.setOnCommentListener(new BuilderDiaryDetailsAdapter.OnCommentListener() {
            @Override
            public void onComment(String parent_id, String ancestor_id, String name) {
                Postcard postcard = ARouter.getInstance().build("/saas/project/comment")
                        .withString("daily_id", daily_id)
                        .withString("project_id", project_id)
                        .withString("parent_id", parent_id)
                        .withString("ancestor_id", ancestor_id)
                        .withString("name", name);
                resultLauncher.launch(Util.resultIntent(act, postcard));
            }

            @Override
            public void onCommentDelete(String comment_id) {
                // Deleting waits for confirmation in a dialog; the request is sent only from the
                // button labelled for deletion, and the other button just dismisses.
                new DialogUtil(act).builder()
                        .setGone()
                        .setTitle("是否删除当前评论？")
                        .setCancelable(false)
                        .setNegativeButton("确定删除", R.color.blue_3171F2, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // POST 评论删除
                                ApiManager.getInstance().create(ApiService.class).postDailyCommentDelete(comment_id).enqueue(new MyCallback<ResponseBody>(act) {
                                    @Override
                                    public void onSuccessful(Call<ResponseBody> call, String response) {
                                        ToastUtils.show("操作成功");
                                        // After a successful delete the whole diary is fetched
                                        // again, so the comment list and its total update
                                        // together.
                                        postDailyConstructionReportDetail();
                                    }

                                    @Override
                                    public void onError(int code, String msg, String response) {
                                        ToastUtils.show(msg);
                                    }
                                });
                            }
                        })
                        .setPositiveButton("取消", R.color.blue_3171F2, true, null)
                        .show();
            }

        });
    }

    private void finishRefresh() {
        // Loads started by button results, deletes or the first load run while the layout is not
        // refreshing, so finishRefresh is called only while a pull is in progress.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull reloads the diary directly without repeating the permission lookup, so
        // userAuthSecond keeps the value from the first load.
        postDailyConstructionReportDetail();
    }
}
