/*
 * Shows a project's problem reports as a paged list that can be refreshed, extended by load-more,
 * filtered and searched, and lets the user add, open, copy, delete or withdraw a report. onCreate
 * binds views, reads the intent and starts a permission check. The first list request is sent only
 * when that check succeeds. Every load goes through onQusetList, which appends server items to
 * mDatas and hands the whole list to the adapter. Each caller that wants a fresh list first sets
 * page to 1 and clears mDatas. listGeneration makes responses that belong to a replaced list be
 * ignored.
 */
package com.fenlenor.tjej.qestion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.qestion.adapter.QuestionAdapter;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Describe:问题提报 列表页
 */
public class QuestionListActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {
    /**
     * View references, all bound once in initView and used by the listeners set up in
     * initViewOperate.
     */
    TextView mTvTitle;
    RelativeLayout rela_question_back;
    LinearLayout lin_question_screen;
    TextView tx_question_screen;
    TextView tx_message_seach;
    ImageView ima_question_screen;
    LinearLayout lin_question_seach;
    SmartRefreshLayout swip_question;
    RecyclerView recycle_question;
    LinearLayout lin_questions_nodata;
    Button but_questions;
    /**
     * Built anew on each tap of the filter area, so it always opens with the current filter
     * values.
     */
    private QuestionDialog questionDialog;

    /**
     * 1-based page sent to the server; onLoadMore raises it, onError lowers it again when above 1,
     * and every full reload sets it back to 1.
     */
    private int page = 1;
    /**
     * Raised each time page 1 is requested; a response whose captured value differs is dropped, so
     * rows from a replaced list are never appended to the freshly cleared mDatas. Example: page 2
     * is in flight under generation 2, the user refreshes (generation 3), and the late page 2
     * reply is ignored.
     */
    private int listGeneration = 0;
    private int perpage = 10;
    private QuestionAdapter mAdapter;
    private LinearLayoutManager mLin;
    /**
     * Each list item kept as its raw JSON text; grows across pages and is the full list given to
     * the adapter on every response.
     */
    private ArrayList<String> mDatas;
    /**
     * Request code for the new, detail and copy screens; whatever they return, onActivityResult
     * reloads the list from page 1.
     */
    private final int QUEST_NEW = 10011;
    private final int QUEST_SEACH = 10020;
    private String project_id;
    /**
     * Filter values chosen in QuestionDialog; an empty string or false means that filter is off,
     * and onQusetList joins the active ones into one task_status value.
     */
    private String type = "";     //问题类型
    private String djtype = "";   //单据类型
    private Boolean overdue_status = false;  //是否逾期

    /**
     * Value returned by the auth request, later tested by UserAuthUtils.CheckAuth.
     */
    private long userAuthSecond = 0;
    /**
     * Result of the "158" check; it decides whether the add button shows and is passed to the
     * adapter with every list update.
     */
    private boolean Auth;
    /**
     * JSON text of problem_files from the most recent detail fetch, forwarded to the new-report
     * screen as "again".
     */
    private String again;
    /**
     * Current search text; while it is "" no keyword parameter is sent.
     */
    private String keyword = "";

