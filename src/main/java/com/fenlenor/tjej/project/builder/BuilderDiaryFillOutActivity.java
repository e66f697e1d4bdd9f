/*
 * Lets the user fill in a new construction log, or edit an existing one, for one project and date,
 * then submits it with its task progress, worker counts, remark and attachments. onCreate wires
 * the views, reads project_id and date, and asks for the log detail. A status of "0" loads default
 * tasks or the shutdown panel; any other status refills the form from saved data. On submit, a
 * confirmed shutdown posts at once; otherwise the form is checked, every attachment is uploaded to
 * OSS, and only after that is the report posted. mDataProgress, mDataPerson and mFiles are shared
 * by the adapters, the file picker, the upload callbacks and the report builder.
 */
package com.fenlenor.tjej.project.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
import com.fenlenor.tjej.main.backlog.BacklogJump;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.project.adapter.EditorImageFileGridAdapter;
import com.fenlenor.tjej.project.base.DragGridView;
import com.fenlenor.tjej.project.builder.adapter.BuilderDiaryFillOutPersonAdapter;
import com.fenlenor.tjej.project.builder.adapter.BuilderDiaryFillOutProgressAdapter;
import com.fenlenor.tjej.project.builder.adapter.ProgressItemBean;
import com.fenlenor.tjej.project.builder.bean.DefaultGantts;
import com.fenlenor.tjej.project.builder.dialog.progress_upload_dialog;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 施工日志-填写、编辑
 */
public class BuilderDiaryFillOutActivity extends BaseActivity implements BaseInterface {


    private ImageView mFinish;
    private TextView mTvTitle;

    private RecyclerView mRecyclerProgress;
    private LinearLayout mLinearProgressAdd;

    private RecyclerView mRecyclerPerson;
    private LinearLayout mLinearPersonAdd;

    private EditText mEditContent;
    private DragGridView dragGridView;

    private Button mButton;
    private LinearLayout mLinear;

    private LinearLayout mLinearShut;
    private TextView mTvShutContent;
    private ImageView mImageConfirmed;
    private ImageView mImageConstruction;
    private BuilderDiaryFillOutProgressAdapter mAdapterProgress;
    private BuilderDiaryFillOutPersonAdapter mAdapterPerson;
    private EditorImageFileGridAdapter mFileAdapter;

    private String project_id;
    private String date;
    private String project_name = "";

    /**
     * Task rows shown by mAdapterProgress, filled from the saved detail, the default tasks or the
     * task chooser; the picker and OSS upload callbacks address rows by their index in this list.
     */
    private ArrayList<ProgressItemBean> mDataProgress = new ArrayList<>();
    private ArrayList<BuilderDiaryFillOutPersonAdapter.PersonBean> mDataPerson = new ArrayList<>();
    /**
     * Built when the field is initialised, with this activity as host; its activity results reach
     * it through the forwarding in onActivityResult at the end of this class.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(BuilderDiaryFillOutActivity.this, false);
    /**
     * Work-content attachments; the picker result replaces this list object outright, so the
     * adapter must be given the new list each time.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();

    /**
     * Target of the next picker result: -1 means the work-content files in mFiles, any other value
     * is an index into mDataProgress. It is set just before the picker opens and read in onResult.
     */
    private int progressFilePosition = -1;
    /**
     * Shutdown choice: -1 means nothing chosen, 1 means shutdown confirmed, 0 means work goes on;
     * submit refuses -1 while the shutdown panel shows, and the report sends the flag only for 0
     * or 1.
     */
    private int is_shutdown = -1;

