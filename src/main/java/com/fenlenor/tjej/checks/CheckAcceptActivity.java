/*
 * Shows one project's acceptance records, taken from the intent's project_id, as a paged
 * pull-to-refresh list with keyword search and status filters. onCreate binds the views and reads
 * the intent, then starts a permission check; its success callback sets Auth and makes the first
 * onAcceptList call. Search results, filter choices, pull-to-refresh and returns from the new or
 * detail screens all set page to 1, clear mDatas and reload. Load-more appends the next page
 * instead. The shared fields page, keyword, type, djtype, mDatas and listGeneration carry state
 * between these paths and the network callbacks.
 */
package com.fenlenor.tjej.checks;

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
import com.fenlenor.tjej.checks.adapter.CheckAcceptAdapter;
import com.fenlenor.tjej.qestion.QuestionDialog;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CheckAcceptActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {

    /**
     * 验收管理列表界面
     */

    private QuestionDialog questionDialog;
    private LinearLayoutManager mLin;
    private CheckAcceptAdapter mAdapter;
    /**
     * Request code used for both the new-record and detail screens; onActivityResult reloads the
     * list for it.
     */
    private final int CHECK_NEW = 10021;
    /**
     * Set only by the permission callback from check "215"; it controls the new-record button and
     * is passed to the detail screen.
     */
    private boolean Auth;
    /**
     * One-based page number sent with each list request; onError steps it back after a failed
     * load-more.
     */
    private int page = 1;
    private int perpage = 10;
    /**
     * Counter raised on every page-1 request; a response whose captured value no longer matches is
     * dropped, so a stale reply cannot append to a list that was cleared meanwhile.
     */
    private int listGeneration = 0;
    /**
     * Permission value returned by UserAuthUtils and checked with CheckAuth; it is 0 until the
     * callback runs.
     */
    private long userAuthSecond = 0;
    /**
     * Empty strings mean no filter; onAcceptList leaves the matching parameter out of the request.
     */
    private String keyword = "";
    private String type = "";
    private String djtype = "";
    private Boolean overdue_status = false;
    private String project_id;
    /**
     * Rows from every page loaded so far, each kept as its item's JSON text; it is cleared before
     * any page-1 reload.
     */
    private ArrayList<String> mDatas;
    private ActivityResultLauncher<Intent> resultLauncher;

    TextView mTvTitle;
    RelativeLayout rela_check_accept_back;
    LinearLayout lin_check_accept_screen;
    TextView tx_check_accept_screen;
    ImageView ima_check_accept_screen;
    LinearLayout lin_check_accept_seach;
    TextView tx_check_accept_seach;
    SmartRefreshLayout swip_check_accept;//刷新控件
    RecyclerView recycle_check_accept;
    LinearLayout lin_check_accept_nodata;
    LinearLayout lin_check_accept;
    Button but_check_accept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_accept);
        initView();
        initData();
        initViewOperate();
        // Registered in onCreate because a launcher must exist before the activity starts. The
        // search screen returns its text as "content", which becomes the new keyword and restarts
        // the list from page 1.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String content = data.getStringExtra("content");
                keyword = content;
                tx_check_accept_seach.setText(content);
                page = 1;
                mDatas.clear();
                onAcceptList();
            }
        });
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.act_check_accept_title);
        rela_check_accept_back = findViewById(R.id.rela_check_accept_back);
        lin_check_accept_screen = findViewById(R.id.lin_check_accept_screen);
        tx_check_accept_screen = findViewById(R.id.tx_check_accept_screen);
        ima_check_accept_screen = findViewById(R.id.ima_check_accept_screen);
        lin_check_accept_seach = findViewById(R.id.lin_check_accept_seach);
        tx_check_accept_seach = findViewById(R.id.tx_check_accept_seach);
        swip_check_accept = findViewById(R.id.swip_check_accept);
        recycle_check_accept = findViewById(R.id.recycle_check_accept);
        lin_check_accept_nodata = findViewById(R.id.lin_check_accept_nodata);
        lin_check_accept = findViewById(R.id.lin_check_accept);
        but_check_accept = findViewById(R.id.but_check_accept);
        swip_check_accept.setOnRefreshLoadMoreListener(this);
        swip_check_accept.setEnableAutoLoadMore(true);
        swip_check_accept.setEnableRefresh(true);
        swip_check_accept.setEnableLoadMore(true);
        mLin = new LinearLayoutManager(this);
        recycle_check_accept.setLayoutManager(mLin);
        recycle_check_accept.setHasFixedSize(true);
        recycle_check_accept.setNestedScrollingEnabled(false);
        mAdapter = new CheckAcceptAdapter(this);
        // The adapter starts with no data, so the list is empty until the first response arrives.
        mAdapter.updataList(null);
        recycle_check_accept.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        String name = intent.getStringExtra("name");
        mTvTitle.setText(name);
        mDatas = new ArrayList<>();
        //权限
        onAuthory("214");
    }

    @Override
    public void initViewOperate() {
        rela_check_accept_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckAcceptActivity.this.finish();
            }
        });
        //搜索
        lin_check_accept_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                        .withString("encodeKey", "CheckAcceptItem")
                        .withString("hint", "搜索")
                        .withString("content", keyword);
                // The current keyword is passed so the search screen opens prefilled; its result
                // comes back through resultLauncher.
                resultLauncher.launch(Util.resultIntent(act, postcard));
            }
        });
        lin_check_accept_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionDialog = new QuestionDialog(CheckAcceptActivity.this, type, djtype, overdue_status, "验收管理");
                questionDialog.setCancelable(false);
                questionDialog.setCanceledOnTouchOutside(false);
                questionDialog.show();
                questionDialog.setOnMyClickListener(new QuestionDialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String type, String djtype, boolean overdue) {
                        CheckAcceptActivity.this.type = type;
                        CheckAcceptActivity.this.djtype = djtype;
                        CheckAcceptActivity.this.overdue_status = overdue;
                        // Only type and the overdue flag decide the highlight. With type "" and
                        // overdue false the label turns grey even if djtype is set; any other case
                        // turns it blue.
                        if (CheckAcceptActivity.this.type.equals("") && !overdue_status) {
                            tx_check_accept_screen.setTextColor(Color.parseColor("#666666"));
                            ima_check_accept_screen.setBackgroundResource(R.mipmap.message_scr_no);
                        } else {
                            tx_check_accept_screen.setTextColor(Color.parseColor("#3171F1"));
                            ima_check_accept_screen.setBackgroundResource(R.mipmap.message_scr_yes);
                        }
                        page = 1;
                        mDatas.clear();
                        onAcceptList();
                    }
                });
                // Makes the dialog background transparent and sizes it to the full display width
                // and full height; this runs after show() so the window already exists.
                Window dialogWindow = questionDialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(R.color.transparent);
                WindowManager.LayoutParams lp = questionDialog.getWindow().getAttributes();
                lp.width = getWindowManager().getDefaultDisplay().getWidth();
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
        });
        but_check_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened for a result with CHECK_NEW, so returning from the form reloads page 1.
                ARouter.getInstance().build("/saas/project/checkaccept/new")
                        .withString("project_id", project_id)
                        .navigation(CheckAcceptActivity.this, CHECK_NEW, null);
            }
        });
        mAdapter.setOnItemClickListener(new CheckAcceptAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String status, int id) {
                // Records still waiting to be submitted go back to the creation form, prefilled
                // through onApproveDetails. All other statuses open the read-only detail screen
                // with the Auth flag.
                if (status.equals("待提交")) {
                    onApproveDetails(String.valueOf(id));
                }else{
                    ARouter.getInstance().build("/saas/project/checkaccept/detail")
                            .withString("project_id", project_id)
                            .withString("inspect_id", String.valueOf(id))
                            .withBoolean("Auth", Auth)
                            .navigation(CheckAcceptActivity.this, CHECK_NEW, null);
                }
            }
        });
    }

    /**
     * Posts permission check id and, on success, derives Auth from check "215". On error it only
     * shows the message, so the list is never loaded.
     */
    private void onAuthory(String id) {
        UserAuthUtils utils = new UserAuthUtils();
        utils.postUserAuth(id, act);
        utils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long second) {
                userAuthSecond = second;
                if (UserAuthUtils.CheckAuth("215", userAuthSecond)) {
                    Auth = true;
                    lin_check_accept.setVisibility(View.VISIBLE);
                } else {
                    Auth = false;
                    lin_check_accept.setVisibility(View.GONE);
                }
                onAcceptList();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Builds the request from the current page and filters, then appends the response's items to
     * mDatas. type and djtype are joined with a comma: type "1" with djtype "3" sends task_status
     * "1,3", and djtype alone sends "3".
     */
    private void onAcceptList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("page", page);
        // The page size is sent as the text "10".
        map.put("perpage", "10");
        if (!keyword.equals("")) {
            map.put("keyword", keyword);
        }
        String stutas = "";
        if (!type.equals("")) {
            stutas = type;
        }
        if (!djtype.equals("")) {
            if (stutas.equals("")) {
                stutas = djtype;
            } else {
                stutas = stutas + "," + djtype;
            }
        }
        if (!stutas.equals("")) {
            map.put("task_status", stutas);
        }
        // Only page-1 requests start a new generation. Load-more requests share the generation of
        // the last reset, so their replies are kept unless another reset happens first.
        if (page == 1) {
            listGeneration++;
        }
        final int generation = listGeneration;
        ApiManager.getInstance().create(ApiService.class).post_Inspect_List(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                if (generation != listGeneration) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONArray items = jsonObject1.getJSONArray("items");
                    // If the data object has no "today" field, this throws before the loop, so
                    // none of that response's items are added.
                    jsonObject1.getString("today");
                    for (int i = 0; i < items.length(); i++) {
                        mDatas.add(items.get(i).toString());
                    }
                    // The adapter is handed the list even when it is empty; the empty-state view
                    // below covers that case.
                    mAdapter.updataList(mDatas);
                } catch (JSONException e) {

                }
                // Runs whether or not parsing succeeded, so the empty-state view always matches
                // the current contents of mDatas.
                if (mDatas != null && mDatas.size() != 0) {
                    lin_check_accept_nodata.setVisibility(View.GONE);
                } else {
                    lin_check_accept_nodata.setVisibility(View.VISIBLE);
                }
                finishRefresh();
            }
            @Override
            public void onError(int code, String msg, String data) {
                ToastUtils.show(msg);
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again; a failed page 3 leaves page at 2.
                if (page > 1) {
                    page--;
                }
                finishRefresh();
            }
        });
    }

    /**
     * Fetches one record and opens the creation form prefilled with its files, title, description,
     * approver name and approver list.
     */
    private void onApproveDetails(String inspect_id) {
        ApiManager.getInstance().create(ApiService.class).post_Inspect(inspect_id, project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                String files = "";
                String title = "";
                String description = "";
                String approve_name = "";
                List<SelectPerson> mlist = new ArrayList<>();
                try {
                    JSONObject Jobject = new JSONObject(data);
                    JSONObject objetc = Jobject.getJSONObject("data");
                    // Fields are read in order; the first missing one stops reading, later values
                    // keep their empty defaults, and the form still opens with what was read.
                    try {
                        files = objetc.getJSONArray("files").toString();
                        title = objetc.getString("title");
                        description = objetc.getString("description");
                        approve_name = objetc.getString("approve_name");
                        JSONArray jsonArray = objetc.getJSONArray("approves");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each approver element is re-parsed from its text, then turned
                                // into a SelectPerson from its user id and nickname.
                                JSONObject itemObjetc = new JSONObject(jsonArray.get(i).toString());
                                SelectPerson itempeo = new SelectPerson(itemObjetc.getInt("enterprise_user_id"), itemObjetc.getString("nickname"));
                                mlist.add(itempeo);
                            }
                        }
                    } catch (JSONException e) {

                    }
                    // "again" carries the files array as JSON text, and "type" "list" marks that
                    // the form was opened from this list. If the body or its "data" object cannot
                    // be parsed, the outer catch skips navigation entirely.
                    ARouter.getInstance().build("/saas/project/checkaccept/new")
                            .withString("again", files)
                            .withString("inspect_id", inspect_id)
                            .withString("project_id", project_id)
                            .withString("title", title)
                            .withString("description", description)
                            .withString("approve_name", approve_name)
                            .withSerializable("user", (Serializable) mlist)
                            .withString("type", "list")
                            .navigation(CheckAcceptActivity.this, CHECK_NEW, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s, String s1) {

            }
        });
    }

    /**
     * Advances the page and appends. The indicator is stopped when the response arrives.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The list is not cleared here, so the next page's items are appended after the rows
        // already in mDatas.
        page = page + 1;
        onAcceptList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clearing before the request, together with the generation bump in onAcceptList, means a
        // load-more reply still in flight is discarded rather than appended.
        page = 1;
        mDatas.clear();
        onAcceptList();
    }

    /**
     * Stops whichever indicator is running. Reloads started by search, filter or a returning
     * screen show no indicator, so nothing happens then.
     */
    private void finishRefresh() {
        if (swip_check_accept.getState() == RefreshState.Refreshing) {
            swip_check_accept.finishRefresh();//结束刷新
        } else if (swip_check_accept.getState() == RefreshState.Loading) {
            swip_check_accept.finishLoadMore();//结束加载更多
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 whatever the result code, so both saving and backing out of the form
        // or detail screen refresh the list.
        if (requestCode == CHECK_NEW) {
            page = 1;
            mDatas.clear();
            onAcceptList();
        }
    }

}
