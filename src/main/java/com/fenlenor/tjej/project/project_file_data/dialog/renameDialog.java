/*
 * Asks the user for a name and, depending on the exact title string it was built with, sends a
 * rename-file, rename-folder or create-folder request through ApiService, with a loading dialog
 * shown while the call runs. On success it shows a toast, passes the entered name to the
 * registered listener, closes the loading dialog and hides itself. On error it shows the message
 * in a toast and stays open so the user can edit the name and retry. The title also picks the
 * header text and the input hint. Constructor arguments are read only later in onCreate and in the
 * click handler.
 */
package com.fenlenor.tjej.project.project_file_data.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseEditText;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.LoadingUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class renameDialog extends AlertDialog implements BaseInterface {

    private Button mButtonCancel;
    private Button mButtonVerify;
    private BaseEditText mEdittext;
    private String title;
    /**
     * Sent as the second argument of each request; what it identifies depends on the operation
     * chosen by title.
     */
    private String id;
    private String project_id;
    /**
     * Set only by the five-argument constructor and read only when renaming a file.
     */
    private String fileType;
    private OnDismissClickListener mListener;
    /**
     * Kept as an Activity because both the loading dialog and MyCallback are created with it.
     */
    private Activity act;
    /**
     * 构造函数
     * @param context 上下文
     */
    public renameDialog(Activity context, String title, String id, String project_id) {
        super(context);
        this.act = context;
        this.title = title;
        this.id = id;
        this.project_id = project_id;
    }
    /**
     * This form supplies fileType, which the "重命名文件" branch appends to the new name.
     */
    public renameDialog(Activity context, String title, String id, String project_id,String fileType) {
        super(context);
        this.act = context;
        this.title = title;
        this.id = id;
        this.project_id = project_id;
        this.fileType = fileType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_dialog_layout);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        TextView mTitle = findViewById(R.id.rename_dialog_layout_title);
        mEdittext = findViewById(R.id.rename_dialog_layout_edittext);
        mButtonCancel = findViewById(R.id.rename_dialog_layout_button_cancel);
        mButtonVerify = findViewById(R.id.rename_dialog_layout_button_verify);

        // Any title containing "重命名" shows just that word, so "重命名文件" and "重命名文件夹" share one
        // header; "新建文件夹" is shown as given.
        mTitle.setText(title.contains("重命名") ? "重命名" : title);
        // The folder hint is used whenever the title contains "文件夹", which covers both folder
        // rename and folder creation.
        if (title.contains("文件夹")){
            mEdittext.setHint("请输入文件夹名称");
        }else {
            mEdittext.setHint("请输入文件名称");
        }

        // 使软键盘可以显示出
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void initViewOperate() {
        mButtonVerify.setOnClickListener(view -> {
            // Trimming means input made only of spaces becomes empty and is rejected below.
            String content = mEdittext.getText().toString().trim();
            if (content.equals("")){
                ToastUtils.show("请输入名称");
                return;
            }
            // Created once before the branch; each success and error callback closes it.
            Dialog mDialog = LoadingUtil.createLoadingDialog(act,"");
            // These exact-equality checks differ from the contains checks in initView, so only the
            // three listed titles send a request.
            if (title.equals("重命名文件")){
                // 重命名
                ApiManager.getInstance().create(ApiService.class).postProjectMaterialRenameterial(project_id,id,content+"."+fileType).enqueue(new MyCallback<ResponseBody>(act) {
                // The server receives content plus "." plus fileType, e.g. "report" and "pdf" give
                // "report.pdf", while the listener below receives only "report".
                @Override
                    public void onSuccessful(Call<ResponseBody> call, String t) {
                        ToastUtils.show("操作成功");
                        mListener.onDismissClick(content);
                        LoadingUtil.closeDialog(mDialog);
                        // Hiding comes last, after the listener has run and the loading dialog is
                        // closed.
                        mDismiss();
                    }

                    @Override
                    public void onError(int code, String msg, String failureLog) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
            }else if (title.equals("重命名文件夹")){
                // 文件夹重命名
                ApiManager.getInstance().create(ApiService.class).postProjectMaterialRenameFolder(project_id,id,content).enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String t) {
                        ToastUtils.show("操作成功");
                        mListener.onDismissClick(content);
                        LoadingUtil.closeDialog(mDialog);
                        mDismiss();
                    }

                    @Override
                    public void onError(int code, String msg, String failureLog) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
            }else if (title.equals("新建文件夹")){
                // 新建文件夹
                ApiManager.getInstance().create(ApiService.class).postProjectMaterialInsertFolder(project_id,id,content).enqueue(new MyCallback<ResponseBody>(act) {
                    // Same flow as the rename branches; content is sent as the folder name with no
                    // extension added.
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String t) {
                        ToastUtils.show("操作成功");
                        mListener.onDismissClick(content);
                        LoadingUtil.closeDialog(mDialog);
                        mDismiss();
                    }

                    @Override
                    public void onError(int code, String msg, String failureLog) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
            }
        });
        mButtonCancel.setOnClickListener(view -> {
            mDismiss();
        });
    }



    /**
     * 点击监听
     */
    public interface OnDismissClickListener {
        /**
         * name is the trimmed text the user entered, without any file extension.
         */
        void onDismissClick(String name);
    }

    /**
     * 传递监听对象
     * @param mListener this
     */
    public void setOnDismissClickListener(OnDismissClickListener mListener){
        this.mListener = mListener;
    }


    /**
     * 隐藏弹框
     */
    private void mDismiss() {
        // dismiss is called only while the dialog is shown.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Left empty; it exists to meet BaseInterface, and onCreate still calls it between initView
     * and initViewOperate.
     */
    @Override
    public void initData() {

    }
}