    private progress_upload_dialog mUploadDialog = null;
    /**
     * Counts finished upload batches; the report is posted when this reaches mDataProgress.size()
     * + 1.
     */
    private int successCount = 0;
    /**
     * Total number of files queued for upload, summed as each batch starts, and shown as the
     * denominator in the progress text.
     */
    private int uploadFilesNumberSum = 0;
    private int uploadFilesNumber = 0;

    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered before
     * the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_diary_fillout);
        initView();
        initData();
        initViewOperate();
        initResultLauncher();
    }

    private void initResultLauncher() {
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled or failed chooser result leaves the task list as it was.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        //获取返回值
                        String ahead = data.getStringExtra("ahead");
                        try {
                            JSONArray array = new JSONArray(ahead);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String gantt_id = Utils_Json.getStrVal(object, "gantt_id");
                                String full_name = Utils_Json.getStrVal(object, "full_name");
                                String plan_progress = Utils_Json.getStrVal(object, "plan_progress");
                                String real_progress = Utils_Json.getStrVal(object, "real_progress");
                                String min = Utils_Json.getStrVal(object, "min");
                                String max = Utils_Json.getStrVal(object, "max");

                                String plan_nature = Utils_Json.getStrVal(object, "plan_nature");
                                // The plan nature is kept only as a string flag: "WITHIN" becomes
                                // "false" and any other nature becomes "true".
                                // postDailyConstructionReport maps it back, so any nature other
                                // than WITHIN is sent as OUTSIDE.
                                String delete_allow = plan_nature.equals("WITHIN") ? "false" : "true";

                                // A newly picked task starts with an empty attachment list; the
                                // file picker fills it later through progressFilePosition.
                                ArrayList<FileBean> file = new ArrayList<>();
                                // Picked tasks are appended after the rows already there; the add
                                // button passed the existing ids as exclude_gantt_id when it
                                // opened the chooser.
                                mDataProgress.add(new ProgressItemBean(gantt_id, full_name, plan_progress, delete_allow, real_progress, min, max, file));
                            }
                        } catch (JSONException e) {
                        }
                        // The adapter is refreshed even if parsing stopped early, so any rows
                        // added before a JSONException still appear.
                        mAdapterProgress.upDataList(mDataProgress);
                    }
                });
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_builder_diary_fillout_finish);
        mTvTitle = findViewById(R.id.activity_builder_diary_fillout_title);

        mRecyclerProgress = findViewById(R.id.activity_builder_diary_fillout_progress);
        mLinearProgressAdd = findViewById(R.id.activity_builder_diary_fillout_progress_add);

        mRecyclerPerson = findViewById(R.id.activity_builder_diary_fillout_person);
        mLinearPersonAdd = findViewById(R.id.activity_builder_diary_fillout_person_add);

        mEditContent = findViewById(R.id.activity_builder_diary_fillout_content);
        dragGridView = findViewById(R.id.activity_builder_diary_fillout_gridview);
        mButton = findViewById(R.id.activity_builder_diary_fillout_button);
        mLinear = findViewById(R.id.activity_builder_diary_fillout_linear);

        mLinearShut = findViewById(R.id.activity_builder_diary_fillout_linear_shut);
        mTvShutContent = findViewById(R.id.activity_builder_diary_fillout_shut_content);
        mImageConfirmed = findViewById(R.id.activity_builder_diary_fillout_shut_confirmed);
        mImageConstruction = findViewById(R.id.activity_builder_diary_fillout_shut_construction);

        mRecyclerProgress.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                //禁止垂直滑动
                return false;
            }
        });

        mAdapterProgress = new BuilderDiaryFillOutProgressAdapter(act);
        // The adapter starts with no list; the real rows arrive once the detail or default-task
        // request returns.
        mAdapterProgress.upDataList(null);
        mRecyclerProgress.setAdapter(mAdapterProgress);

        mRecyclerPerson.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                //禁止垂直滑动
                return false;
            }
        });

        mAdapterPerson = new BuilderDiaryFillOutPersonAdapter(act);
        mAdapterPerson.upDataList(null);
        mRecyclerPerson.setAdapter(mAdapterPerson);

        dragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFileAdapter = new EditorImageFileGridAdapter(act);
        // The adapter holds this mFiles instance, and the detail response appends to it in place.
        // A picker result replaces mFiles, so the adapter is updated again there.
        mFileAdapter.upDataList(mFiles);
        dragGridView.setAdapter(mFileAdapter);
    }

    @Override
    public void initData() {
        // Two launch forms are accepted: one "params" extra holding a JSON object with date and
        // project_id, or separate "date" and "project_id" extras.
        String stringExtra = getIntent().getStringExtra("params");
        if (stringExtra == null) {
            date = getIntent().getStringExtra("date");
            project_id = getIntent().getStringExtra("project_id");
        } else {
            try {
                JSONObject object = new JSONObject(stringExtra);
                date = Utils_Json.getStrVal(object, "date");
                project_id = Utils_Json.getStrVal(object, "project_id");
            } catch (JSONException e) {
            }
        }

        // The detail request needs project_id and date, so it runs only after both have been read.
        postDailyConstructionReportDetail();
    }

    private void postDailyConstructionReportDetail() {
        // This loading dialog is handed to the default-task request on the new-log path, so
        // whichever request ends the flow is the one that closes it.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postDailyConstructionReportDetail(project_id, date).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String body) {
                // data is declared outside the try, so a missing "log_info" still leaves data set
                // and only project_name keeps its "" default.
                JSONObject data = null;
                try {
                    JSONObject object = new JSONObject(body);
                    data = object.getJSONObject("data");
                    JSONObject log_info = data.getJSONObject("log_info");
                    project_name = Utils_Json.getStrVal(log_info, "project_name");
                } catch (JSONException e) {
                }
                String status = Utils_Json.getStrVal(data, "status");
                String shut_reason = Utils_Json.getStrVal(data, "shut_reason");
                mTvShutContent.setText(shut_reason);

                //status  0 新建，非0 编辑
                if (status.equals("0")) {
                    // New log: with no shut reason, the default tasks are loaded and that request
                    // closes the dialog. With a shut reason, only the shutdown panel shows until
                    // the user picks an option.
                    if (shut_reason.equals("")) {
                        postDailyConstructionGetDefaultGantts(mDialog);
                    } else {
                        mLinear.setVisibility(View.GONE);
                        mLinearShut.setVisibility(View.VISIBLE);
                        LoadingUtil.closeDialog(mDialog);
                    }

                    // The title is set before returning on both new-log branches; the edit path
                    // sets its own title below.
                    mTvTitle.setText("填写" + date + "施工日志");
                    return;
                }

                mTvTitle.setText("编辑" + date + "施工日志");

                // Saved attachment URLs are relative, so each one is prefixed with the stored OSS
                // domain before it is shown.
                String oss_domain = KvDataUtil.GetOss_domain();

                JSONArray gantt_detail = Utils_Json.getJSONArrayVal(data, "gantt_detail");
                String worker_detail = Utils_Json.getStrVal(data, "worker_detail");
                JSONObject work_profile = null;
                try {
                    work_profile = data.getJSONObject("work_profile");
                } catch (JSONException e) {
                }
                JSONObject confirm_info = null;
                try {
                    confirm_info = data.getJSONObject("confirm_info");
                } catch (JSONException e) {
                }


                // The saved confirmation is restored: the text "确认停工" gives is_shutdown 1 and
                // hides the form, and any other result gives 0 and shows it. This matches what the
                // two radio images do when tapped.
                String result = Utils_Json.getStrVal(confirm_info, "result");
                if (shut_reason.equals("")) {
                    mLinear.setVisibility(View.VISIBLE);
                    mLinearShut.setVisibility(View.GONE);
                } else {
                    mLinearShut.setVisibility(View.VISIBLE);
                    if (result.equals("确认停工")) {
                        is_shutdown = 1;
                        mImageConfirmed.setImageResource(R.mipmap.select_on);
                        mImageConstruction.setImageResource(R.mipmap.select_off);
                        mLinear.setVisibility(View.GONE);
                    } else {
                        is_shutdown = 0;
                        mImageConfirmed.setImageResource(R.mipmap.select_off);
                        mImageConstruction.setImageResource(R.mipmap.select_on);
                        mLinear.setVisibility(View.VISIBLE);
                    }
                }

                // Each task is parsed in its own try, so one malformed entry is skipped without
                // losing the others.
                for (int i = 0; i < gantt_detail.length(); i++) {
                    try {
                        JSONObject object1 = gantt_detail.getJSONObject(i);
                        String gantt_id = Utils_Json.getStrVal(object1, "gantt_id");
                        String full_name = Utils_Json.getStrVal(object1, "full_name");
                        String plan_progress = Utils_Json.getStrVal(object1, "plan_progress");
                        String real_progress = Utils_Json.getStrVal(object1, "real_progress");
                        String min = Utils_Json.getStrVal(object1, "min");
                        String max = Utils_Json.getStrVal(object1, "max");
                        String plan_nature = Utils_Json.getStrVal(object1, "plan_nature");
                        // "file" holds the task's attachments as a JSON array string. Each element
                        // is converted to a FileBean with Gson and rebuilt with an absolute URL.
                        String file = Utils_Json.getStrVal(object1, "file");
                        String delete_allow = plan_nature.equals("WITHIN") ? "false" : "true";

                        ArrayList<FileBean> arrayList = new ArrayList<>();
                        Gson gson = new Gson();
                        try {
                            JSONArray array = new JSONArray(file);
                            for (int j = 0; j < array.length(); j++) {
                                String item = array.get(j).toString();
                                //json转Bean方法
                                FileBean listBean = gson.fromJson(item, FileBean.class);
                                String url = oss_domain + listBean.getUrl();
                                String name = listBean.getName();
                                String type = listBean.getType();
                                String size = listBean.getSize();
                                arrayList.add(new FileBean(url, name, type, size));
                            }
                        } catch (JSONException e) {
                        }
                        mDataProgress.add(new ProgressItemBean(gantt_id, full_name, plan_progress, delete_allow, real_progress, min, max, arrayList));
                    } catch (JSONException e) {
                    }
                }

                mAdapterProgress.upDataList(mDataProgress);

                // Both an empty string and "[]" mean no workers were saved, so no parse is tried.
                if (!worker_detail.equals("") && !worker_detail.equals("[]")) {
                    try {
                        JSONArray array = new JSONArray(worker_detail);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            String name = Utils_Json.getStrVal(object1, "name");
                            String count = Utils_Json.getStrVal(object1, "count");
                            mDataPerson.add(new BuilderDiaryFillOutPersonAdapter.PersonBean(name, count));
                        }
                    } catch (JSONException e) {
                    }
                }

                mAdapterPerson.upDataList(mDataPerson);

                // Without a work_profile object, the remark and the work-content files stay empty.
                if (work_profile != null) {
                    String remark = Utils_Json.getStrVal(work_profile, "remark");
                    String file = Utils_Json.getStrVal(work_profile, "file");

                    mEditContent.setText(remark);

                    Gson gson = new Gson();
                    try {
                        JSONArray array = new JSONArray(file);
                        for (int j = 0; j < array.length(); j++) {
                            String item = array.get(j).toString();
                            //json转Bean方法
                            FileBean listBean = gson.fromJson(item, FileBean.class);
                            String url = oss_domain + listBean.getUrl();
                            String name = listBean.getName();
                            String type = listBean.getType();
                            String size = listBean.getSize();
                            mFiles.add(new FileBean(url, name, type, size));
                        }
                    } catch (JSONException e) {
                    }
                    mFileAdapter.upDataList(mFiles);
                }

                // On the edit path the dialog closes only after every list has been filled.
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int errCode, String msg, String result) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Takes the detail request's loading dialog and closes it on success or on error.
     */
    private void postDailyConstructionGetDefaultGantts(Dialog mDialog) {
        ApiManager.getInstance().create(ApiService.class).postDailyConstructionGetDefaultGantts(project_id, date).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String body) {
                Gson gson = new Gson();
                // The response is mapped with Gson into DefaultGantts. Its numeric fields go
                // through String.valueOf so the rows hold strings, as rows built from the detail
                // response do.
                DefaultGantts bean = gson.fromJson(body, DefaultGantts.class);
                for (int i = 0; i < bean.getData().getItems().size(); i++) {
                    DefaultGantts.DataBean.ItemsBean mBean = bean.getData().getItems().get(i);

                    String plan_nature = mBean.getPlan_nature();
                    String delete_allow = plan_nature.equals("WITHIN") ? "false" : "true";

                    mDataProgress.add(new ProgressItemBean(String.valueOf(mBean.getGantt_id()), mBean.getFull_name(), String.valueOf(mBean.getPlan_progress()),
                            delete_allow, String.valueOf(mBean.getReal_progress()), String.valueOf(mBean.getMin()), String.valueOf(mBean.getMax()), new ArrayList<>()));
                }
                mAdapterProgress.upDataList(mDataProgress);
                LoadingUtil.closeDialog(mDialog);
                // A new log with no shut reason shows the form directly and keeps the shutdown
                // panel hidden.
                mLinear.setVisibility(View.VISIBLE);
                mLinearShut.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errCode, String msg, String result) {
                ToastUtils.show(msg);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    @Override
    public void initViewOperate() {
        //返回
        mFinish.setOnClickListener(view -> {
            // The button labelled 确定 leaves without saving. The one labelled 取消 only closes the
            // dialog, which is why the labels sit on the negative and positive slots the other way
            // round from their names.
            new DialogUtil(act).builder()
                    .setGone()
                    .setTitle("返回后将不会保存当前操作，是否继续？")
                    .setCancelable(false)
                    .setNegativeButton("确定", R.color.blue_3171F2, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    })
                    .setPositiveButton("取消", R.color.blue_3171F2, false, null)
                    .show();
        });

        //确认停工按钮
        mImageConfirmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the same state a saved "确认停工" result restores: the form is hidden because a
                // confirmed shutdown sends no form data.
                is_shutdown = 1;
                mImageConfirmed.setImageResource(R.mipmap.select_on);
                mImageConstruction.setImageResource(R.mipmap.select_off);
                mLinear.setVisibility(View.GONE);
            }
        });

        //照常施工按钮
        mImageConstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_shutdown = 0;
                mImageConfirmed.setImageResource(R.mipmap.select_off);
                mImageConstruction.setImageResource(R.mipmap.select_on);
                mLinear.setVisibility(View.VISIBLE);
            }
        });

        //提交
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确认停工
                if (mLinearShut.getVisibility() == View.VISIBLE) {
                    if (is_shutdown == -1) {
                        ToastUtils.show("请选择确认信息");
                        return;
                    }
                    if (is_shutdown == 1) {
                        showUploadDialog();
                        if (mUploadDialog != null) {
                            mUploadDialog.setContent("施工日志上传中...", "");
                        }
                        postDailyConstructionReport();
                        return;
                    }
                }
                // Normal path: check the form, then upload all attachments. The report itself is
                // posted from the upload callback, not here.
                if (verifyPerson()) {
                    UploadFiles();
                }
            }
        });

        //计划任务添加
        mLinearProgressAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current task ids go to the chooser through List.toString, for example "[12,
                // 15]".
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < mDataProgress.size(); i++) {
                    ids.add(mDataProgress.get(i).getId());
                }
                Postcard postcard = ARouter.getInstance().build("/saas/project/builder/diary/fillout/ahead")
                        .withString("project_id", project_id)
                        .withString("exclude_gantt_id", ids.toString())
                        .withString("date", date);
                // The result comes back in the launcher callback registered in initResultLauncher,
                // which appends the picked tasks.
                resultLauncher.launch(Util.resultIntent(act, postcard));
            }
        });

        //施工人员添加
        mLinearPersonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends a blank worker row for the user to fill in; verifyPerson rejects a blank
                // trade or count at submit.
                mDataPerson.add(new BuilderDiaryFillOutPersonAdapter.PersonBean("", ""));
                mAdapterPerson.upDataList(mDataPerson);
            }
        });

        //计划任务文件点击事件
        mAdapterProgress.setOnItemClickListener(new BuilderDiaryFillOutProgressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type) {

            }

            @Override
            public void onItemSelectFile(int position, ArrayList<FileBean> beanList) {
                // Records which task row the picker is editing, so onResult writes the chosen
                // files to that row.
                progressFilePosition = position;
                mFilePicker.initBottom(beanList, "图频文件");
            }
        });

        //工作内容文件和图片点击
        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type) {
                // -1 sends the picker result to the work-content files instead of a task row.
                progressFilePosition = -1;
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });

        //文件和图片选择结果返回监听
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> data) {
                if (progressFilePosition == -1) {
                    // The picker's list replaces mFiles, so the file adapter is re-pointed at it;
                    // for a task row the list is set on the bean instead.
                    mFiles = data;
                    mFileAdapter.upDataList(mFiles);
                } else {
                    ProgressItemBean bean = mDataProgress.get(progressFilePosition);
                    bean.setFile(data);
                    mAdapterProgress.upDataList(mDataProgress);
                }
            }
        });

        //文件跟图片拖动
        dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // An index equal to mFiles.size() lies past the last file, so a drag onto or from
                // that cell changes nothing.
                if (to == mFiles.size() || from == mFiles.size()) {
                    return;
                }

                // The dragged item is moved by adjacent swaps that shift the others by one. For
                // example, moving index 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B],
                // and set() writes B at index 3 again.
                FileBean mIndextemp = mFiles.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFiles, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFiles, i, i - 1);
                    }
                }
                mFiles.set(to, mIndextemp);
                mFileAdapter.upDataList(mFiles);
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores it in mUploadDialog, which later progress and
     * error callbacks use. It cannot be cancelled by back or an outside tap.
     */
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }


    private void UploadFiles() {
        showUploadDialog();
        // The counters are reset on every submit, so a retry after a failed upload counts again
        // from zero.
        successCount = 0;
        uploadFilesNumber = 0;
        uploadFilesNumberSum = 0;
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> beanList, int position) {
                successCount++;
                if (position != -1) {
                    ProgressItemBean bean = mDataProgress.get(position);
                    bean.setFile(beanList);
                }

                // The threshold matches the batches started in onCallback: one per task plus one
                // for mFiles. With 3 tasks, for example, the report is posted on the 4th success.
                if ((mDataProgress.size() + 1) == successCount) {
                    if (mUploadDialog != null) {
                        mUploadDialog.setContent("施工日志上传中...", "");
                    }
                    postDailyConstructionReport();
                }
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    mUploadDialog.dismiss();
                }
                ToastUtils.show("图频文件上传失败");
            }

            @Override
            public void onProgressNumber() {
                uploadFilesNumber++;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("图频文件上传中...", "（" + uploadFilesNumber + "/" + uploadFilesNumberSum + "）");
                }
            }
        });

        OSSClientUtil util = new OSSClientUtil(act);
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient mOSSClient, String bucketName) {
                for (int i = 0; i < mDataProgress.size(); i++) {
                    // The total is increased before each batch starts, so progress callbacks
                    // divide by a growing total until all batches are queued.
                    uploadFilesNumberSum += mDataProgress.get(i).getFile().size();
                    mUploadFiles.uploadFiles(mOSSClient, mDataProgress.get(i).getFile(), i, bucketName, "daily/construction/");
                }
                uploadFilesNumberSum += mFiles.size();
                // The work-content files go last as batch -1. A batch is started for each task and
                // for mFiles even when a list is empty, which keeps the batch count at size + 1.
                mUploadFiles.uploadFiles(mOSSClient, mFiles, -1, bucketName, "daily/construction/");

                if (mUploadDialog != null) {
                    // With no files at all, the text switches straight to the report-posting
                    // message.
                    if(uploadFilesNumberSum == 0){
                        mUploadDialog.setContent("施工日志上传中...", "");
                    }else {
                        mUploadDialog.setContent("图频文件上传中...", "（" + uploadFilesNumber + "/" + uploadFilesNumberSum + "）");
                    }
                }
            }
        });
        // Starts the whole upload chain; both callbacks above must be set before this call.
        util.getOSSAccredit();
    }

    private void postDailyConstructionReport() {
        Map<String, String> datamap = new HashMap<>();
        // A confirmed shutdown sends only is_shutdown; tasks, workers, remark and files are left
        // out.
        if (is_shutdown == 1) {
            datamap.put("is_shutdown", "1");
        } else {
            // When is_shutdown is -1, meaning no shutdown panel was shown, no flag is sent.
            if (is_shutdown == 0) {
                datamap.put("is_shutdown", "0");
            }

            Gson gson = new Gson();
            //任务计划
            ArrayList<ganttDetail> ganttDetailArrayList = new ArrayList<>();
            for (int i = 0; i < mDataProgress.size(); i++) {
                String delete_allow = mDataProgress.get(i).getDelete_allow();
                // Reverses the mapping made on load: "false" goes back to WITHIN and anything else
                // to OUTSIDE.
                String plan_nature = delete_allow.equals("false") ? "WITHIN" : "OUTSIDE";
                // Each task's file list is first turned into a JSON string. The whole list is then
                // serialised again, so "file" arrives as an escaped JSON string inside each
                // ganttDetail object.
                ganttDetailArrayList.add(new ganttDetail(mDataProgress.get(i).getId(), mDataProgress.get(i).getProgress(),
                        gson.toJson(mDataProgress.get(i).getFile()), plan_nature));
            }
            // Empty sections are left out of the map; for example, with no worker rows there is no
            // "worker" key at all.
            if (ganttDetailArrayList.size() != 0) {
                datamap.put("ganttDetail", gson.toJson(ganttDetailArrayList));
            }

            //施工人员
            if (mDataPerson.size() != 0) {
                // Worker rows are serialised by Gson from the fields PersonBean declares.
                datamap.put("worker", gson.toJson(mDataPerson));
            }

            //施工日志内容
            String editContent = mEditContent.getText().toString().trim();
            // The remark is trimmed, so a remark of only whitespace is not sent.
            if (!editContent.equals("")) {
                datamap.put("remark", editContent);
            }

            //工作内容文件
            if (mFiles.size() != 0) {
                datamap.put("file", gson.toJson(mFiles));
            }
        }
        ApiManager.getInstance().create(ApiService.class).postDailyConstructionReport(project_id, date, datamap).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String body) {
                //待办跳转处理
                if (MyApplication.isEnterpriseBacklog == 1) {
                    BacklogJump backlogJump = new BacklogJump(act);
                    backlogJump.startOperationSuccess();
                    return;
                }
                if (MyApplication.isEnterpriseBacklog == 2) {
                    BacklogJump.setOperationSuccess();
                }

                // Opens the project's log list with the project name taken from the detail
                // response's log_info ("" if it was missing), then closes this screen.
                ARouter.getInstance().build("/saas/project/builder/diary")
                        .withString("project_id", project_id)
                        .withString("project_name", project_name)
                        .navigation();
                finish();
            }

            @Override
            public void onError(int errCode, String msg, String result) {
                // On error the upload dialog is dismissed and the form stays as it is, so the user
                // can submit again.
                if (mUploadDialog != null) {
                    mUploadDialog.dismiss();
                }
                ToastUtils.show(msg);
            }
        });

    }

    /**
     * Per-task payload for the "ganttDetail" field; Gson uses these field names as the JSON keys.
     */
    private class ganttDetail {
        String gantt_id;
        String progress;
        String file;
        String plan_nature;

        public ganttDetail(String gantt_id, String progress, String file, String plan_nature) {
            this.gantt_id = gantt_id;
            this.progress = progress;
            this.file = file;
            this.plan_nature = plan_nature;
        }
    }

    /**
     * 施工人员数据校验
     */
    private boolean verifyPerson() {
        // At least one task row is required before any worker check runs.
        if (mDataProgress.size() == 0) {
            ToastUtils.show("请至少选择一个任务进行填报");
            return false;
        }

        for (int i = 0; i < mDataPerson.size(); i++) {
            if (mDataPerson.get(i).getName().equals("")) {
                ToastUtils.show("请输入工种");
                return false;
            }
            if (mDataPerson.get(i).getCount().equals("")) {
                ToastUtils.show("请输入人数");
                return false;
            }
            // Trades must be unique, matched exactly as typed. For ["木工","电工","木工"], the pair i=0,
            // j=2 matches and the toast reads 工种重复; names that differ only by spaces count as
            // different.
            for (int j = i + 1; j < mDataPerson.size(); j++) {
                if (mDataPerson.get(i).getName().equals(mDataPerson.get(j).getName())) {
                    ToastUtils.show("工种重复");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that mFilePicker starts through the older onActivityResult path
        // are forwarded to it; only the task chooser uses resultLauncher.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }
}
