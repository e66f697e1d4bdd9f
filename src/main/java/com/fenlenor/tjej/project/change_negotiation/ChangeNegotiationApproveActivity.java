/*
 * Records an approve or reject decision on one change negotiation record, with an optional opinion
 * and attached files. Tapping yes or no sets passInt. Submitting requires a choice, and a
 * rejection also needs a non-empty opinion. Submission first requests an OSS client, uploads
 * mFiles, then posts the decision with the uploaded file list; the loading dialog created before
 * the upload is passed along that chain and closed at its end or on failure. After a successful
 * post, the next step depends on MyApplication.isEnterpriseBacklog.
 */
package com.fenlenor.tjej.project.change_negotiation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.LoadingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**变更洽商审批*/

public class ChangeNegotiationApproveActivity extends BaseActivity implements BaseInterface {


    private ImageView mFinish, mImageYes, mImageNo;
    private TextView mTvContentHead;
    private EditText mEditContent;
    private Button mButton;
    private EditorImageFileGridAdapter mFileAdapter;
    private DragGridView dragGridView;
    /**
     * The picker gets this activity and receives the results forwarded from onActivityResult
     * below.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    /**
     * The adapter, the drag reordering and the upload all read this list; a picker result replaces
     * it with a new list object.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();
    /**
     * -1 means no choice yet, 1 approve, 0 reject; it is sent to the server as a string.
     */
    private int passInt = -1;
    private String project_id, change_id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_negotiation_approve);

        initView();
        initData();
        initViewOperate();
    }


    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_change_negotiation_approve_finish);
        mImageYes = findViewById(R.id.activity_change_negotiation_approve_yes);
        mImageNo = findViewById(R.id.activity_change_negotiation_approve_no);
        mEditContent = findViewById(R.id.activity_change_negotiation_approve_content);
        mTvContentHead = findViewById(R.id.activity_change_negotiation_approve_content_head);
        // The heading starts hidden and is shown only after reject is chosen, when an opinion
        // becomes required.
        mTvContentHead.setVisibility(View.INVISIBLE);
        dragGridView = findViewById(R.id.activity_change_negotiation_approve_gridview);
        mButton = findViewById(R.id.activity_change_negotiation_approve_button);

        // ColorDrawable(0) is fully transparent, so pressed cells show no selector highlight.
        dragGridView.setSelector(new ColorDrawable(0));
        mFileAdapter = new EditorImageFileGridAdapter(act);
        mFileAdapter.upDataList(mFiles);
        dragGridView.setAdapter(mFileAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        change_id = getIntent().getStringExtra("change_id");

    }

    @Override
    public void initViewOperate() {
        //选择审批
        mImageYes.setOnClickListener(v -> {
            passInt = 1;
            mImageYes.setImageResource(R.mipmap.select_on);
            mImageNo.setImageResource(R.mipmap.select_off);
            mTvContentHead.setVisibility(View.INVISIBLE);
        });
        mImageNo.setOnClickListener(v -> {
            passInt = 0;
            mImageYes.setImageResource(R.mipmap.select_off);
            mImageNo.setImageResource(R.mipmap.select_on);
            mTvContentHead.setVisibility(View.VISIBLE);
        });

        mButton.setOnClickListener(v -> {
            //提交
            if (passInt == -1) {
                ToastUtils.show("请选择审批结果");
            } else {
                if (passInt == 0) {
                    if (mEditContent.getText().toString().trim().equals("")) {
                        ToastUtils.show("请输入意见");
                        return;
                    }
                }
                UploadFiles();

            }
        });


        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String info) {
                //添加图频文件
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> fileBeans) {
                // The field now points to the picker's list, so later reorders and uploads use it.
                mFiles = fileBeans;
                mFileAdapter.upDataList(mFiles);
            }
        });
        dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int form, int to) {
                // Moves to or from index mFiles.size(), one past the last file, are ignored.
                // Example: [A,B,C] with form 0 and to 2 swaps to [B,A,C], then [B,C,A], and set(2,
                // A) leaves A at index 2.
                if (to != mFiles.size() && form != mFiles.size()) {
                    FileBean temp = mFiles.get(form);
                    if (form < to) {
                        for (int i = form; i < to; i++) {
                            Collections.swap(mFiles, i, i + 1);
                        }
                    } else if (form > to) {
                        for (int i = form; i > to; i--) {
                            Collections.swap(mFiles, i, i - 1);
                        }
                    }
                    mFiles.set(to, temp);
                    mFileAdapter.upDataList(mFiles);
                }

            }
        });

        mFinish.setOnClickListener(v -> {
            //退出
            new DialogUtil(act).builder().setGone()
                    .setTitle("返回后将不会保存当前操作，是否继续？")
                    .setCancelable(false)
                    .setNegativeButton("确定", R.color.blue_3171F2, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setPositiveButton("取消", R.color.blue_3171F2, false, null)
                    .show();
        });

    }


    private void UploadFiles() {
        Dialog loadingDialog = LoadingUtil.createLoadingDialog(act, "上传中...");
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        // The upload callback is set before the client request starts, because the upload is
        // started from that request's callback.
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> mItems, int selectNumber) {
                postProjectChangeApprove(mItems, loadingDialog);
            }

            @Override
            public void onProgressNumber() {

            }

            @Override
            public void onFailure() {
                // On failure only the dialog closes, with no message, and the user can submit
                // again.
                LoadingUtil.closeDialog(loadingDialog);
            }
        });
        OSSClientUtil mClientUtil = new OSSClientUtil(act);
        mClientUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient mOss, String accredit) {
                // All current mFiles are uploaded under the "daily/construction/" prefix with the
                // credential that came with the client.
                mUploadFiles.uploadFiles(mOss, mFiles, -1, accredit, "daily/construction/");
            }
        });
        // Starts the chain: client and credential, then upload, then postProjectChangeApprove from
        // onSuccess.
        mClientUtil.getOSSAccredit();
    }


    private void postProjectChangeApprove(ArrayList<FileBean> data, Dialog dialog) {
        Map<String, String> map = new HashMap<>();
        String content = mEditContent.getText().toString().trim();
        // The opinion is sent only when non-empty, and the uploaded files are sent as a Gson JSON
        // array only when there is at least one.
        if (!content.equals("")) {
            map.put("opinion", content);
        }
        if (data.size() != 0) {
            String file = new Gson().toJson(data);
            map.put("approve_files", file);
        }


        ApiManager.getInstance().create(ApiService.class).postProjectChangeApprove(change_id, project_id, String.valueOf(passInt), map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                LoadingUtil.closeDialog(dialog);
                // With value 1, BacklogJump handles what follows and this screen neither sets a
                // result nor finishes here. With 2, the flag is set first and then the normal
                // finish follows. Any other value finishes with RESULT_OK, which makes a launching
                // list screen reload.
                if (MyApplication.isEnterpriseBacklog == 1){
                    //待办审批
                    new BacklogJump(act).startOperationSuccess();
                }else {
                    if (MyApplication.isEnterpriseBacklog == 2){
                        BacklogJump.setOperationSuccess();
                    }
                    ToastUtils.show("操作成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(int code, String msg, String data) {
                ToastUtils.show(msg);
                // The screen stays open after an error, and submitting again uploads the files
                // again.
                LoadingUtil.closeDialog(dialog);
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the picker, because its picking screens report back through
        // this activity.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }

}
