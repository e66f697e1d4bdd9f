/*
 * Shows a small choice dialog with two option rows and a close icon. Tapping an option passes a
 * fixed label string to the registered listener and then hides the dialog, while the close icon
 * only hides it. onCreate sets the layout, looks up the views in initView, then attaches click
 * handlers in initViewOperate, so that order must hold. The listener has to be set through
 * setOnDismissClickListener before the user taps an option.
 */
package com.fenlenor.tjej.project.project_file_data.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseInterface;

public class addSelectionDialog extends AlertDialog implements BaseInterface  {

    /**
     * Receives the label of the tapped row; the caller supplies it through
     * setOnDismissClickListener.
     */
    private OnDismissClickListener mListener;
    ImageView mImageCancel;
    LinearLayout mLinearFolder;
    LinearLayout mLinearFile;
    /**
     * 构造函数
     * @param context 上下文
     */
    public addSelectionDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById looks the views up in it.
        setContentView(R.layout.add_selection_dialog_layout);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mImageCancel = findViewById(R.id.add_selection_dialog_layout_finish);
        mLinearFolder = findViewById(R.id.add_selection_dialog_layout_folder);
        mLinearFile = findViewById(R.id.add_selection_dialog_layout_file);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOperate() {
        mLinearFolder.setOnClickListener(view -> {// 新建文件夹
            // The listener is called before hiding, so the caller gets the label "新建文件夹" and can
            // react while the dialog closes.
            mListener.onDismissClick("新建文件夹");
            mDismiss();
        });
        mLinearFile.setOnClickListener(view -> {// 上传图频
            mListener.onDismissClick("上传图频");
            mDismiss();
        });
        mImageCancel.setOnClickListener(view -> {// 关闭
            mDismiss();
        });
    }



    /**
     * 点击监听
     */
    public interface OnDismissClickListener {
        /**
         * name is the fixed label of the tapped row, never text typed by the user.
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

}
