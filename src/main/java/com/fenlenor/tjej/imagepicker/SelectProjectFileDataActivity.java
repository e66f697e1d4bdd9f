/*
 * Lets the user browse a project's material folders and tick files, keeping the ticks in one
 * static map that every open instance and the search screen read and write. Each folder or crumb
 * tap sets mFolder_id and mShow_type and calls postProjectMaterialList, which rebuilds the crumb
 * row and the item list in this same screen. The count line and the confirm button follow the
 * map's size through refreshCount, which runs after every tick and on return from search.
 * Confirming runs finishAll, which ends every registered instance with RESULT_OK.
 */
package com.fenlenor.tjej.imagepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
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
import com.fenlenor.tjej.project.project_file_data.adapter.ProjectFileDataNavigationAdapter;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 选择项目资料
 * Walks the current project's folders and lets the user tick files. The ticks live in the static
 * map, keyed by file_url plus id, so the search screen shares them; confirming closes every open
 * instance with RESULT_OK and the picker reads the map.
 */
public class SelectProjectFileDataActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    // Insertion order is the order the files are returned in.
    public static Map<String, FileBean> selectProjectFileMap = new LinkedHashMap<>();
    /**
     * Every live instance, added in onCreate and removed in onDestroy, so finishAll can end each
     * one and not only the visible screen.
     */
    private static final ArrayList<SelectProjectFileDataActivity> mInstances = new ArrayList<>();

    private TextView mTvTitle, mTvSearch, mTvSelectedNumber;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecyclerNavigation, mRecycler;
    private Button mButton;
    private ProjectFileDataNavigationAdapter mAdapterNavigation;
    private SelectProjectFileDataItemAdapter mAdapter;
    private ActivityResultLauncher<Intent> resultLauncher;

    private ArrayList<ProjectFileDataNavigationAdapter.DataNavigationBean> mItemsNavigation = new ArrayList<>();
    private ArrayList<SelectProjectFileDataItemAdapter.FileDataItem> mItems = new ArrayList<>();

    private String project_id;
    /**
     * Folder "0" with mode "1" is the starting root view; a folder tap sets the mode to "0" or
     * "2", and only the root crumb at position 0 brings "1" back. Both values go unchanged into
     * each list request.
     */
    private String mFolder_id = "0", mShow_type = "1";

    /**
     * Closes every open selection screen, each with RESULT_OK, so the picker takes the selection.
     */
    public static void finishAll() {
        // Loops over a copy, since the list can change while instances are being finished.
        for (SelectProjectFileDataActivity activity : new ArrayList<>(mInstances)) {
            // The result must be set before finish for it to reach the screen that started this
            // one.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project_file_data);
        // Added before any request runs, so finishAll can reach an instance as soon as it exists.
        mInstances.add(this);

        initView();
        initData();
        // initViewOperate only stores a click listener that reads resultLauncher at tap time, so
        // assigning the launcher afterwards is fine; registration must still happen here in
        // onCreate, before the activity is started.
        initViewOperate();
        // The search screen changes the shared map; on RESULT_OK the ticks and the count are
        // redrawn.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                mAdapter.notifyDataSetChanged();
                refreshCount();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the static list from holding destroyed activities that finishAll would otherwise
        // try to finish again.
        mInstances.remove(this);
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_select_project_file_data_finish));
        mTvTitle = findViewById(R.id.activity_select_project_file_data_title);
        mTvSearch = findViewById(R.id.activity_select_project_file_data_search);
        mRecyclerNavigation = findViewById(R.id.activity_select_project_file_data_navigation);
        mSmartRefresh = findViewById(R.id.activity_select_project_file_data_smartRefresh);
        mRecycler = findViewById(R.id.activity_select_project_file_data_recycler);
        mTvSelectedNumber = findViewById(R.id.activity_select_project_file_data_number);
        mButton = findViewById(R.id.activity_select_project_file_data_button);

        // A pull-down calls onRefresh(RefreshLayout) below, which reloads the folder being shown.
        mSmartRefresh.setOnRefreshListener(this);

        LinearLayoutManager mNavigationLayoutManager = new LinearLayoutManager(act);
        mNavigationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerNavigation.setLayoutManager(mNavigationLayoutManager);
        mAdapterNavigation = new ProjectFileDataNavigationAdapter(act);
        mAdapterNavigation.upDataList(null);
        mRecyclerNavigation.setAdapter(mAdapterNavigation);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectProjectFileDataItemAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // The project is the one the work table or message stored, as for the search screen.
        project_id = KvDataUtil.get_project_id();
        mTvTitle.setText("项目资料");
        // Run here so ticks already in the static map are counted at once; this screen never
        // clears the map.
        refreshCount();
        postProjectMaterialList();
    }

    private void postProjectMaterialList() {
        // One loading dialog per request, closed in both callbacks; a pull-down refresh shows it
        // as well as the refresh header.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postProjectMaterialList(project_id, mFolder_id, mShow_type, new HashMap<>())
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // Both lists are cleared before parsing so each answer replaces the
                        // previous folder's content instead of appending to it.
                        mItemsNavigation.clear();
                        mItems.clear();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response).getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        JSONArray navigationData = Utils_Json.getJSONArrayVal(json, "navigation");
                        // An entry that cannot be read as an object is skipped on its own; the
                        // remaining entries still load.
                        for (int i = 0; i < navigationData.length(); i++) {
                            try {
                                JSONObject obj = navigationData.getJSONObject(i);
                                mItemsNavigation.add(new ProjectFileDataNavigationAdapter.DataNavigationBean(
                                        Utils_Json.getStrVal(obj, "name"), Utils_Json.getStrVal(obj, "id")));
                            } catch (JSONException e) {
                            }
                        }
                        // Folders are listed ahead of files.
                        JSONArray folderData = Utils_Json.getJSONArrayVal(json, "folder_list");
                        for (int i = 0; i < folderData.length(); i++) {
                            try {
                                // The first argument labels the row as a folder ("文件夹") or a file
                                // ("文件"); the item adapter gets both kinds in one list, each with
                                // its raw JSON object.
                                mItems.add(new SelectProjectFileDataItemAdapter.FileDataItem("文件夹", folderData.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }
                        JSONArray itemsData = Utils_Json.getJSONArrayVal(json, "items");
                        for (int i = 0; i < itemsData.length(); i++) {
                            try {
                                mItems.add(new SelectProjectFileDataItemAdapter.FileDataItem("文件", itemsData.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }
                        // Adapters are updated only after both lists are complete, so the crumb
                        // row and the items always describe the same folder.
                        mAdapterNavigation.upDataList(mItemsNavigation);
                        mAdapter.upDataList(mItems);
                        finishRefresh();
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String data) {
                        ToastUtils.show(msg);
                        finishRefresh();
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    @Override
    public void initViewOperate() {
        mTvSearch.setOnClickListener(v -> {
            Postcard postcard = ARouter.getInstance().build("/saas/project/person/management/add/search")
                    .withString("encodeKey", "SelectProjectFileData")
                    .withString("hint", "搜索")
                    .withString("content", "");
            // Started for a result so the search screen's RESULT_OK reaches the redraw registered
            // in onCreate.
            resultLauncher.launch(Util.resultIntent(act, postcard));
        });

        // Ends this and every other registered instance, not only this one.
        mButton.setOnClickListener(v -> finishAll());

        mAdapterNavigation.setOnItemClickListener(new ProjectFileDataNavigationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String id) {
                // As on the project file screen, only the root crumb resets the view mode.
                if (id.equals("0") && pos == 0)
                    mShow_type = "1";
                // The folder id always follows the tapped crumb. Example: in mode "2" a middle
                // crumb keeps mode "2", while crumb 0 with id "0" goes back to "1".
                mFolder_id = id;
                postProjectMaterialList();
            }
        });

        mAdapter.setOnItemClickListener(new SelectProjectFileDataItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClickFolder(int position, String id, String projectId) {
                // Folders of project "0" are enterprise templates, browsed in mode "2".
                mShow_type = projectId.equals("0") ? "2" : "0";
                // Example: projectId "0" gives mode "2", projectId "37" gives mode "0"; the list
                // then reloads in place.
                mFolder_id = id;
                postProjectMaterialList();
            }

            @Override
            public void onRefresh(int position) {
                // Called back by the item adapter; the count is rebuilt from the shared map, so it
                // reflects whatever the adapter changed there.
                refreshCount();
            }
        });
    }

    private void refreshCount() {
        int size = selectProjectFileMap.size();
        // Example: three ticked files give "已选：3个文件" and an enabled button on the on background;
        // zero gives the off background and a disabled button, so finishAll cannot run with
        // nothing picked.
        mTvSelectedNumber.setText("已选：" + size + "个文件");
        mButton.setBackgroundResource(size != 0 ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButton.setEnabled(size != 0);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads the folder being shown, with mFolder_id and mShow_type unchanged.
        postProjectMaterialList();
    }

    private void finishRefresh() {
        // Checks the state so a load started by a tap, not by pulling, leaves the refresh header
        // alone.
        if (mSmartRefresh.getState() == RefreshState.Refreshing)
            mSmartRefresh.finishRefresh();
    }
}
