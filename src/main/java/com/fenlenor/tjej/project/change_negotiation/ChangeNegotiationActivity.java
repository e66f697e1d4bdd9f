/*
 * Shows one project's change negotiation records from the server, narrowed by a search keyword and
 * a status filter. On create it reads the project id and title from the intent and runs a
 * permission check. Only after that check succeeds does it load the list and decide whether the
 * create button shows. Search, filter, item and create actions open other screens by router path;
 * an OK result from search sets the keyword, and an OK result from an item or create screen
 * reloads the list. keyword and task_status are shared state that every list request reads.
 */
package com.fenlenor.tjej.project.change_negotiation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.change_negotiation.adapter.ChangeNegotiationAdapter;
import com.fenlenor.tjej.qestion.QuestionDialog;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**变更洽商*/

public class ChangeNegotiationActivity extends BaseActivity implements BaseInterface, OnRefreshListener  {

    private TextView mTvTitle, mTvSearch, mTvFilter;
    private Button mButCollect, mButton;
    private ImageView mImageFilter;
    private RelativeLayout mRelativeNoData;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mLinearFilter;
    private RecyclerView mRecycler;
    private ChangeNegotiationAdapter mAdapter;
    /**
     * registerResult only reloads the list on an OK result, while registerSearchResult also takes
     * the returned search text before reloading.
     */
    private ActivityResultLauncher<Intent> registerResult, registerSearchResult;
    private ArrayList<ChangeNegotiationAdapter.ChangeList> mItems;
    private String project_id;
    /**
     * An empty string means no filter: postProjectChangeLists leaves out any of these two values
     * that is empty, so starting empty requests every record.
     */
    private String keyword = "", task_status = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_negotiation);

        initView();
        initData();
        initViewOperate();
        // registerForActivityResult must be called before the activity is started, so both
        // launchers are registered here in onCreate; the click handlers set above only call launch
        // later, on a click.
        initResult();
    }

    private void initResult(){
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The search screen's text under "content" replaces the keyword, so returning an
                // empty text clears the keyword filter on the next request.
                keyword = result.getData().getStringExtra("content");
                mTvSearch.setText(keyword);
                postProjectChangeLists();
            }
        });
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                postProjectChangeLists();
            }
        });
    }


    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.activity_change_negotiation_title);
        finishAct(findViewById(R.id.activity_change_negotiation_finish));
        mButCollect = findViewById(R.id.activity_change_negotiation_summary);
        mTvSearch = findViewById(R.id.activity_change_negotiation_search);
        mLinearFilter = findViewById(R.id.activity_change_negotiation_filter);
        mTvFilter = findViewById(R.id.activity_change_negotiation_filter_tv);
        mImageFilter = findViewById(R.id.activity_change_negotiation_filter_image);
        mSmartRefresh = findViewById(R.id.activity_change_negotiation_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_change_negotiation_recycler);
        mRelativeNoData = findViewById(R.id.activity_change_negotiation_noData);
        mButton = findViewById(R.id.activity_change_negotiation_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ChangeNegotiationAdapter(act);
        // With a null list the adapter starts empty until the first response; the same null is
        // passed again whenever a response has no records.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-entry reloads with the current keyword and status; project_id is not re-read from the
        // new intent, so the same project's list is shown.
        postProjectChangeLists();
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        String name = getIntent().getStringExtra("name");
        mTvTitle.setText(name);

        // The list request runs only from this check's success listener, so a failed check leaves
        // the list empty.
        postUserAuth();
    }

    private void postUserAuth(){
        UserAuthUtils userAuthUtils = new UserAuthUtils();
        // The returned authMark is tested against "199" below to decide whether mButton is visible
        // or gone.
        userAuthUtils.postUserAuth("198",act);
        userAuthUtils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long authMark) {
                //发起请求
                postProjectChangeLists();

                boolean isMarkRole = UserAuthUtils.CheckAuth("199",authMark);
                mButton.setVisibility(isMarkRole?View.VISIBLE:View.GONE);
            }
            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
                // On a failed check no list request is sent, so the pull-to-refresh spinner has to
                // be stopped here.
                finishRefresh();
            }
        });
    }



    private void postProjectChangeLists() {
        // A loading dialog is created for each request and closed in both the success and error
        // callbacks.
        Dialog loadingDialog = LoadingUtil.createLoadingDialog(act, "");
        Map<String, String> map = new HashMap<>();
        // Example: keyword "A" and task_status "" send only {keyword: A}; both empty send an empty
        // map.
        if (!keyword.equals("")) {
            map.put("keyword", keyword);
        }
        if (!task_status.equals("")) {
            map.put("task_status", task_status);
        }
        ApiManager.getInstance().create(ApiService.class).postProjectChangeLists(project_id, map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                // The list is rebuilt on each response, so results replace the previous ones
                // rather than being appended.
                mItems = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(data);
                    // Parse errors are swallowed. Records parsed before the error are kept, and a
                    // response without "data" leaves the list empty, which shows the no-data view.
                    JSONArray messageArray = Utils_Json.getJSONArrayVal(object.getJSONObject("data"), "items");
                    for (int i = 0; i < messageArray.length(); i++) {
                        // Each server record becomes an entry of type 1.
                        ChangeNegotiationAdapter.ChangeList changeList = new ChangeNegotiationAdapter.ChangeList(1, messageArray.getJSONObject(i));
                        mItems.add(changeList);
                    }
                } catch (JSONException ignored) {
                }
                if (mItems.size() == 0) {
                    mRelativeNoData.setVisibility(View.VISIBLE);
                    mAdapter.upDataList(null);
                } else {
                    mRelativeNoData.setVisibility(View.GONE);
                    // After the records, one extra entry of type 0 holding an empty JSON object is
                    // appended, so three records give the adapter four entries; it is added only
                    // when records exist.
                    mItems.add(new ChangeNegotiationAdapter.ChangeList(0, new JSONObject()));
                    mAdapter.upDataList(mItems);
                }
                LoadingUtil.closeDialog(loadingDialog);
                // Also ends a pull-to-refresh if this request came from one.
                finishRefresh();
            }

            @Override
            public void onError(int code, String msg, String data) {
                ToastUtils.show(msg);
                LoadingUtil.closeDialog(loadingDialog);
                finishRefresh();
            }
        });
    }


    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new ChangeNegotiationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String change_id, String task_status) {
                Postcard todo;
                // Records whose status is exactly "待提交" open the editing route with change_id and
                // that status; every other status opens the details route.
                if (task_status.equals("待提交")) {
                    todo = ARouter.getInstance().build("/saas/project/change/negotiation/new").withString("project_id", project_id).withString("change_id", change_id).withString("status", "待提交");
                } else {
                    todo = ARouter.getInstance().build("/saas/project/change/negotiation/details").withString("project_id", project_id).withString("change_id", change_id);
                }
                // Util.resultIntent turns the router postcard into an intent, so the screen's OK
                // result comes back to registerResult and reloads the list.
                registerResult.launch(Util.resultIntent(act, todo));
            }
        });


        mButCollect.setOnClickListener(v -> {
            //洽商汇总
            ARouter.getInstance().build("/saas/project/change/negotiation/collect").withString("project_id", project_id).navigation();
        });


        mButton.setOnClickListener(v -> {
            //新建
            Postcard todo = ARouter.getInstance().build("/saas/project/change/negotiation/new").withString("project_id", project_id).withString("status", "新建");
            registerResult.launch(Util.resultIntent(act, todo));
        });


        mTvSearch.setOnClickListener(v -> {
            // The current search text is passed as "content" so the search screen opens prefilled.
            Postcard todo = ARouter.getInstance().build("/saas/project/search").withString("encodeKey", "ChangeNegotiation").withString("hint", "请输入搜索名称").withString("content", mTvSearch.getText().toString().trim());
            registerSearchResult.launch(Util.resultIntent(act, todo));
        });


        mLinearFilter.setOnClickListener(v -> {
            // The dialog is built from the current task_status, passed in two argument positions,
            // and cannot be dismissed by back or by an outside touch.
            QuestionDialog mQuestionDialog = new QuestionDialog(act, task_status, task_status, false, "变更洽商");
            mQuestionDialog.setCancelable(false);
            mQuestionDialog.setCanceledOnTouchOutside(false);
            mQuestionDialog.show();
            mQuestionDialog.setOnMyClickListener(new QuestionDialog.OnMyClickListener() {
                @Override
                public void onMyClick(String info, String category,boolean one_page) {
                    // Both parts are joined with a comma: info "A" and category "B" give "A,B";
                    // one part alone is used as is; both empty clear the filter.
                    if (!info.equals("") && !category.equals("")) {
                        task_status = info + "," + category;
                    } else if (!info.equals("")) {
                        task_status = info;
                    } else if (!category.equals("")) {
                        task_status = category;
                    } else{
                        task_status = "";
                    }

                    // The filter label and icon switch to their active look whenever any status is
                    // set.
                    if(task_status.equals("")){
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.c555555));
                        mImageFilter.setImageResource(R.mipmap.filter_image_off);
                    }else {
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.blue_3171F2));
                        mImageFilter.setImageResource(R.mipmap.filter_image_on);
                    }
                    postProjectChangeLists();
                }
            });
            // The window is set to a transparent background, screen width and full height after
            // show().
            Window window = mQuestionDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);

            WindowManager.LayoutParams params = mQuestionDialog.getWindow().getAttributes();
            params.width = getWindowManager().getDefaultDisplay().getWidth();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        });
    }

    private void finishRefresh() {
        // The state check keeps finishRefresh from being called when the request came from create,
        // search, filter or an item result rather than a pull.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull repeats the permission check, which reloads the list and updates the create
        // button's visibility.
        postUserAuth();
    }
}
