/*
 * Screen for approving an inspection acceptance: the user picks pass or fail, may write an opinion
 * of up to 500 characters and attach files that can be reordered, then submits. onCreate runs
 * initView, initData and initViewOperate in that order, because the listeners need the views and
 * the file adapter to exist first. The pass string starts at "-1" and the two image toggles set it
 * to "1" or "0". On submit, the attachments in mFiles are uploaded through OSS and the returned
 * list is sent with the form, or the form is sent at once when there are none. onApprove builds
 * the request map from the intent ids, the choice, the opinion and comment_files, and on success
 * it routes by MyApplication.isEnterpriseBacklog.
 */
package com.fenlenor.tjej.checks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.DragGridView;
import com.fenlenor.tjej.utils.LoadingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 检查验收审核
 */

public class CheckApproveActivity extends BaseActivity implements BaseInterface {
        /**
         * Result code handed to setResult after a successful submit, in every backlog mode except
         * 1.
         */
        private final int CHECK_DETAIL = 10022; 
    RelativeLayout rela_checkapprove_back;
    ImageView ima_checkapprove_yes;
    ImageView ima_checkapprove_no;
    EditText edi_checkapprove_details;
    DragGridView grid_checkapprove;
    Button but_checkapprove;
    TextView tx_approve_red;
    
    /**
     * "-1" means nothing chosen yet, "1" means pass and "0" means fail; submit refuses "-1", and
     * onApprove leaves the field out for it.
     */
    private String pass = "-1";
    private String project_id;
    private String inspect_id;

