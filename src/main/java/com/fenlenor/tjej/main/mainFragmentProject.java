/*
 * Shows a paged project list with two header tabs, a status filter popup, keyword search and a
 * follow/unfollow toggle on each project. On start, initData selects the "特别关注" status, builds the
 * tab and filter lists and asks for user authorisation. Only when that succeeds does initProList
 * fetch the first page. parsingProList then adds the items and writes the per-status counts from
 * total_list into both tab lists. The fields page, mProListNewStatus and mProListNewSearch hold
 * the query, and every tab, filter, search, refresh and returning activity changes them before
 * reloading. Load-more adds pages to mDataS, and resetting page to 1 makes the next response
 * replace the list.
 */
package com.fenlenor.tjej.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.main.project.ScreeningPopView;
import com.fenlenor.tjej.main.project.TabItemData;
import com.fenlenor.tjej.main.project.adapter.ProjectTabAdapter;
import com.fenlenor.tjej.main.project.adapter.multiple_project_Adapter;
import com.fenlenor.tjej.main.project.projectItem;
import com.fenlenor.tjej.utils.KvDataUtil;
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

public class mainFragmentProject extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {
    private View v;
    private multiple_project_Adapter mAdapter;
    private SmartRefreshLayout mSmartRefresh;
    /**
     * registerWorkTableResult is used when a project detail page is opened.
     * registerStartWorkResult is handed to the list adapter, which launches its own screens with
     * it.
     */
    private ActivityResultLauncher<Intent> registerWorkTableResult, registerStartWorkResult;
    private ActivityResultLauncher<Intent> registerSearchResult;
    private ScreeningPopView mPopView;
    private LinearLayout mLinearNodata;
    private Dialog mDialog;

