/*
 * Edits one inspection item: a title, a description, attached files and an ordered chain of
 * approvers, which it can send as a new item, an update, a saved draft or a delete. onCreate runs
 * initView, initData and initViewOperate in that order. initData pre-fills the form from intent
 * extras. The picker screens report back through onActivityResult, which merges the returned
 * people into checkpersonlist. Save and submit first upload any attached files to OSS, and the
 * upload's success callback then builds the request. Every successful request sets CHECK_NEW as
 * the result and closes the screen.
 */
package com.fenlenor.tjej.checks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.project.adapter.EditorImageFileGridAdapter;
import com.fenlenor.tjej.qestion.bean.SelectPerson;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.DragGridView;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Uses the BaseActivity field act as the Context for dialogs, toasts, adapters and network
 * callbacks.
 */
public class CheckAcceptNewActivity extends BaseActivity implements BaseInterface {
    private RelativeLayout rela_checknew_back;
    private TextView tx_checknew_delete;
    private EditText edi_checknew_name, edi_checknew_details;
    private LinearLayout lin_checknew_process, lin_checknew;
    private TextView tx_checknew_process, tx_checknew_name, tx_checknew;
    private TagFlowLayout tag_checknew_person;
    private Button but_checknew_save, but_checknew;
    private DragGridView grid_checknew;
    private LayoutInflater mInflater;
    /**
     * approve_name starts as "" because the request builders call approve_name.equals(""), so the
     * field must hold a string before any process is picked.
     */
    private String project_id, type, inspect_id, again, title, description, approve_name="";
    /**
     * checkpersonlist is the ordered approver chain that is shown as tags and sent as comma-joined
     * ids. copylist holds the raw list from the latest picker result so it can be merged into
     * checkpersonlist.
     */
    private List<SelectPerson> checkpersonlist, copylist;