    /**
     * Receives the search screen's result.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * initView must run before initData, which writes the title into mTvTitle, and before
     * initViewOperate, which sets listeners on the adapter created in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question);

        initView();
        initData();
        initViewOperate();

        // The launcher is registered in onCreate, before the activity starts. On RESULT_OK it
        // stores the returned keyword, shows it in the search label and reloads from page 1 with it.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                //过滤后的搜索关键字存下来下次搜索时作为默认值
                keyword = result.getData().getStringExtra("content");
                tx_message_seach.setText(keyword);
                page = 1;
                // onQusetList only appends, so the old rows are removed before page 1 is loaded.
                mDatas.clear();
                onQusetList();
            }
        });
    }

    /**
     * Looks up all views, connects the refresh layout to this activity's onRefresh and onLoadMore,
     * and gives the RecyclerView an adapter before any data exists.
     */
    @Override
    public void initView() {
        rela_question_back = (RelativeLayout) findViewById(R.id.rela_question_back);
        lin_question_screen =  findViewById(R.id.lin_question_screen);
        tx_question_screen = (TextView) findViewById(R.id.tx_question_screen);
        tx_message_seach = (TextView) findViewById(R.id.tx_message_seach);
        ima_question_screen = (ImageView) findViewById(R.id.ima_question_screen);
        lin_question_seach =  findViewById(R.id.lin_question_seach);
        swip_question = findViewById(R.id.swip_question);
        swip_question.setOnRefreshLoadMoreListener(this);//刷新监听
        swip_question.setEnableAutoLoadMore(true);//自动加载更多
        swip_question.setEnableRefresh(true);
        swip_question.setEnableLoadMore(true);
        recycle_question = findViewById(R.id.recycle_question);
        lin_questions_nodata = (LinearLayout) findViewById(R.id.lin_questions_nodata);
        but_questions = (Button) findViewById(R.id.but_questions);
        mTvTitle = (TextView) findViewById(R.id.act_question_title);

        mLin = new LinearLayoutManager(this);
        recycle_question.setLayoutManager(mLin);
        recycle_question.setHasFixedSize(true);
        recycle_question.setNestedScrollingEnabled(false);
        mAdapter = new QuestionAdapter(QuestionListActivity.this);
        // Seeds the adapter with no rows, no permission and no date until the first response
        // arrives.
        mAdapter.updataList(null, false, null);
        recycle_question.setAdapter(mAdapter);
    }

    /**
     * project_id from the intent scopes every list request and every new report; the permission
     * check started here triggers the first load.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        mTvTitle.setText(intent.getStringExtra("name"));
        mDatas = new ArrayList<>();

        // If this check fails only a toast is shown and no list request is sent.
        onAuthory("157");

    }

    /**
     * The parameter shadows the type filter field. On success the returned value is stored, the
     * "158" check sets Auth and the add button, and only then is the list loaded.
     */
    private void onAuthory(String type) {
        UserAuthUtils utils = new UserAuthUtils();
        utils.postUserAuth(type, act);
        utils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long second) {
                userAuthSecond = second;
                if (UserAuthUtils.CheckAuth("158",userAuthSecond)) {
                    Auth = true;
                    but_questions.setVisibility(View.VISIBLE);
                } else {
                    Auth = false;
                    but_questions.setVisibility(View.GONE);
                }
                onQusetList();
            }