    /**
     * Picked files come back through the onActivityResult forwarding at the bottom of this class,
     * which then calls the listener set in initViewOperate.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    /**
     * Attachments in display order; the picker result replaces this reference, so every change is
     * pushed to the adapter again.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();
    /**
     * Holds the file list returned by the upload, which onApprove serializes as approve_files.
     */
    private ArrayList<FileBean> comment_files = new ArrayList<>();
    private EditorImageFileGridAdapter mFileAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_accept_approve);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_checkapprove_back  = findViewById(R.id.rela_checkapprove_back);
        ima_checkapprove_yes    = findViewById(R.id.ima_checkapprove_yes);
        ima_checkapprove_no     = findViewById(R.id.ima_checkapprove_no);
        edi_checkapprove_details= findViewById(R.id.edi_checkapprove_details);
        grid_checkapprove       = findViewById(R.id.grid_checkapprove);
        but_checkapprove        = findViewById(R.id.but_checkapprove);
        tx_approve_red = findViewById(R.id.tx_approve_red);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        inspect_id = intent.getStringExtra("inspect_id");

        // The transparent selector removes the grid's default press highlight.
        grid_checkapprove.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //附件九宫格
        mFileAdapter = new EditorImageFileGridAdapter(act);
        // The adapter starts on the empty mFiles, so the grid first shows no attachments.
        mFileAdapter.upDataList(mFiles);
        grid_checkapprove.setAdapter(mFileAdapter);

    }

    @Override
    public void initViewOperate() {
        rela_checkapprove_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before discarding; "确定" is wired as the negative button and finishes the
                // screen, while "取消" has no listener.
                new DialogUtil(act)
                        .builder()
                        .setGone()
                        .setTitle("返回后将不会保存当前操作，是否继续？")
                        .setCancelable(false)
                        .setNegativeButton("确定", R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });

        edi_checkapprove_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 520 characters keeps the first 500 and puts the cursor at the end;
                // setText fires this again, but the length is then 500, so it does not repeat.
                if(s.length() > 500){
                    edi_checkapprove_details.setText(s.toString().substring(0, 500));
                    edi_checkapprove_details.setSelection(500);
                    Toast.makeText(act, "输入字数已达上限" , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //附件拖拽图片item，顺序变动
        grid_checkapprove.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // A drag from or onto the position one past the last file is ignored, so only real
                // files move.
                if (to != mFiles.size() && from != mFiles.size()) {
                    // For [A,B,C] with from 0 and to 2, the swaps give [B,C,A], and set(2, A)
                    // leaves A at the target with the others shifted back one.
                    FileBean temp = mFiles.get(from);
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

        //附件照片九宫格+号点击事件
        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type) {
               // The picker gets the current list, so it can work from the files already chosen.
               mFilePicker.initBottom(mFiles,"图频文件");
            }
        });

        //附件照片返回值
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> result) {
                mFiles = result;
                mFileAdapter.upDataList(mFiles);
            }

        });
        ima_checkapprove_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = "1";
                ima_checkapprove_yes.setBackgroundResource(R.mipmap.process_yes);
                ima_checkapprove_no.setBackgroundResource(R.mipmap.form_selection_no);
                // The red hint shows only for a fail, which matches the submit rule that a fail
                // needs an opinion.
                tx_approve_red.setVisibility(View.GONE);
            }
        });

        ima_checkapprove_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = "0";
                ima_checkapprove_yes.setBackgroundResource(R.mipmap.form_selection_no);
                ima_checkapprove_no.setBackgroundResource(R.mipmap.process_yes);
                tx_approve_red.setVisibility(View.VISIBLE);
            }
        });

        but_checkapprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a choice is required first, then a non-empty opinion only
                // when the choice is fail.
                if(pass.equals("-1")){
                    ToastUtils.show("请选择验收结果");
                }else if(pass.equals("0") && edi_checkapprove_details.getText().toString().equals("")){
                    ToastUtils.show("请输入意见");
                }else{
                    // Without attachments nothing is uploaded, and comment_files is emptied, so
                    // no "approve_files" field is sent.
                    if(mFiles.size() > 0){
                            onOSSLoad();
                    }else{
                        comment_files = new ArrayList<>();
                        onApprove();
                    }
                }

            }
        });
    }
    /**
     * Uploads the attachments to OSS, then submits. The client and bucket arrive from
     * getOSSAccredit, called once the upload callback is set, and the upload starts from index 0
     * under the "inspect/" prefix. The loading dialog is closed on both success and failure. A
     * failed upload only shows a toast and does not submit.
     */
    private void onOSSLoad() {
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        OSSClientUtil util = new OSSClientUtil(act);
        // The callback is registered before getOSSAccredit is called at the end, so the client
        // that comes back starts the upload.
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient ossClient, String bucketName) {
                mUploadFiles.uploadFiles(ossClient, mFiles, 0, bucketName, "inspect/");
            }
        });
        // The dialog opens before the credentials are requested, which covers the whole upload.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "上传中...");
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onProgressNumber() {

            }

            @Override
            public void onSuccess(ArrayList<FileBean> listFiles, int days) {
                LoadingUtil.closeDialog(mDialog);
                 // The uploaded list replaces comment_files, so the submit sends the upload's
                 // result rather than the local picks.
                 comment_files = listFiles;
                onApprove();
            }

            @Override
            public void onFailure() {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show("上传失败");

            }
        });
        util.getOSSAccredit();

    }
    private void onApprove() {
        // Values are sent as strings, apart from the JSON text for files.
        HashMap<String ,Object> map = new HashMap<>();
        map.put("project_id", project_id);//项目id
        map.put("inspect_id", inspect_id); //检查id
        if(!pass.equals("-1")){
            map.put("pass", pass);//是否验收通过
        }

        // Only an empty opinion is left out; an opinion of spaces only is still sent.
        if(!edi_checkapprove_details.getText().toString().equals("")){
            map.put("opinion", edi_checkapprove_details.getText().toString());//意见
        }

        if(comment_files.size() > 0){
            Gson gson = new Gson();
            // Gson turns the whole FileBean list into one JSON array string in a single form
            // field.
            String json = gson.toJson(comment_files);
            map.put("approve_files", json);
        }

        ApiManager.getInstance().create(ApiService.class).post_Inspect_Approve(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // In mode 1 the backlog jump runs and this screen is not finished here; in mode 2
                // the backlog is marked as done before returning CHECK_DETAIL; any other mode just
                // returns CHECK_DETAIL.
                if(MyApplication.isEnterpriseBacklog==1){
                    new BacklogJump(act).startOperationSuccess();
                }else if (MyApplication.isEnterpriseBacklog==2){
                    BacklogJump.setOperationSuccess();
                    setResult(CHECK_DETAIL);
                    finish();
                }else {
                    setResult(CHECK_DETAIL);
                    finish();
                }
            }

            @Override
            public void onError(int code, String msg, String detail) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片回调
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }
}
