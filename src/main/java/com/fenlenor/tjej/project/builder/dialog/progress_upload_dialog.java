/*
 * Shows a dialog with two lines of text, a content message and a number, that callers refresh
 * during an upload through setContent. onCreate inflates the layout and looks up both text views,
 * so setContent must only be called after the dialog has been created.
 */
package com.fenlenor.tjej.project.builder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseInterface;

/*
 * 上传进度的 dialog
 */
public class progress_upload_dialog extends AlertDialog implements BaseInterface {
    /**
     * Activity whose main thread receives the text updates.
     */
    private Activity act;

    private TextView mTvContent,mTvNumber;

    public progress_upload_dialog(Activity act) {
        super(act);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_upload_dialog_layout);

        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mTvContent = findViewById(R.id.progress_upload_dialog_layout_content);
        mTvNumber = findViewById(R.id.progress_upload_dialog_layout_number);
    }

    /**
     * Posts the change to the activity's UI thread, so it may be called from any thread while the
     * views are still only touched on the main thread.
     */
    public void setContent(String content, String number) {

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTvContent.setText(content);
                mTvNumber.setText(number);

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOperate() {

    }

}