    /*传参*/
    private int page = 1;
    /**
     * Sent as the page size, and also the threshold for load-more: a page shorter than this turns
     * load-more off.
     */
    private final int page_size = 10;
    /**
     * A status of "全部项目" sends no status field, and an empty search sends no keyword.
     */
    private String mProListNewStatus = "", mProListNewSearch = "";
    private RecyclerView mRecyclerTab;
    private TextView mTvSearch;
    /**
     * mTabData has two entries. Entry 0 mirrors the selected filter status and entry 1 is all
     * projects. mScreeningData holds the statuses offered in the filter popup.
     */
    private ArrayList<TabItemData> mTabData, mScreeningData;
    private ProjectTabAdapter mAdapterTab;
    private RecyclerView mRecycler;
    /**
     * Holds the items of every page loaded so far. It is cleared only when a page-1 response is
     * parsed.
     */
    private ArrayList<projectItem> mDataS = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*项目详情返回后刷新列表*/
        registerWorkTableResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Removes the project id that onItemClick stored, then reloads from page 1 whatever
            // the result code.
            KvDataUtil.remove_project_id();
            page = 1;
            initProList();
        });
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                // A RESULT_OK return is expected to carry the search text under "content". It
                // becomes the keyword, and the list restarts at page 1.
                String content = intent.getStringExtra("content");
                mProListNewSearch = content;
                page = 1;
                mTvSearch.setText(content);
                initProList();
            }
        });
        registerStartWorkResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Reloads with the current page value, without resetting it.
                initProList();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_project, null);
        return v;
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
        mLinearNodata = v.findViewById(R.id.main_fragment_project_nodata);
        mRecyclerTab = v.findViewById(R.id.main_fragment_project_recycler_tab);
        mTvSearch = v.findViewById(R.id.main_fragment_project_search);
        mSmartRefresh = v.findViewById(R.id.main_fragment_project_smartRefresh);
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        // Scrolling to the bottom triggers onLoadMore automatically, and pulling down triggers
        // onRefresh.
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTab.setLayoutManager(manager);
        mAdapterTab = new ProjectTabAdapter(getActivity());
        mAdapterTab.upDataList(null);
        mRecyclerTab.setAdapter(mAdapterTab);
        mRecycler = v.findViewById(R.id.main_fragment_project_recyclerview);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new multiple_project_Adapter(getActivity(), registerStartWorkResult);
        // The list starts empty until the first response is parsed.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Matches the pre-selected first entries of both tab lists built next.
        mProListNewStatus = "特别关注";
        initArrayData();
        // The project list is requested only after the authorisation call succeeds.
        postUserAuth();
    }

    private void initArrayData() {
        //tab数据
        mTabData = new ArrayList<>();
        // The first entries of both lists start selected and show the same status. Each entry's
        // content string is later matched against a status in total_list to find its count.
        mTabData.add(new TabItemData(true, "特别关注", "", "特别关注"));
        mTabData.add(new TabItemData(false, "全部项目", "", "全部项目"));
        mScreeningData = new ArrayList<>();
        mScreeningData.add(new TabItemData(true, "特别关注", "", "特别关注"));
        mScreeningData.add(new TabItemData(false, "待进场", "", "待进场"));
        mScreeningData.add(new TabItemData(false, "施工中", "", "施工中"));
        mScreeningData.add(new TabItemData(false, "已竣工", "", "已竣工"));
    }

    private void initProList() {
        // The blocking loading dialog is shown only for page 1. Load-more uses the refresh
        // layout's footer instead.
        if (page == 1) {
            mDialog = LoadingUtil.createLoadingDialog(act, "加载中");
        }
        Map<String, String> map = new HashMap<>();
        if (!mProListNewStatus.equals("全部项目")) {
            map.put("status", mProListNewStatus);
        }
        if (!mProListNewSearch.equals("")) {
            map.put("keyword", mProListNewSearch);
        }
        // Page number and page size are sent as strings, and the optional filters go in map.
        ApiManager.getInstance().create(ApiService.class).postProjectList(page + "", page_size + "", map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String msg) {
                DealWithUi();
                parsingProList(msg);
            }

            @Override
            public void onError(int code, String errMsg, String msg) {
                DealWithUi();
                // A failed load-more moves page back so the next attempt asks for the same page
                // again. For example, page 3 fails, page becomes 2, and the next onLoadMore asks
                // for 3 again.
                if (page > 1) {
                    page--;
                }
                // The empty-state view depends only on what is already loaded, so an error on a
                // later page leaves the loaded rows visible.
                mLinearNodata.setVisibility(mDataS.size() == 0 ? View.VISIBLE : View.GONE);
            }

            private void DealWithUi() {
                finishRefresh();
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    private void parsingProList(String msg) {
        // A page-1 response replaces the list, and any later page is added to the end.
        if (page == 1) {
            mDataS.clear();
        }
        // Stays null if parsing fails before total_list is read, and getObjString then reports "0"
        // for every count.
        JSONArray total_list = null;
        try {
            JSONObject data = new JSONObject(msg).getJSONObject("data");
            total_list = data.getJSONArray("total_list");
            JSONArray items = data.getJSONArray("items");
            /*上拉加载控制*/
            mSmartRefresh.setEnableLoadMore(!(items.length() < page_size));
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.getJSONObject(i);
                String concern = Utils_Json.getStrVal(object, "concern");
                projectItem item = new projectItem(object, concern);
                mDataS.add(item);
            }
        } catch (JSONException e) {
        }
        // Writes each filter status's count. The selected one is also copied into tab 0, so tab 0
        // shows the count of the status now chosen.
        for (int i = 0; i < mScreeningData.size(); i++) {
            String text = getObjString(total_list, mScreeningData.get(i).getContent());
            mScreeningData.get(i).setNumber(text);
            TabItemData tabItemData = mScreeningData.get(i);
            if (tabItemData.isSelect()) {
                mTabData.get(0).setNumber(tabItemData.getNumber());
            }
        }
        // Tab 1's count always comes from the "全部项目" entry of total_list.
        mTabData.get(1).setNumber(getObjString(total_list, "全部项目"));
        mAdapterTab.upDataList(mTabData);
        mAdapter.updataList(mDataS);
        mLinearNodata.setVisibility(mDataS.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new multiple_project_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(String mId) {
                // Stored so other screens can read the current project. It is removed again when
                // the detail page returns.
                KvDataUtil.put_project_id(mId);
                Postcard postcard = ARouter.getInstance().build("/saas/project/detail").withString("id", mId);
                registerWorkTableResult.launch(Util.resultIntent(act, postcard));
            }

            @Override
            public void onFavorClick(String mId, String mIsFavor) {
                // mIsFavor is passed to the server unchanged. ProjectConcern also uses it to
                // adjust the followed count.
                ProjectConcern(mId, mIsFavor);
            }

            @Override
            public void onRefreshClick() {
                page = 1;
                initProList();
            }
        });
        mAdapterTab.setOnItemClickListener(new ProjectTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TabItemData data) {
                // The tab's value becomes the status filter, so selecting "全部项目" drops the status
                // field from the request.
                mProListNewStatus = data.getValue();
                page = 1;
                initProList();
            }

            @Override
            public void onItemShowScreening(int position) {
                showScreening(getActivity(), mRecyclerTab, mScreeningData);
            }
        });

        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with the current text already filled in. The result comes back
                // through registerSearchResult.
                Postcard postcard = ARouter.getInstance().build("/saas/project/search").withString("encodeKey", "ProjectItem").withString("hint", "请输入项目名称").withString("content", mTvSearch.getText().toString().trim());
                registerSearchResult.launch(Util.resultIntent(act, postcard));
            }
        });
    }

    private void ProjectConcern(String mId, String isFavor) {
        ApiManager.getInstance().create(ApiService.class).postProjectConcern(mId, isFavor).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String msg) {
                ToastUtils.show("操作成功");
                // Adjusts the followed count locally instead of fetching it again: "0" subtracts
                // one and any other value adds one. For example, "5" with isFavor "0" becomes "4".
                TabItemData tabItemData = mScreeningData.get(0);
                int i = Util.convertInt(tabItemData.getNumber());
                if (isFavor.equals("0")) {
                    i -= 1;
                } else {
                    i += 1;
                }
                mScreeningData.get(0).setNumber(i + "");
                // Tab 0 is refreshed only while the followed status is the one selected in the
                // filter.
                if (tabItemData.isSelect()) {
                    mTabData.get(0).setNumber(i + "");
                    mAdapterTab.upDataList(mTabData);
                }
            }

            @Override
            public void onError(int code, String errMsg, String msg) {

            }
        });
    }

    private void showScreening(Context context, View view, ArrayList<TabItemData> list) {
        mPopView = new ScreeningPopView(context, view, list) {
            @Override
            public void onItemClickListener(int position, TabItemData data) {
                // Marks only the chosen position as selected, so exactly one filter entry is
                // selected after a pick.
                for (int i = 0; i < mainFragmentProject.this.mScreeningData.size(); i++) {
                    TabItemData tabItemData = mainFragmentProject.this.mScreeningData.get(i);
                    tabItemData.setSelect(i == position);
                }
                // Tab 0 is replaced by the same object held in mScreeningData, so later count
                // updates to that entry also show on the tab.
                mTabData.set(0, data);
                mAdapterTab.upDataList(mTabData);
                page = 1;
                mProListNewStatus = data.getValue();
                initProList();
            }
        };
        mPopView.show();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is raised before the request, and onError lowers it again if the request fails.
        page++;
        initProList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh runs authorisation again before reloading page 1.
        page = 1;
        postUserAuth();
    }

    //请求用户权限，成功后加载项目列表
    private void postUserAuth() {
        UserAuthUtils utils = new UserAuthUtils();
        utils.postUserAuth("0", act);
        utils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long v) {
                //请求项目数据
                initProList();
            }

            @Override
            public void onError(int code, String msg) {
                finishRefresh();
                ToastUtils.show(msg);
            }
        });
    }

    //处理加载
    private void finishRefresh() {
        // Ends whichever gesture is in progress. In any other state nothing happens, for example
        // when the reload came from a tab click.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            //结束刷新
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            //结束加载
            mSmartRefresh.finishLoadMore();
        }
    }

    /**
     * Returns the "counts" of the first entry whose "status" equals key. It returns "0" when the
     * array is null, nothing matches or parsing fails.
     */
    private String getObjString(JSONArray total_list, String key) {
        if (total_list == null) {
            return "0";
        }
        try {
            for (int i = 0; i < total_list.length(); i++) {
                JSONObject jsonObject = total_list.getJSONObject(i);
                String status = Utils_Json.getStrVal(jsonObject, "status");
                if (status.equals(key)) {
                    return Utils_Json.getStrVal(jsonObject, "counts");
                }
            }
        } catch (JSONException ignored) {

        }

        return "0";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 10040 reloads the list from page 1.
        if (requestCode == PROJECT_COMMEN) {
            page = 1;
            initProList();
        }
    }

    private final int PROJECT_COMMEN = 10040;
}