            @Override
            public void onError(int code, String error) {
                ToastUtils.show(error);

            }
        });
    }

    /**
     * Builds the request from page, keyword and the filters. task_status joins the active filters
     * with commas in a fixed order: problem type, document type, then the overdue label. Example:
     * type "A", djtype "", overdue on gives "A,已逾期"; nothing set leaves task_status out.
     */
    private void onQusetList() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("project_id", project_id);
        hashMap.put("page", page);
        hashMap.put("perpage", "10");

        if (!keyword.equals("")) {
            hashMap.put("keyword", keyword);
        }

        String type_value = "";
        if (!type.equals("")) {
            type_value = type;
        }
        if (!djtype.equals("")) {
            if (type_value.equals("")) {
                type_value = djtype;
            } else {
                type_value = type_value + "," + djtype;
            }
        }
        if (overdue_status) {
            if (type_value.equals("")) {
                type_value = "已逾期";
            } else {
                type_value = type_value + "," + "已逾期";
            }
        }
        if (!type_value.equals("")) {
            hashMap.put("task_status", type_value);
        }

        // Only a page 1 request opens a new generation, so later pages of the same list share its
        // number and are accepted.
        if (page == 1) {
            listGeneration++;
        }
        final int generation = listGeneration;
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_List(hashMap)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // A stale reply returns before finishRefresh; the newer request's reply
                        // stops the indicator.
                        if (generation != listGeneration) {
                            return;
                        }
                        try {
                            // Expects data.items as an array and data.today as a string; if either
                            // is missing the catch skips the adapter update, but the no-data view
                            // is still toggled.
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            JSONArray array = data.getJSONArray("items");
                            String today =  data.getString("today");
                            // New page items go after the existing ones, giving page order on
                            // screen.
                            for (int i = 0; i < array.length(); i++) {
                                mDatas.add(array.get(i).toString());
                            }

                            // The adapter is updated on every response, so an empty result also
                            // clears the previous rows alongside the no-data view.
                            mAdapter.updataList(mDatas, Auth, today);
                        } catch (JSONException e) {

                        }
                        // The empty view depends on the whole accumulated list, so an empty page 3
                        // still leaves pages 1 and 2 visible.
                        if (mDatas == null || mDatas.size() == 0) {
                            lin_questions_nodata.setVisibility(View.VISIBLE);
                        } else {
                            lin_questions_nodata.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onError(int code, String msg, String response) {
                        // Undoes onLoadMore's increment so the next load-more asks for the same
                        // page again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        finishRefresh();
                    }
                });
    }


    /**
     * Wires the back button, search, filter dialog, add button and item clicks; every path that
     * changes the query resets to page 1 and reloads.
     */
    @Override
    public void initViewOperate() {
        rela_question_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lin_question_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen prefilled with the current keyword; its answer arrives
                // at resultLauncher.
                Postcard build = ARouter.getInstance().build("/saas/project/search")
                        .withString("encodeKey", "QuestItem")
                        .withString("hint", "请输入问题名称/单据编号")
                        .withString("content", keyword);
                resultLauncher.launch(Util.resultIntent(act, build));
            }
        });

        // Opens the tapped report's detail screen; returning from it reloads the list through
        // QUEST_NEW.
        mAdapter.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int problem_id) {
                ARouter.getInstance()
                        .build("/saas/project/questlist/details")
                        .withString("problem_id", String.valueOf(problem_id))
                        .navigation(QuestionListActivity.this, QUEST_NEW);
            }
        });

        lin_question_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current filters are passed in so the dialog shows them preselected.
                questionDialog = new QuestionDialog(QuestionListActivity.this, type, djtype, overdue_status, "问题提报");     //问题类型     //单据类型
                questionDialog.setCancelable(false);
                questionDialog.setCanceledOnTouchOutside(false);
                questionDialog.show();

                //交互事件
                questionDialog.setOnMyClickListener(new QuestionDialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String mType, String mDjType, boolean mOverdue_status) {
                        type = mType;
                        djtype = mDjType;
                        overdue_status = mOverdue_status;
                        // Only the problem type and overdue flag switch the label to the
                        // highlighted colour; a document-type-only filter keeps the grey style.
                        if (type.equals("") && overdue_status == false) {
                            tx_question_screen.setTextColor(Color.parseColor("#666666"));
                            ima_question_screen.setBackgroundResource(R.mipmap.message_scr_no);
                        } else {
                            tx_question_screen.setTextColor(Color.parseColor("#3171F1"));
                            ima_question_screen.setBackgroundResource(R.mipmap.message_scr_yes);
                        }

                        page = 1;
                        mDatas.clear();
                        onQusetList();
                    }
                });

                // Window settings are applied after show(): transparent background, full display
                // width and full height.
                Window dialogWindow = questionDialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(R.color.transparent);
                WindowManager.LayoutParams params = questionDialog.getWindow().getAttributes();
                params.width = getWindowManager().getDefaultDisplay().getWidth();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(params);
            }
        });

        // Visible only when Auth is true; the new-report screen gets project_id and returns
        // through QUEST_NEW.
        but_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/saas/project/questlist/new")
                        .withString("project_id", project_id)
                        .navigation(QuestionListActivity.this, QUEST_NEW);
            }
        });

        // Sets the same item behaviour as above on the adapter.
        mAdapter.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int problem_id) {
                ARouter.getInstance()
                        .build("/saas/project/questlist/details")
                        .withString("problem_id", String.valueOf(problem_id))
                        .navigation(QuestionListActivity.this, QUEST_NEW);
            }
        });

    }

    //复制该问题提报
    public void CopyQuest(int problem_id,boolean isAgain) {
        // Loads the report's details and opens the new-report screen prefilled; isAgain also
        // passes the original problem_id.
        getProblem(String.valueOf(problem_id), isAgain);
    }

    //删除
    public void Delete(int problem_id) {
        // Asks for confirmation first; the delete call runs only from the confirm button, and
        // cancel has no listener.
        new DialogUtil(act).builder()
                .setGone()
                .setTitle("是否删除当前问题提报？")
                .setCancelable(false)
                .setNegativeButton("确定删除", R.color.blue_3171F2, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDelete(String.valueOf(problem_id));
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                .show();
    }

    //撤回
    public void WithDraw(int problem_id) {
        // Same confirmation pattern as Delete, calling the withdraw endpoint on confirm.
        new DialogUtil(act).builder()
                .setGone()
                .setTitle("是否撤回？撤回后无法恢复")
                .setCancelable(false)
                .setNegativeButton("确定撤回", R.color.blue_3171F2, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWithDraw(String.valueOf(problem_id));
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                .show();
    }

    /**
     * Fetches a report's details and opens the new-report screen as type "detail", prefilled with
     * title, description, project_id and the file list.
     */
    private void getProblem(String problem_id, boolean isAgain) {
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_Detail(problem_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject dataJSON = object.getJSONObject("data");

                            String title = "";
                            String description = "";
                            // Any missing field jumps past the rest of this block. Title and
                            // description then stay "" or keep what was read before the failure.
                            // The again field is shared by the whole activity, so it is reset
                            // before each read.
                            again = null;
                            // Fields are read in order, so a missing title also leaves description
                            // and again unset, while a missing problem_files keeps title and
                            // description.
                            try {
                                title = dataJSON.getString("title");
                                description = dataJSON.getString("description");
                                JSONArray images = dataJSON.getJSONArray("problem_files");
                                again = images.toString();


                            } catch (JSONException e) {

                            }

                            // The two branches differ only in the problem_id extra, sent when
                            // isAgain is true.
                            if (isAgain) {
                                ARouter.getInstance()
                                        .build("/saas/project/questlist/new")
                                        .withString("again", again)
                                        .withString("type", "detail")
                                        .withString("title", title)
                                        .withString("description", description)
                                        .withString("project_id", project_id)
                                        .withString("problem_id", problem_id)
                                        .navigation(QuestionListActivity.this, QUEST_NEW);


                            } else {
                                ARouter.getInstance()
                                        .build("/saas/project/questlist/new")
                                        .withString("again", again)
                                        .withString("type", "detail")
                                        .withString("title", title)
                                        .withString("description", description)
                                        .withString("project_id", project_id)
                                        .navigation(QuestionListActivity.this, QUEST_NEW);
                            }


                        } catch (JSONException e) {
                        }

                    }

                    // Errors are not shown here, and nothing is opened.
                    @Override
                    public void onError(int code, String msg, String response) {

                    }
                });
    }

    /**
     * On success the list is rebuilt from page 1 so the removed report disappears; on error
     * nothing changes.
     */
    private void onDelete(String problem_id) {
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_delete(problem_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        ToastUtils.show("问题提报删除成功");
                        page = 1;
                        mDatas.clear();
                        onQusetList();
                    }

                    @Override
                    public void onError(int code, String msg, String response) {

                    }
                });
    }

    /**
     * On success the list is reloaded from page 1 to show the report's new state; on error nothing
     * changes.
     */
    private void onWithDraw(String problem_id) {
        ApiManager.getInstance().create(ApiService.class)
                .post_getProblem_withdraw(problem_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        ToastUtils.show("问题提报撤回成功");
                        page = 1;
                        mDatas.clear();
                        onQusetList();
                    }

                    @Override
                    public void onError(int code, String msg, String response) {

                    }
                });
    }

    /**
     * Load more advances the page and appends to mDatas. finishRefresh runs when the response
     * arrives, so the indicator stays until then.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Rows are not cleared, so the next page is appended; onError takes this increment back if
        // the request fails.
        page++;
        onQusetList();
    }

    /**
     * Pull-to-refresh drops all rows and reloads page 1 under a new generation.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        mDatas.clear();
        onQusetList();
    }

    /**
     * Stops whichever indicator is running; in any other state the call does nothing, so it is
     * harmless after loads started by code.
     */
    private void finishRefresh() {
        if (swip_question.getState() == RefreshState.Refreshing) {
            swip_question.finishRefresh();
        } else if (swip_question.getState() == RefreshState.Loading) {
            swip_question.finishLoadMore();
        }
    }

    /**
     * QUEST_NEW reloads whatever the result code, including a cancelled screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //接收新增问题提报反馈
            case QUEST_NEW:
                page = 1;
                mDatas.clear();
                onQusetList();
                break;
            //接收搜索反馈
            case QUEST_SEACH:
                // This path reads the "keyword" extra, while the launcher reads "content"; both
                // then reset to page 1 and reload.
                keyword = data.getStringExtra("keyword");
                tx_message_seach.setText(keyword);
                page = 1;
                mDatas.clear();
                onQusetList();
                break;

        }
    }
}
