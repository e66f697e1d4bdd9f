/*
 * Browses a project's material folders and files, shown as one list under a horizontal navigation
 * row, and lets a permitted user create folders or upload picked files. On start it reads the
 * project id from the intent, fetches the user's permission value, then loads the listing for the
 * current folder. Later actions (navigation tap, folder tap, search result, new folder, upload,
 * pull-to-refresh) adjust mFolder_id and mShow_type as needed and reload through the same list
 * request. Uploads run in two stages: files go to OSS storage once credentials arrive, then the
 * returned file list is posted as JSON to register it in the current folder, which triggers a
 * reload.
 */
package com.fenlenor.tjej.project.project_file_data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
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
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.project.project_file_data.adapter.ProjectFileDataItemAdapter;
import com.fenlenor.tjej.project.project_file_data.adapter.ProjectFileDataNavigationAdapter;
import com.fenlenor.tjej.project.project_file_data.dialog.addSelectionDialog;
import com.fenlenor.tjej.project.project_file_data.dialog.renameDialog;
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

public class ProjectFileDataActivity  extends BaseActivity implements BaseInterface, OnRefreshListener {
    private TextView mTvTitle, mTvSearch;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecyclerNavigation, mRecycler;
    private Button mButton;
    private ProjectFileDataNavigationAdapter mAdapterNavigation;
    private ProjectFileDataItemAdapter mAdapter;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Built at field initialisation with the activity itself; it receives picked files only
     * because onActivityResult forwards to it, and it reports them through the listener set in
     * initViewOperate.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this, false);
    private Dialog mDialogUpload;
    /**
     * Cleared before the picker opens, then replaced by the picker's result list; UploadFiles
     * reads it later, when the OSS client callback fires.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();

    private ArrayList<ProjectFileDataNavigationAdapter.DataNavigationBean> mItemsNavigation = new ArrayList<>();
    private ArrayList<ProjectFileDataItemAdapter.FileDataItem> mItems = new ArrayList<>();

    private String project_id;
    /**
     * The keyword is added to the list request only when non-empty; mFolder_id and mShow_type
     * together select which listing the server returns.
     */
    private String keyword = "",mFolder_id = "",mShow_type = "";

    /**
     * Starts at 0 and is replaced only when the permission request succeeds; it is passed to the
     * item adapter and the search screen, and checked with code "201" to show the add button.
     */
    private long authVal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_file_data);

        initView();
        initData();
        initViewOperate();
        // Registered in onCreate, as AndroidX requires before the activity starts; a RESULT_OK
        // return from the search screen reloads the current listing.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                postProjectMaterialList();
            }
        });
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_project_file_data_finish);
        finishAct(finish);
        mTvTitle = findViewById(R.id.activity_project_file_data_title);
        mTvSearch = findViewById(R.id.activity_project_file_data_search);
        mRecyclerNavigation = findViewById(R.id.activity_project_file_data_recycler_navigation);
        mSmartRefresh = findViewById(R.id.activity_project_file_data_smartRefresh);
        mRecycler = findViewById(R.id.activity_project_file_data_recycler);
        mButton = findViewById(R.id.activity_project_file_data_button);

        mSmartRefresh.setOnRefreshListener(this);

        LinearLayoutManager mNavigationLayoutManager = new LinearLayoutManager(act);
        mNavigationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerNavigation.setLayoutManager(mNavigationLayoutManager);
        mAdapterNavigation = new ProjectFileDataNavigationAdapter(act);
        // Both adapters start with null lists so the views attach before any data arrives.
        mAdapterNavigation.upDataList(null);
        mRecyclerNavigation.setAdapter(mAdapterNavigation);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ProjectFileDataItemAdapter(act);
        // Until the first response, the item adapter holds an empty project id and authVal 0;
        // postProjectMaterialList passes the real values.
        mAdapter.upDataList(null, "", authVal);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Two launch forms are accepted: a "params" JSON string carrying project_id, or separate
        // project_id and name extras. With params the title keeps its default, and a parse failure
        // leaves project_id null.
        String mParams = getIntent().getStringExtra("params");
        String name = "项目资料";
        if (mParams == null) {
            project_id = getIntent().getStringExtra("project_id");
            name = getIntent().getStringExtra("name");
        } else {
            try {
                JSONObject json = new JSONObject(mParams);
                project_id = Utils_Json.getStrVal(json, "project_id");
            } catch (JSONException e) {
            }
        }
        mTvTitle.setText(name);
        // Begins at root folder "0" with show type "1", the same pair the navigation listener
        // restores when the first entry with id "0" is tapped.
        mFolder_id = "0";
        mShow_type = "1";

        postUserAuth();
    }

    private void postUserAuth() {
        // With MyApplication.messageTag set, the permission request is skipped and authVal keeps
        // its current value, 0 on first load.
        if (MyApplication.messageTag)
            postProjectMaterialList();
        else {
            UserAuthUtils utils = new UserAuthUtils();
            // Success stores the permission value and loads the list; an error only shows a toast
            // and stops the refresh indicator, so no listing is loaded.
            utils.postUserAuth("200", act);
            utils.setOnListener(new UserAuthUtils.OnListener() {
                @Override
                public void onSuccessful(long authVals) {
                    authVal = authVals;
                    postProjectMaterialList();
                }

                @Override
                public void onError(int code, String error) {
                    ToastUtils.show(error);
                    finishRefresh();
                }
            });
        }
    }

    private void postProjectMaterialList() {
        // One loading dialog per request, closed in both the success and the error callbacks.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        Map<String, String> map = new HashMap<>();
        if (!keyword.equals(""))
            map.put("keyword", keyword);

        ApiManager.getInstance().create(ApiService.class)
                .postProjectMaterialList(project_id, mFolder_id, mShow_type, map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // Both lists are cleared first so each response replaces the previous
                        // content instead of appending to it.
                        mItemsNavigation.clear();
                        mItems.clear();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            json = json.getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        // Each navigation element becomes a name/id bean; a malformed element is
                        // skipped on its own without stopping the loop.
                        JSONArray navigationData = Utils_Json.getJSONArrayVal(json, "navigation");
                        for (int i = 0; i < navigationData.length(); i++) {
                            try {
                                String id = Utils_Json.getStrVal(navigationData.getJSONObject(i), "id");
                                String name = Utils_Json.getStrVal(navigationData.getJSONObject(i), "name");
                                mItemsNavigation.add(new ProjectFileDataNavigationAdapter.DataNavigationBean(name, id));
                            } catch (JSONException e) {
                            }
                        }
                        // Folders are added before files, so in the single list every folder
                        // appears above every file; each entry is tagged with a type string that
                        // the adapter receives.
                        JSONArray folderData = Utils_Json.getJSONArrayVal(json, "folder_list");
                        for (int i = 0; i < folderData.length(); i++) {
                            try {
                                mItems.add(new ProjectFileDataItemAdapter.FileDataItem("文件夹", folderData.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }
                        JSONArray itemsData = Utils_Json.getJSONArrayVal(json, "items");
                        for (int i = 0; i < itemsData.length(); i++) {
                            try {
                                mItems.add(new ProjectFileDataItemAdapter.FileDataItem("文件", itemsData.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }
                        // The adapters receive the same list instances the activity owns and
                        // clears on the next load.
                        mAdapterNavigation.upDataList(mItemsNavigation);
                        mAdapter.upDataList(mItems, project_id, authVal);

                        finishRefresh();
                        LoadingUtil.closeDialog(mDialog);

                        // Show type "2" hides the add button whatever the permissions; any other
                        // type shows it only when CheckAuth grants code "201" for authVal.
                        if (mShow_type.equals("2"))
                            mButton.setVisibility(View.GONE);
                        else
                            mButton.setVisibility(UserAuthUtils.CheckAuth("201", authVal) ? View.VISIBLE : View.GONE);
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
            // The search screen is opened through ARouter; Util.resultIntent converts the postcard
            // into an Intent so it can go through resultLauncher and report back.
            Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                    .withString("encodeKey", "ProjectFileData")
                    .withString("hint", "搜索")
                    .withString("content", "")
                    .withLong("authVal", authVal);
            Intent intent = Util.resultIntent(act, postcard);
            resultLauncher.launch(intent);
        });

        mButton.setOnClickListener(v -> {
            // The dialog cannot be cancelled by back or outside taps, so the user must pick an
            // option; the chosen label string selects the action.
            addSelectionDialog addSelect = new addSelectionDialog(act);
            addSelect.setCancelable(false);
            addSelect.setCanceledOnTouchOutside(false);
            addSelect.show();
            Util.setDialogWindow(act, addSelect, 0.8);
            addSelect.setOnDismissClickListener(new addSelectionDialog.OnDismissClickListener() {
                @Override
                public void onDismissClick(String content) {
                    if (content.equals("新建文件夹")) {
                        // The rename dialog gets the current folder and project ids, so the new
                        // folder is created inside the folder being viewed; its dismiss callback
                        // reloads the listing.
                        renameDialog mRenameDialog = new renameDialog(act, "新建文件夹", mFolder_id, project_id);
                        mRenameDialog.setCancelable(false);
                        mRenameDialog.setCanceledOnTouchOutside(false);
                        mRenameDialog.show();
                        Util.setDialogWindow(act, mRenameDialog, 0.8);
                        mRenameDialog.setOnDismissClickListener(new renameDialog.OnDismissClickListener() {
                            @Override
                            public void onDismissClick(String content) {
                                postProjectMaterialList();
                            }
                        });
                    } else if (content.equals("上传图频")) {
                        // Clears the previous selection before the bottom picker opens for a new
                        // one.
                        mFiles.clear();
                        mFilePicker.initBottom(mFiles, "图频文件");
                    }
                }
            });
        });

        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> files) {
                // Replaces mFiles with the picker's list before UploadFiles reads it.
                mFiles = files;
                UploadFiles();
            }
        });

        mAdapterNavigation.setOnItemClickListener(new ProjectFileDataNavigationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String id) {
                // Only the first entry with id "0" resets show type to "1"; any other entry
                // changes the folder but keeps the current show type.
                if (id.equals("0") && pos == 0)
                    mShow_type = "1";
                mFolder_id = id;
                postProjectMaterialList();
            }
        });

        mAdapter.setOnItemClickListener(new ProjectFileDataItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClickFolder(int pos, String id, String type) {
                // Folder type "0" switches to show type "2", which hides the add button; any other
                // type uses "0". For example, opening a type "0" folder hides the button after the
                // reload.
                if (type.equals("0"))
                    mShow_type = "2";
                else
                    mShow_type = "0";
                mFolder_id = id;
                postProjectMaterialList();
            }

            @Override
            public void onRefresh(int pos) {
                postProjectMaterialList();
            }
        });
    }

    /**
     * Callbacks are set on both helpers before getOSSAccredit runs, because the credential
     * callback starts the upload immediately. The upload dialog stays open until registration
     * succeeds or either stage fails.
     */
    private void UploadFiles() {
        mDialogUpload = LoadingUtil.createLoadingDialog(act, "上传中...");
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> files, int num) {
                // The list returned by the upload helper is serialised with Gson and sent as one
                // JSON string in the registration request.
                Gson mGson = new Gson();
                postProjectMaterialInsertMaterial(mGson.toJson(files));
            }

            @Override
            public void onFailure() {
                // A storage failure only closes the dialog; no message is shown and nothing is
                // registered.
                LoadingUtil.closeDialog(mDialogUpload);
            }

            @Override
            public void onProgressNumber() {
            }
        });

        OSSClientUtil ossClientUtil = new OSSClientUtil(act);
        ossClientUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient ossClient, String bucket) {
                // Uploads the picked files with the client and bucket from the credential request,
                // under the "material/" prefix.
                mUploadFiles.uploadFiles(ossClient, mFiles, -1, bucket, "material/");
            }
        });
        // Only fetches credentials; the upload itself starts in the callback above.
        ossClientUtil.getOSSAccredit();
    }

    /**
     * Registers the uploaded files in the project under mFolder_id as read when this request is
     * made.
     */
    private void postProjectMaterialInsertMaterial(String files) {
        ApiManager.getInstance().create(ApiService.class)
                .postProjectMaterialInsertMaterial(project_id, mFolder_id, files)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        ToastUtils.show("上传成功");
                        LoadingUtil.closeDialog(mDialogUpload);
                        // Closes the upload dialog, then reloads so the new files appear in the
                        // list.
                        postProjectMaterialList();
                    }

                    @Override
                    public void onError(int code, String msg, String data) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialogUpload);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the picker would never receive its results and no upload would
        // start.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh fetches permissions again before reloading the list, unless messageTag
        // makes postUserAuth load directly.
        postUserAuth();
    }

    private void finishRefresh() {
        // Only ends an active pull-to-refresh, so calls made after loads the user did not start by
        // pulling do nothing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing)
            mSmartRefresh.finishRefresh();
    }
}
