/*
 * Shows a paged, searchable list of disclosure records for one project, with each item kept as the
 * raw text of its JSON object. On launch, the views are wired up, project_id and the title are
 * read from the intent, and a permission lookup runs; its success callback sets the edit and
 * comment flags and starts the first page load. Pull-to-refresh, a new search keyword and
 * returning from the new or detail screen each reset page to 1 and clear mDatas before calling
 * onDiscloseList, so the list is replaced. Load-more only increments page, so results are
 * appended. mDatas is the one buffer shared by every request and handed to the adapter after each
 * response.
 */
package com.fenlenor.tjej.project.disclose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fenlenor.tjej.project.disclose.adapter.DiscloseListAdapter;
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
 * 交底----列表
 */
public class DiscloseListActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {
    private LinearLayout lin_disclose_list,lin_disclose_list_nodata,lin_disclose_list_seach;
    private RelativeLayout rela_disclose_list_back;
    private TextView mTvTitle,tx_disclose_list_seach;//头部
    private SmartRefreshLayout swip_disclose_list;//下拉刷新
    private RecyclerView recycle_disclose_list;//数据渲染
    private LinearLayoutManager mLin;
    private Button but_disclose_list;
    /**
     * Each element is the string form of one item's JSON object, accumulated across pages and
     * cleared before any reload.
     */
    private ArrayList<String> mDatas;
    //用户权限
    private long userAuthSecond = 0;
    private String project_id;
    /**
     * Both stay false until the permission callback succeeds, and are passed to the detail screen
     * when an item is opened.
     */
    private boolean Auth,commentAuth;
    private DiscloseListAdapter mAdapter;
    /**
     * page is 1-based and is sent with perpage on every request, so page 3 asks for items 21 to
     * 30.
     */
    private int page = 1;
    private int perpage = 10;
    /**
     * Sent as-is, empty by default, and also passed to the search screen so it opens prefilled
     * with the current keyword.
     */
    private String keyword = "";
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * The same request code is used for both the new-record and detail navigations, and
     * onActivityResult reloads the list for it.
     */
    private final int DISCLOSE_NEW = 10031;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclose_list);
        initView();
        initData();
        initViewOperate();

        //用于接收搜索回调
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only an OK result replaces the keyword; cancelling the search leaves the current
            // list and keyword untouched.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                keyword = intent.getStringExtra("content");
                tx_disclose_list_seach.setText(keyword);

                // Resetting before the fetch makes the search results replace the old rows instead
                // of being appended to them.
                page = 1;
                mDatas.clear();
                onDiscloseList();
            }
        });
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.act_disclose_list_title);
        rela_disclose_list_back = findViewById(R.id.rela_disclose_list_back);

        lin_disclose_list_seach = findViewById(R.id.lin_disclose_list_seach);
        tx_disclose_list_seach = findViewById(R.id.tx_disclose_list_seach);

        swip_disclose_list = findViewById(R.id.swip_disclose_list);
        recycle_disclose_list = findViewById(R.id.recycle_disclose_list);
        lin_disclose_list_nodata = findViewById(R.id.lin_disclose_list_nodata);
        lin_disclose_list = findViewById(R.id.lin_disclose_list);
        but_disclose_list = findViewById(R.id.but_disclose_list);

        swip_disclose_list.setOnRefreshLoadMoreListener(this);
        // With auto load-more on, reaching the bottom of the list triggers onLoadMore, which
        // requests the next page.
        swip_disclose_list.setEnableAutoLoadMore(true);
        swip_disclose_list.setEnableRefresh(true);
        swip_disclose_list.setEnableLoadMore(true);

        mLin = new LinearLayoutManager(this);
        recycle_disclose_list.setLayoutManager(mLin);
        recycle_disclose_list.setNestedScrollingEnabled(false);
        mAdapter = new DiscloseListAdapter(this);
        // The adapter starts with no list; the real one is supplied after the first successful
        // response.
        mAdapter.updataList(null);
        recycle_disclose_list.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        String title = intent.getStringExtra("name");
        mTvTitle.setText(title);
        mDatas = new ArrayList<>();
        // The list is not fetched here; onDiscloseList runs only from the permission success
        // callback, so a permission error shows a toast and leaves the list empty.
        onAuthory("218");// 交底
    }

    @Override
    public void initViewOperate() {
        rela_disclose_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索关键词
        lin_disclose_list_seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives a key, a hint and the current keyword, and its result
                // comes back through resultLauncher.
                Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                        .withString("encodeKey","DiscloseItem")
                        .withString("hint","搜索")
                        .withString("content",keyword);
                resultLauncher.launch(Util.resultIntent(act,postcard));
            }
        });

        //添加交底记录
        but_disclose_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigating with a request code makes onActivityResult fire when the new-record
                // screen returns, which reloads from page 1.
                ARouter.getInstance().build("/saas/project/disclose/new")
                        .withString("project_id",project_id)
                        .withString("type","new")
                        .withString("head","新建交底记录")
                        .navigation(DiscloseListActivity.this,DISCLOSE_NEW);
            }
        });

        //跳转详情
        mAdapter.setOnItemClickListener(new DiscloseListAdapter.OnItemClickListener() {
            // The clicked item's id is converted to a string for the route, and the current Auth
            // and commentAuth values travel with it.
            @Override
            public void onItemClick(int bid, int id) {
                // 跳转交底详情
                ARouter.getInstance().build("/saas/project/disclose/detail")
                        .withString("project_id",project_id)
                        .withString("id", String.valueOf(id))
                        .withBoolean("Auth", Auth)
                        .withBoolean("commentAuth", commentAuth)
                        .navigation(DiscloseListActivity.this,DISCLOSE_NEW);

            }
        });
    }

    //权限判断
    private void onAuthory(String mpac_id) {
        UserAuthUtils mUserAuthUtils = new UserAuthUtils();
        mUserAuthUtils.postUserAuth(mpac_id, act);
        mUserAuthUtils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long second) {
                // The returned value is stored so that both permission checks below test against
                // the same number.
                userAuthSecond = second;
                // 编辑
                if (UserAuthUtils.CheckAuth("219", userAuthSecond)) {
                    // lin_disclose_list is shown only when the edit check passes and hidden
                    // otherwise.
                    Auth = true;
                    lin_disclose_list.setVisibility(View.VISIBLE);
                } else {
                    Auth = false;
                    lin_disclose_list.setVisibility(View.GONE);
                }
                //评论
                commentAuth = UserAuthUtils.CheckAuth("263", userAuthSecond);
                // The first page request is made only here, after both flags are set, so the
                // detail screen never receives flags that were not computed.
                onDiscloseList();
            }
            @Override
            public void onError(int Code, String Msg) {
                ToastUtils.show(Msg);
            }
        });
    }

    //获取交底列表数据
    private void onDiscloseList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("keyword", keyword);
        map.put("page", page);
        map.put("perpage", perpage);
        ApiManager.getInstance().create(ApiService.class)
                .post_Disclose_List(map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String result) {
                        try {
                            // A response missing data or items throws JSONException, so nothing is
                            // added to the list.
                            JSONObject object = new JSONObject(result);
                            JSONObject data = object.getJSONObject("data");
                            JSONArray items = data.getJSONArray("items");
                            data.getString("today");

                            for (int i = 0; i < items.length(); i++) {
                                mDatas.add(items.get(i).toString());
                            }
                            // The adapter receives the same mDatas instance after every page, now
                            // holding all pages loaded so far.
                            mAdapter.updataList(mDatas);
                        } catch (JSONException e) {
                        }
                        // The empty view follows the accumulated list, so an empty later page
                        // keeps the earlier rows visible.
                        if (mDatas == null || mDatas.size() == 0) {
                            lin_disclose_list_nodata.setVisibility(View.VISIBLE);
                        } else {
                            lin_disclose_list_nodata.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int Code, String Msg, String result) {
                        ToastUtils.show(Msg);
                        // Rolling back lets the next load-more retry the failed page: if page 3
                        // fails, page returns to 2 and the next scroll asks for 3 again. Page 1 is
                        // never decremented.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    //上拉加载 下拉刷新
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Only the page number advances; mDatas is not cleared, so the new items are appended
        // after the existing ones.
        page++;
        onDiscloseList();
        // The indicator is stopped right after the request is queued, not when the response
        // arrives.
        finishRefresh();

    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clearing before the fetch means the list shows only the fresh first page once the
        // response lands.
        page = 1;
        mDatas.clear();
        onDiscloseList();
        finishRefresh();
    }

    private void finishRefresh() {
        // The layout's current state decides which finish call is made, so the same helper serves
        // both refresh and load-more.
        if (swip_disclose_list.getState() == RefreshState.Refreshing) {
            swip_disclose_list.finishRefresh();
        } else if (swip_disclose_list.getState() == RefreshState.Loading) {
            swip_disclose_list.finishLoadMore();
        }
    }
    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request triggers a reload, so even backing out of the detail
        // screen refreshes the list from page 1.
        if (requestCode == DISCLOSE_NEW) {
            //新增交底记录后 回调刷新数据
            page = 1;
            mDatas.clear();
            onDiscloseList();
        }
    }
}