    /**
     * The files shown in the grid. Pre-filled entries carry the OSS domain in front of their
     * stored url, and the picker replaces this whole list when it returns.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();
    /**
     * Filled only by a successful upload in onOSSLoad. While it is empty, the request builders
     * leave out inspect_files.
     */
    private ArrayList<FileBean> comment_files = new ArrayList<>();
    /**
     * The picker is built with this activity, and onActivityResult forwards every result to it so
     * it can finish its own picks.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    private EditorImageFileGridAdapter mFileAdapter;
    /**
     * Request codes for the process and person pickers, plus the result code this screen returns
     * after a successful request.
     */
    private final int CHECK_COPY=10014,CHECK_NEW=10021,Process=10025;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_accept_new);

        // Order matters: initData reads views found by initView, and initViewOperate registers a
        // listener on mFileAdapter, which initData creates.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_checknew_back = findViewById(R.id.rela_checknew_back);
        tx_checknew_delete = findViewById(R.id.tx_checknew_delete);
        edi_checknew_name = findViewById(R.id.edi_checknew_name);
        edi_checknew_details = findViewById(R.id.edi_checknew_details);
        grid_checknew = findViewById(R.id.grid_checknew);
        lin_checknew_process = findViewById(R.id.lin_checknew_process);
        tx_checknew_process = findViewById(R.id.tx_checknew_process);
        tx_checknew_name = findViewById(R.id.tx_checknew_name);
        lin_checknew = findViewById(R.id.lin_checknew);
        tx_checknew = findViewById(R.id.tx_checknew);
        tag_checknew_person = findViewById(R.id.tag_checknew_person);
        but_checknew_save = findViewById(R.id.but_checknew_save);
        but_checknew = findViewById(R.id.but_checknew);
    }

    @Override
    public void initData() {
        mInflater = LayoutInflater.from(this);

        copylist = new ArrayList<>();
        checkpersonlist = new ArrayList<>();

        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        type = intent.getStringExtra("type");
        inspect_id = intent.getStringExtra("inspect_id");

        // The delete action is offered only when an existing item id was passed in, that is, when
        // editing.
        if (inspect_id != null && !inspect_id.equals("")) {
            tx_checknew_delete.setVisibility(View.VISIBLE);
        }

        // The "detail" mode restores the title, description and files but not the approvers. The
        // "list" mode below also restores the process name and the user chain.
        if (type != null && type.equals("detail")) {
            again = intent.getStringExtra("again");
            title = intent.getStringExtra("title");
            description = intent.getStringExtra("description");

            edi_checknew_name.setText(title);
            edi_checknew_details.setText(description);

            try {
                JSONArray jsonarray;

                // again is a JSON array of objects with url, name, type and a numeric size. For an
                // entry with url "inspect/a.jpg" and size 2048, the FileBean gets the OSS domain
                // followed by "inspect/a.jpg" and the size "2048". If an entry fails to parse, the
                // entries already added stay in mFiles.
                jsonarray = new JSONArray(again);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(jsonarray.get(i).toString());
                    FileBean file = new FileBean(KvDataUtil.GetOss_domain() + jsonObject.getString("url"), jsonObject.getString("name"), jsonObject.getString("type"), String.valueOf(jsonObject.getInt("size")));
                    mFiles.add(file);
                }

            } catch (JSONException e) {
                //文件列表解析失败时忽略
            }
        } else if (type != null && type.equals("list")) {
            again = intent.getStringExtra("again");
            title = intent.getStringExtra("title");
            description = intent.getStringExtra("description");
            approve_name = intent.getStringExtra("approve_name");
            // The serializable "user" extra replaces the empty list, and the tag adapter below is
            // bound to this list instance.
            checkpersonlist = (List<SelectPerson>) intent.getSerializableExtra("user");

            // Each tag shows a name, with a ">" in front of every name after the first, so three
            // approvers read as A >B >C. The delete icon removes the entry at that position and
            // refreshes the tags. The placeholder tx_checknew appears once the list is empty.
            tag_checknew_person.setAdapter(new TagAdapter<SelectPerson>(checkpersonlist) {
                @Override
                public View getView(FlowLayout parent, int position, SelectPerson s) {
                    LinearLayout tv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                            tag_checknew_person, false);
                    TextView textTag = tv.findViewById(R.id.owner_so_act_tv_quality_tv);
                    ImageView deleteTag = tv.findViewById(R.id.owner_so_act_tv_quality_image);
                    deleteTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkpersonlist.remove(position);
                            notifyDataChanged();

                            if (checkpersonlist.size() == 0) {
                                tx_checknew.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (checkpersonlist.size() == 0) {
                        tx_checknew.setVisibility(View.VISIBLE);
                    } else {
                        tx_checknew.setVisibility(View.GONE);
                        if (position == 0) {
                            textTag.setText(s.getName());
                        } else {
                            textTag.setText(">" + s.getName());
                        }
                    }

                    return tv;
                }
            });

            edi_checknew_name.setText(title);
            edi_checknew_details.setText(description);
            tx_checknew_name.setText(approve_name);
            // The prompt view is hidden because a process name is already shown.
            tx_checknew_process.setVisibility(View.GONE);

            try {
                JSONArray jsonarray;

                jsonarray = new JSONArray(again);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(jsonarray.get(i).toString());
                    FileBean file = new FileBean(KvDataUtil.GetOss_domain() + jsonObject.getString("url"), jsonObject.getString("name"), jsonObject.getString("type"), String.valueOf(jsonObject.getInt("size")));
                    mFiles.add(file);
                }

            } catch (JSONException e) {
                //文件列表解析失败时忽略
            }
        }

        // A transparent selector removes the grid's default pressed highlight.
        grid_checknew.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFileAdapter = new EditorImageFileGridAdapter(act);
        // The adapter is handed mFiles here. Because mFiles can be replaced later, every change
        // calls upDataList again rather than relying on this reference.
        mFileAdapter.upDataList(mFiles);
        grid_checknew.setAdapter(mFileAdapter);
    }

    @Override
    public void initViewOperate() {
        rela_checknew_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button labeled as confirm closes the screen without sending anything, and
                // the other button only dismisses the dialog.
                new DialogUtil(act).builder().setGone().setTitle("返回后将不会保存当前操作，是否继续？").setCancelable(false).setNegativeButton("确定", R.color.blue_3171F2, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
            }
        });

        tx_checknew_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting runs only after this confirmation. The dialog is not cancelable, so one
                // of its two buttons must be chosen.
                new DialogUtil(act).builder().setGone().setTitle("是否删除当前验收项？").setCancelable(false).setNegativeButton("确定删除", R.color.blue_3171F2, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheckDelete();
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
            }
        });

        edi_checknew_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 200 characters is cut to its first 200, the caret moves to the
                // end and a toast is shown. Pasting 230 characters leaves 200. setText calls this
                // watcher again, but at exactly 200 the condition is false, so it does not loop.
                if (s.length() > 200) {
                    edi_checknew_name.setText(s.toString().substring(0, 200));
                    edi_checknew_name.setSelection(200);
                    Toast.makeText(act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edi_checknew_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same cap as the title, at 500 characters for the description.
                if (s.length() > 500) {
                    edi_checknew_details.setText(s.toString().substring(0, 500));
                    edi_checknew_details.setSelection(500);
                    Toast.makeText(act, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //拖动排序后调整文件顺序
        grid_checknew.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // An index equal to mFiles.size() is past the last file, so drags that start or
                // end there change nothing. Other drags move one file and shift the rest. Moving
                // from 1 to 3 in [A,B,C,D] swaps pairwise to [A,C,D,B], and setting index 3 to the
                // saved B keeps that order.
                if (to != mFiles.size() && from != mFiles.size()) {
                    FileBean temp = mFiles.get(from);
                    //直接交互item
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFiles, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFiles, i, i - 1);
                        }
                    }
                    mFiles.set(to, temp);

                    mFileAdapter.upDataList(mFiles);
                }
            }
        });

        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String itemType) {
                // A click on any grid item opens the picker sheet with the current file list.
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });

        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> lists) {
                // The picker's list replaces mFiles, so later drags and uploads work on the
                // returned list.
                mFiles = lists;

                mFileAdapter.upDataList(mFiles);
            }
        });

        lin_checknew_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the process chooser for a result under the Process code. Its result
                // carries processName and a user list.
                ARouter.getInstance().build("/saas/project/process")
                        .withString("project_id", project_id)
                        .withString("type", "验收管理")
                        .withString("title", "选择验收流程")
                        .navigation(CheckAcceptNewActivity.this, Process, null);
            }
        });

        lin_checknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the person chooser for a result under CHECK_COPY. Its result carries only
                // a user list.
                ARouter.getInstance().build("/saas/form/selection")
                        .withString("project_id", project_id)
                        .withString("selectype", "1")
                        .withString("looktype", "approve")
                        .withString("title", "选择验收人")
                        .navigation(CheckAcceptNewActivity.this, CHECK_COPY, null);
            }
        });

        but_checknew_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attached files are uploaded first, as on submit, and the draft is saved from
                // the upload success callback.
                if (mFiles.size() > 0) {
                    onOSSLoad("保存");
                } else {
                    // With no files to upload, the draft is saved directly from the current form.
                    getCheckAcceptSave();//保存
                }
            }
        });

        but_checknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit checks the title first, then that at least one approver exists. The
                // description and files are optional.
                if (edi_checknew_name.getText().toString().equals("")) {
                    ToastUtils.show("请输入验收项");
                } else if (checkpersonlist.size() == 0) {
                    ToastUtils.show("请选择验收人");
                } else {
                    // Files force the upload path first. Without files, an existing inspect_id
                    // chooses update over create.
                    if (mFiles.size() > 0) {
                        onOSSLoad("提交");//文件上传
                    } else if (inspect_id != null && !inspect_id.equals("")) {
                        getCheckAcceptEdit();//编辑
                    } else {
                        getCheckAcceptCreat();//新增
                    }
                }
            }
        });
    }

    /**
     * action is the label of the pressed button. The save button passes the same string that
     * onSuccess compares, and any other value leads to update or create. getOSSAccredit is called
     * last, after both listeners are set. Its callback supplies the client and endpoint, and the
     * upload then starts at index 0 under the "inspect/" prefix.
     */
    private void onOSSLoad(String action) {
        final OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        OSSClientUtil util = new OSSClientUtil(act);
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient client, String endPoint) {
                mUploadFiles.uploadFiles(client, mFiles, 0, endPoint, "inspect/");
            }
        });
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> lists, int index) {
                // The uploaded list is stored before dispatch because each request builder reads
                // comment_files, not mFiles.
                comment_files = lists;

                if (action.equals("保存")) {
                    getCheckAcceptSave();//保存
                } else if (inspect_id != null && !inspect_id.equals("")) {
                    getCheckAcceptEdit();//编辑
                } else {
                    getCheckAcceptCreat();//新增
                }
            }

            @Override
            public void onFailure() {
                // On failure, only a toast is shown, no request is sent, and the user can press
                // the button again.
                ToastUtils.show("文件上传失败，请重试");
            }

            @Override
            public void onProgressNumber() {

            }
        });
        util.getOSSAccredit();
    }

    private void onCheckDelete() {
        // Posts only the item id and project id. On success, this screen returns CHECK_NEW and
        // closes. The error override does nothing here.
        final Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).post_Inspect_Delete(inspect_id, project_id);

        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String responseContent) {
                setResult(CHECK_NEW);
                finish();
            }

            @Override
            public void onError(int errcode, String errmsg, String errbody) {

            }
        });
    }

    /**
     * Saves a draft through the cache endpoint. Unlike submit, nothing is validated. Each field is
     * sent only when non-empty. Files go out as comment_files, which the upload before the save
     * filled.
     */
    private void getCheckAcceptSave() {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);

        if (inspect_id != null && !inspect_id.equals("")) {
            map.put("inspect_id", inspect_id);
        }

        if (!edi_checknew_name.getText().toString().equals("")) {
            map.put("title", edi_checknew_name.getText().toString());
        }

        if (!edi_checknew_details.getText().toString().equals("")) {
            map.put("description", edi_checknew_details.getText().toString());
        }

        if (!approve_name.equals("")) {
            map.put("approve_name", approve_name);
        }

        // The uploaded FileBean list is serialized by Gson into one JSON string field.
        if (comment_files.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(comment_files);
            map.put("inspect_files", json);
        }

        // The user ids are joined with commas in chain order, so ids 12, 34 and 56 are sent as
        // "12,34,56". The first id starts a fresh builder, and each later id is appended with a
        // leading comma.
        if (checkpersonlist.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < checkpersonlist.size(); i++) {
                if (i == 0) {
                    stringBuilder = new StringBuilder(String.valueOf(checkpersonlist.get(i).getUser_id()));
                } else {
                    stringBuilder.append(",").append(checkpersonlist.get(i).getUser_id());
                }
            }

            map.put("approve_enterprise_user_ids", stringBuilder.toString());
        }

        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).post_Inspect_Cache(map);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String responseContent) {
                setResult(CHECK_NEW);
                finish();
            }

            @Override
            public void onError(int errcode, String errmsg, String errbody) {

            }
        });
    }

    /**
     * Creates a new item. Unlike the draft save, title and description are always sent, even when
     * the description is empty, and no inspect_id is included.
     */
    private void getCheckAcceptCreat() {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);

        map.put("title", edi_checknew_name.getText().toString());

        map.put("description", edi_checknew_details.getText().toString());

        if (!approve_name.equals("")) {
            map.put("approve_name", approve_name);
        }

        if (comment_files.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(comment_files);
            map.put("inspect_files", json);
        }

        if (checkpersonlist.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < checkpersonlist.size(); i++) {
                if (i == 0) {
                    stringBuilder = new StringBuilder(String.valueOf(checkpersonlist.get(i).getUser_id()));
                } else {
                    stringBuilder.append(",").append(checkpersonlist.get(i).getUser_id());
                }
            }

            map.put("approve_enterprise_user_ids", stringBuilder.toString());
        }

        // Sent to the create endpoint. Success returns CHECK_NEW and closes the screen.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).post_Inspect_Create(map);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String responseContent) {
                setResult(CHECK_NEW);
                finish();
            }

            @Override
            public void onError(int errcode, String errmsg, String errbody) {

            }
        });
    }

    /**
     * Updates an existing item. It builds the same fields as create plus the required inspect_id,
     * and it is reached only when inspect_id is non-empty.
     */
    private void getCheckAcceptEdit() {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);

        map.put("inspect_id", inspect_id);

        map.put("title", edi_checknew_name.getText().toString());

        map.put("description", edi_checknew_details.getText().toString());

        if (!approve_name.equals("")) {
            map.put("approve_name", approve_name);
        }

        if (comment_files.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(comment_files);
            map.put("inspect_files", json);
        }

        if (checkpersonlist.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < checkpersonlist.size(); i++) {
                if (i == 0) {
                    stringBuilder = new StringBuilder(String.valueOf(checkpersonlist.get(i).getUser_id()));
                } else {
                    stringBuilder.append(",").append(checkpersonlist.get(i).getUser_id());
                }
            }

            map.put("approve_enterprise_user_ids", stringBuilder.toString());
        }

        // Sent to the update endpoint. Success returns CHECK_NEW and closes the screen.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).post_Inspect_Update(map);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String responseContent) {
                setResult(CHECK_NEW);
                finish();
            }

            @Override
            public void onError(int errcode, String errmsg, String errbody) {

            }
        });
    }

    /**
     * Merges a picker's "user" list into the approver chain. When the chain is empty, the returned
     * list becomes the chain, with the signed-in user removed. Otherwise, each returned person is
     * appended unless their user_id is already in the chain or is the signed-in user. For a chain
     * [1,2] and a returned [2,3], the result is [1,2,3].
     */
    private void onCheckPerson(Intent intent) {
        copylist = (List<SelectPerson>) intent.getSerializableExtra("user");

        if (checkpersonlist.size() == 0) {
            checkpersonlist = (List<SelectPerson>) intent.getSerializableExtra("user");

            for (int i = 0; i < checkpersonlist.size(); i++) {
                // The signed-in user's id is stored as a string, so each user_id is turned into a
                // string before comparing.
                if (String.valueOf(checkpersonlist.get(i).getUser_id()).equals(KvDataUtil.GetEnterprise_user_id())) {
                    ToastUtils.show("审批人不能选自己");
                    checkpersonlist.remove(i);
                }
            }

        } else {
            // In merge mode, the existing order is kept and new people go to the end in the order
            // the picker returned them.
            for (int i = 0; i < copylist.size(); i++) {
                if (String.valueOf(copylist.get(i).getUser_id()).equals(KvDataUtil.GetEnterprise_user_id())) {
                    ToastUtils.show("审批人不能选自己");
                } else {
                    boolean f = false;

                    for (int j = 0; j < checkpersonlist.size(); j++) {
                        // Duplicates are detected by comparing user_id values across the whole
                        // existing chain.
                        if (copylist.get(i).getUser_id() == (checkpersonlist.get(j).getUser_id())) {
                            f = true;
                        }
                    }

                    if (!f) {
                        checkpersonlist.add(copylist.get(i));
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The file picker sees every result before the null check so it can handle its own request
        // codes.
        mFilePicker.onActivityResult(requestCode, resultCode, data);

        // A picker closed without a result returns no data, so the form stays unchanged.
        if (data == null)
            return;

        if (requestCode == Process) {
            // A chosen process sets the displayed process name, hides the prompt and merges the
            // process's users into the chain.
            approve_name = data.getStringExtra("processName");
            tx_checknew_name.setText(approve_name);
            tx_checknew_process.setVisibility(View.GONE);

            onCheckPerson(data);

            // A new adapter is bound every time because onCheckPerson may have replaced
            // checkpersonlist with a different list instance. The tag rendering matches the one in
            // initData.
            tag_checknew_person.setAdapter(new TagAdapter<SelectPerson>(checkpersonlist) {
                @Override
                public View getView(FlowLayout parent, int position, SelectPerson s) {
                    LinearLayout tv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                            tag_checknew_person, false);
                    TextView textTag = tv.findViewById(R.id.owner_so_act_tv_quality_tv);
                    ImageView deleteTag = tv.findViewById(R.id.owner_so_act_tv_quality_image);
                    deleteTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkpersonlist.remove(position);
                            notifyDataChanged();

                            if (checkpersonlist.size() == 0) {
                                tx_checknew.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (checkpersonlist.size() == 0) {
                        tx_checknew.setVisibility(View.VISIBLE);
                    } else {
                        tx_checknew.setVisibility(View.GONE);
                        if (position == 0) {
                            textTag.setText(s.getName());
                        } else {
                            textTag.setText(">" + s.getName());
                        }
                    }

                    return tv;
                }
            });
        } else if (requestCode == CHECK_COPY) {
            // The person chooser only merges people. approve_name and the process label keep their
            // current values.
            onCheckPerson(data);

            // The adapter is rebound to the possibly replaced list, with the same ">" chain
            // display and delete behavior as the other tag adapters.
            tag_checknew_person.setAdapter(new TagAdapter<SelectPerson>(checkpersonlist) {
                @Override
                public View getView(FlowLayout parent, int position, SelectPerson s) {
                    LinearLayout tv = (LinearLayout) mInflater.inflate(R.layout.owner_so_act_tv_quality,
                            tag_checknew_person, false);
                    TextView textTag = tv.findViewById(R.id.owner_so_act_tv_quality_tv);
                    ImageView deleteTag = tv.findViewById(R.id.owner_so_act_tv_quality_image);
                    deleteTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkpersonlist.remove(position);
                            notifyDataChanged();

                            if (checkpersonlist.size() == 0) {
                                tx_checknew.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (checkpersonlist.size() == 0) {
                        tx_checknew.setVisibility(View.VISIBLE);
                    } else {
                        tx_checknew.setVisibility(View.GONE);
                        if (position == 0) {
                            textTag.setText(s.getName());
                        } else {
                            textTag.setText(">" + s.getName());
                        }
                    }

                    return tv;
                }
            });
        }

    }
}
