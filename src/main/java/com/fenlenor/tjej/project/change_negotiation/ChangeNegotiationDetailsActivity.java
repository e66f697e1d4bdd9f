/*
 * Shows one change-negotiation record and lets the user act on it according to their role in it.
 * The project and change ids come from the intent. Loading first checks a permission, except when
 * MyApplication.messageTag is set. postProjectChange then fetches the record, flattens it into
 * typed rows for ChangeNegotiationDetailsAdapter, and calls buttonVisibility to label the two
 * action buttons. The labels are the only state the click handlers read: each handler compares its
 * button's text to decide whether to delete, recall, copy or approve. Loading reruns on a new
 * intent, on pull-to-refresh and after the approve screen returns RESULT_OK.
 */
package com.fenlenor.tjej.project.change_negotiation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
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
import com.fenlenor.tjej.project.change_negotiation.adapter.ChangeNegotiationDetailsAdapter;
import com.fenlenor.tjej.project.change_negotiation.bean.ChangeDetailsBean;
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

public class ChangeNegotiationDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private LinearLayout mLinearNodata;
    private Button mButtonLeft;
    private Button mButtonRight;
    /**
     * Row list rebuilt from scratch on each successful load and handed whole to the adapter.
     */
    private ArrayList<ChangeDetailsBean> mItems;
    private ChangeNegotiationDetailsAdapter mAdapter;
    /**
     * params is the raw JSON extra; when it is non-null it also marks the screen as opened through
     * that path, which changes how load errors are shown.
     */
    private String project_id, change_id, params;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Permission value returned by the "198" auth request and later tested with CheckAuth("199",
     * ...). It stays 0 when MyApplication.messageTag skips the request.
     */
    private long authVal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_negotiation_details);
        initView();
        initData();
        initViewOperate();
        // The callback reloads the record only when the launched screen reports RESULT_OK, so a
        // cancelled approval leaves the current rows in place.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    postProjectChange();
                }
            }
        });

        // -1 is RESULT_OK, so the caller receives OK whenever this screen closes.
        setResult(-1);
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_change_negotiation_details_finish));
        mSmartRefresh = findViewById(R.id.activity_change_negotiation_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_change_negotiation_details_recyclerview);
        mButtonLeft = findViewById(R.id.activity_change_negotiation_details_button_left);
        mButtonRight = findViewById(R.id.activity_change_negotiation_details_button_right);
        mLinearNodata = findViewById(R.id.activity_change_negotiation_details_nodata);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ChangeNegotiationDetailsAdapter(act);
        // The adapter starts with no list until postProjectChange supplies the built rows.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * A reused instance reads the new intent as a first one does, from "params" or the separate
     * extras, and reloads with its ids.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    @Override
    public void initData() {
        // A "params" JSON extra takes precedence, and the separate extras are then ignored. If
        // that JSON fails to parse, the ids keep their previous values, which are null on a first
        // launch.
        params = getIntent().getStringExtra("params");
        if (params == null) {
            project_id = getIntent().getStringExtra("project_id");
            change_id = getIntent().getStringExtra("change_id");
        } else {
            try {
                JSONObject json_params = new JSONObject(params);
                project_id = Utils_Json.getStrVal(json_params, "project_id");
                change_id = Utils_Json.getStrVal(json_params, "change_id");
            } catch (JSONException e) {

            }
        }

        postUserAuth();
    }

    /**
     * Loads directly when MyApplication.messageTag is set, leaving authVal unchanged. Otherwise it
     * loads only after the auth request succeeds. On an auth error it shows the message and the
     * record is not fetched.
     */
    private void postUserAuth() {
        if (MyApplication.messageTag) {
            postProjectChange();
        } else {
            UserAuthUtils utils = new UserAuthUtils();
            utils.postUserAuth("198", act);
            utils.setOnListener(new UserAuthUtils.OnListener() {
                @Override
                public void onSuccessful(long val) {
                    authVal = val;
                    postProjectChange();
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtils.show(message);
                }
            });
        }
    }

    /**
     * Row types built here: 1 for a section title, 2 for the whole data object, 3 for each detail
     * item with a 1-based number, 4 for each process node, and a trailing type-0 row with empty
     * text.
     */
    private void postProjectChange() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postProjectChange(change_id, project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                mItems = new ArrayList<>();
                JSONObject creator = new JSONObject();
                // If "data" is missing, json_data stays null. If "creator" is missing, creator
                // stays an empty object and the first process node is built from it.
                JSONObject json_data = null;
                try {
                    json_data = new JSONObject(response).getJSONObject("data");
                    creator = json_data.getJSONObject("creator");
                } catch (JSONException e) {

                }
                JSONArray items = Utils_Json.getJSONArrayVal(json_data, "items");
                mItems.add(new ChangeDetailsBean(1, "单据信息"));
                mItems.add(new ChangeDetailsBean(2, json_data));
                mItems.add(new ChangeDetailsBean(1, "变更（洽商）明细"));
                // Items are numbered i + 1. A malformed item is skipped without renumbering the
                // rest: if the second item fails, the rows read 1, 3, 4.
                for (int i = 0; i < items.length(); i++) {
                    try {
                        mItems.add(new ChangeDetailsBean(3, items.getJSONObject(i), i + 1));
                    } catch (JSONException e) {

                    }
                }
                mItems.add(new ChangeDetailsBean(1, "流程"));
                JSONArray approves = Utils_Json.getJSONArrayVal(json_data, "approves");

                String revocation = Utils_Json.getStrVal(json_data, "revocation");
                String created_at = Utils_Json.getStrVal(json_data, "created_at");
                String updated_at = Utils_Json.getStrVal(json_data, "updated_at");

                // The creator node always comes first, with flag 1 and the record's creation time.
                mItems.add(new ChangeDetailsBean(4, creator, 1, revocation, created_at, 0));

                boolean approves_one = false;
                // For a revoked record ("1"), a second creator node with flag 2 and the update
                // time closes the process, and no approvers are listed.
                if (revocation.equals("1")) {
                    mItems.add(new ChangeDetailsBean(4, creator, 2, revocation, updated_at, 0));
                } else {
                    boolean approves_state = true;
                    // approves_one is true when the first approver has no approve_at, meaning no
                    // one has acted yet; buttonVisibility uses it to allow recall. The
                    // approves_state guard gives bl = 1 to just the first approver that is pending
                    // with no time. Example: statuses [approved, pending, pending] give bl 0, 1, 0
                    // and colors -1, -1, 2.
                    for (int i = 0; i < approves.length(); i++) {
                        try {
                            String approve_status = Utils_Json.getStrVal(approves.getJSONObject(i), "approve_status");
                            String approve_at = Utils_Json.getStrVal(approves.getJSONObject(i), "approve_at");
                            if (approve_at.equals("")) {
                                if (i == 0) {
                                    approves_one = true;
                                }
                            }
                            // 1 marks the first pending approver
                            int bl = 0;
                            if (approve_status.equals("待审批")) {
                                if (approve_at.equals("")) {
                                    if (approves_state) {
                                        approves_state = false;
                                        bl = 1;
                                    }
                                }
                            }

                            int color = -1;
                            // Color 2 goes to a rejected approver or to the last one in the list,
                            // and -1 to all others.
                            if (approve_status.equals("不通过")) {
                                color = 2;
                            } else {
                                if (i == (approves.length() - 1)) {
                                    color = 2;
                                }
                            }
                            mItems.add(new ChangeDetailsBean(4, approves.getJSONObject(i), color, revocation, created_at, bl));

                            // The list stops at the first rejection. For [approved, rejected,
                            // pending], only the first two approver rows are added.
                            if (approve_status.equals("不通过")) {
                                break;
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
                mItems.add(new ChangeDetailsBean(0, ""));

                mAdapter.upDataList(mItems);

                // Labels are cleared before buttonVisibility so that a reload cannot keep a label
                // from an earlier state. buttonVisibility only sets text, and each button is shown
                // only if its label is non-blank.
                mButtonLeft.setText("");
                mButtonRight.setText("");
                buttonVisibility(json_data, approves_one, revocation);
                mButtonLeft.setVisibility(mButtonLeft.getText().toString().trim().equals("") ? View.GONE : View.VISIBLE);
                mButtonRight.setVisibility(mButtonRight.getText().toString().trim().equals("") ? View.GONE : View.VISIBLE);
                LoadingUtil.closeDialog(mDialog);
                finishRefresh();
            }

            @Override
            public void onError(int code, String message, String error) {
                ToastUtils.show(message);
                LoadingUtil.closeDialog(mDialog);
                finishRefresh();
                // Only a screen opened through "params" swaps in the no-data layout with its "data
                // invalid" text. Others just show the toast.
                if (params != null) {
                    mLinearNodata.setVisibility(View.VISIBLE);
                    ((TextView) ChangeNegotiationDetailsActivity.this.findViewById(R.id.no_data_layout_tv)).setText("数据已失效");
                }
            }
        });
    }

    /**
     * The "current" array lists the user's roles on this record, and "creator" takes precedence
     * over "approve" through the else-if. A creator gets "copy" on the right with permission 199.
     * On the left, a creator gets "recall" while the record is pending and untouched, or "delete"
     * with permission 199 once it is rejected or revoked. An approver gets "approve" on the right
     * only while the record is pending.
     */
    private void buttonVisibility(JSONObject json_data, boolean approves_one, String revocation) {
        ArrayList<String> current_bl = new ArrayList<>();
        JSONArray current = Utils_Json.getJSONArrayVal(json_data, "current");
        String task_status = Utils_Json.getStrVal(json_data, "task_status");
        for (int i = 0; i < current.length(); i++) {
            try {
                current_bl.add(current.getString(i));
            } catch (JSONException e) {

            }
        }
        if (current_bl.contains("creator")) {
            if (UserAuthUtils.CheckAuth("199", authVal)) {
                mButtonRight.setText("复制");
            }
            if (task_status.equals("待审批") && approves_one) {
                mButtonLeft.setText("撤回");
                mButtonLeft.setBackgroundResource(R.drawable.button_yellow);
                mButtonLeft.setTextColor(getResources().getColor(R.color.cFFA800));
            } else {
                if (task_status.equals("审批不通过") || revocation.equals("1")) {
                    if (UserAuthUtils.CheckAuth("199", authVal)) {
                        mButtonLeft.setText("删除");
                        mButtonLeft.setBackgroundResource(R.drawable.button_red);
                        mButtonLeft.setTextColor(getResources().getColor(R.color.cE42121));
                    }
                }
            }
        } else if (current_bl.contains("approve")) {
            if (task_status.equals("待审批")) {
                mButtonRight.setText("审批");
            }
        }

    }

    @Override
    public void initViewOperate() {
        // The left button only ever carries "delete" or "recall". postProjectChangeDelete treats
        // any text other than "delete" as recall.
        mButtonLeft.setOnClickListener(v -> {
            String status = mButtonLeft.getText().toString().trim();
            postProjectChangeDelete(status);
        });
        mButtonRight.setOnClickListener(v -> {
            String status = mButtonRight.getText().toString().trim();
            if (status.equals("复制")) {
                // Copy opens the new-change form pre-tagged "复制" and does not wait for a result.
                ARouter.getInstance().build("/saas/project/change/negotiation/new")
                        .withString("project_id", project_id)
                        .withString("change_id", change_id)
                        .withString("status", "复制")
                        .navigation();
            } else if (status.equals("审批")) {
                // Approve goes through resultLauncher so that a RESULT_OK return triggers a
                // reload.
                Postcard postcard = ARouter.getInstance().build("/saas/project/change/negotiation/approve")
                        .withString("project_id", project_id)
                        .withString("change_id", change_id);
                resultLauncher.launch(Util.resultIntent(act, postcard));
            }
        });
    }

    /**
     * The dialog's negative button performs the action and the positive button cancels. On success
     * the app navigates to the list route, but this activity is not finished here. On failure the
     * server message is shown.
     */
    private void postProjectChangeDelete(String tag) {
        new DialogUtil(act).builder().setGone().setTitle(tag.equals("删除") ? "是否删除当前变更（洽商）？" : "是否撤回？撤回后无法恢复").setCancelable(false)
                .setNegativeButton(tag.equals("删除") ? "确定删除" : "确定撤回", R.color.blue_3171F2, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tag.equals("删除")) {
                            ApiManager.getInstance().create(ApiService.class).postProjectChangeDelete(project_id, change_id).enqueue(new MyCallback<ResponseBody>(act) {
                                @Override
                                public void onSuccessful(Call<ResponseBody> call, String response) {
                                    ToastUtils.show("操作成功");
                                    ARouter.getInstance().build("/saas/project/change/negotiation/list").navigation();
                                }

                                @Override
                                public void onError(int code, String message, String error) {
                                    ToastUtils.show(message);
                                }
                            });
                        } else {
                            ApiManager.getInstance().create(ApiService.class).postProjectChangeRecall(project_id, change_id).enqueue(new MyCallback<ResponseBody>(act) {
                                @Override
                                public void onSuccessful(Call<ResponseBody> call, String response) {
                                    ToastUtils.show("操作成功");
                                    ARouter.getInstance().build("/saas/project/change/negotiation/list").navigation();
                                }

                                @Override
                                public void onError(int code, String message, String error) {
                                    ToastUtils.show(message);
                                }
                            });
                        }
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, true, null).show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reruns the auth step too, so authVal and the button labels reflect
        // current permissions.
        postUserAuth();
    }


    /**
     * Loads also start from onCreate, onNewIntent and the approve result, when no refresh is
     * running, so finishRefresh is called only in the Refreshing state.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }


}
