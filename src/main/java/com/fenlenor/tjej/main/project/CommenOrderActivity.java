/*
 * Records that a project has started ("开工") or been completed ("竣工"), as chosen by the "type"
 * intent extra. The user picks a date and may attach, replace and reorder files in a drag grid.
 * Save requires a date. With files attached, they are uploaded to OSS first and the order is sent
 * from the upload callback; with no files, it is sent at once. On success the screen sets result
 * PROJECT_COMMEN and closes, so the caller can detect the change. Picker results are passed to the
 * file picker through onActivityResult.
 */
package com.fenlenor.tjej.main.project;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fenlenor.tjej.utils.CustomDatePicker;
import com.fenlenor.tjej.utils.CustomDatePicker_two;
import com.fenlenor.tjej.utils.DragGridView;
import com.fenlenor.tjej.utils.LoadingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * @Description: 开工-竣工
 */
public class CommenOrderActivity extends BaseActivity implements BaseInterface {

    /**
     * Result code handed to setResult when the order is accepted, so the opening screen can tell a
     * save happened.
     */
    private final int PROJECT_COMMEN = 10040;//操作成功
    private CustomDatePicker_two mCustomDatePicker;//时间
    RelativeLayout rela_commen_back;//返回
    TextView tx_commen_title;//标题
    LinearLayout lin_commen_timer;//设置时间输入框
    TextView tx_commen_name;//开工/竣工日期
    TextView tx_commen_timer;//时间
    DragGridView grid_commen;//布局
    Button but_commen;//保存
    private FileImagePicker mFilePicker; //图片选择
    private EditorImageFileGridAdapter mFileAdapter;//图片适配器
    /**
     * Files the picker returned, in grid order; replaced as a whole by each picker result and
     * reordered in place by drags.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();//选择的文件
    /**
     * Filled only from a successful upload, then serialized into the "files" field of the order.
     */
    private ArrayList<FileBean> comment_files = new ArrayList<>();//上传后返回的文件
    private String project_id;
    /**
     * Must be present: it is compared with equals in several places. Values other than the two
     * known ones leave the label and status unset.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commen_order);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_commen_back = findViewById(R.id.rela_commen_back);
        tx_commen_title = findViewById(R.id.tx_commen_title);
        lin_commen_timer = findViewById(R.id.lin_commen_timer);
        tx_commen_name = findViewById(R.id.tx_commen_name);
        tx_commen_timer = findViewById(R.id.tx_commen_timer);
        grid_commen = findViewById(R.id.grid_commen);
        but_commen = findViewById(R.id.but_commen);

        mFilePicker = new FileImagePicker(this);
        grid_commen.setSelector(new ColorDrawable(0));

        mFileAdapter = new EditorImageFileGridAdapter(act);
        mFileAdapter.upDataList(mFiles);
        grid_commen.setAdapter(mFileAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");//项目Id
        type = intent.getStringExtra("type");//开工-竣工
        tx_commen_title.setText(type);
        if (type.equals("开工")) {
            tx_commen_name.setText("开工日期：");
        } else if (type.equals("竣工")) {
            tx_commen_name.setText("竣工日期：");
        }
    }

    @Override
    public void initViewOperate() {
        //返回
        rela_commen_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //时间
        lin_commen_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker works with minute precision, so the current time is formatted to that
                // pattern when no date has been chosen yet.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String date = tx_commen_timer.getText().toString().trim();
                if (date.equals("")) {
                    date = sdf.format(new Date());
                }
                mCustomDatePicker = new CustomDatePicker_two(act, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String timer) {
                        // A full value such as "yyyy-MM-dd HH:mm" has 16 characters and is cut to
                        // its first 10, keeping only the day part. Shorter values are shown
                        // unchanged.
                        if (timer.length() == 16) {
                            timer = timer.substring(0, 10);
                        }
                        tx_commen_timer.setText(timer);
                    }
                }, "1900-01-01 00:00", "2100-01-01 00:00");
                mCustomDatePicker.showSpecificTime(false);
                mCustomDatePicker.setIsLoop(false);
                mCustomDatePicker.show(date);
            }
        });

        // 拖动照片
        grid_commen.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // A position equal to mFiles.size() is past the last file, so drags to or from it
                // are ignored.
                if (to != mFiles.size() && from != mFiles.size()) {
                    FileBean temp = mFiles.get(from);
                    // Moves the item step by step with adjacent swaps. With [A,B,C,D], from=1 and
                    // to=3, swap(1,2) gives [A,C,B,D] and swap(2,3) gives [A,C,D,B]. B ends at
                    // index 3, and set(to, temp) writes B there again.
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
                    mFileAdapter.upDataList(mFiles);//适配器加载数据
                }
            }
        });

        mFileAdapter.setOnItemClickListener(new EditorImageFileGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Tapping any grid cell opens the picker with the current files.
                mFilePicker.initBottom(mFiles, "图频文件");
            }
        });

        // 文件监听
        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> list) {
                // The picker's list replaces the field's reference, so later drags and uploads use
                // the new list.
                mFiles = list;
                mFileAdapter.upDataList(mFiles);//适配器加载数据
            }
        });

        //保存
        but_commen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is the only required input; without it a type-specific hint is shown
                // and nothing is sent.
                if (tx_commen_timer.getText().toString().equals("")) {//请选择开工/竣工日期
                    if (type.equals("开工")) {
                        ToastUtils.show("请选择开工日期");
                    } else if (type.equals("竣工")) {
                        ToastUtils.show("请选择竣工日期");
                    }
                    return;
                }
                // With files, onOSSLoad calls onCommenOrder after the upload succeeds. Without
                // files, the order is sent directly and includes files only if comment_files
                // already holds upload results.
                if (mFiles.size() > 0) {
                    onOSSLoad();
                } else {
                    onCommenOrder();
                }
            }
        });
    }

    //提交开工/竣工
    private void onCommenOrder() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        if (type.equals("开工")) {
            // "开工" is sent as status 1 and "竣工" as status 2.
            map.put("status", "1");
        } else if (type.equals("竣工")) {
            map.put("status", "2");
        }
        // Sends the date text as the picker left it, normally its first ten characters.
        map.put("date", tx_commen_timer.getText().toString());
        if (comment_files.size() > 0) {
            // The uploaded file beans go as a single JSON string, and the key is left out when the
            // list is empty.
            map.put("files", new Gson().toJson(comment_files));
        }
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postCommenOrder(map);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                if (type.equals("开工")) {
                    ToastUtils.show("开工成功");
                } else if (type.equals("竣工")) {
                    ToastUtils.show("竣工成功");
                }
                // Reports success to the caller through the result code before closing.
                setResult(PROJECT_COMMEN);
                finish();
            }

            @Override
            public void onError(int errorCode, String msg, String localizedMessage) {
                // Uses the server message when there is one and a generic failure text otherwise.
                ToastUtils.show(msg != null && !msg.isEmpty() ? msg : "提交失败");
            }
        });

    }

    /**
     * 文件上传
     */
    private void onOSSLoad() {
        // Local dialog closed on both upload success and failure; onCommenOrder shows no dialog of
        // its own.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "上传中...");
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onProgressNumber() {

            }

            @Override
            public void onSuccess(ArrayList<FileBean> list, int code) {
                LoadingUtil.closeDialog(mDialog);
                // Upload results are kept in the field so onCommenOrder can serialize them.
                comment_files = list;
                onCommenOrder();
            }

            @Override
            public void onFailure() {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show("上传失败");
            }
        });
        //创建OSSClient实例
        OSSClientUtil mOss = new OSSClientUtil(act);
        mOss.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient oss, String bucket) {
                // The upload starts only after OSSClientUtil hands over an authorized client and
                // bucket, and it covers all picked files.
                mUploadFiles.uploadFiles(oss, mFiles, 0, bucket, "project/");
            }
        });
        // Both listeners are attached before this call so the authorization and upload callbacks
        // have somewhere to go.
        mOss.getOSSAccredit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the file picker handle the results of what it launched; its result then arrives
        // through onResult.
        mFilePicker.onActivityResult(requestCode, resultCode, data);
    }
}
