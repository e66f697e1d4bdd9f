/*
 * Form to write or edit the shut-down reason for one date, passed in through intent extras
 * together with the project id. Empty content opens the new-entry mode with the hint shown, and
 * any other content opens the edit mode with the text prefilled. On submit, blank text only shows
 * a toast. A new entry first asks for confirmation that the shut-down cannot be cancelled and
 * postpones the schedule, while an edit posts straight away. Posting sends a one-element JSON
 * array of date and reason, and on success it routes back to the calendar screen and finishes.
 */
package com.fenlenor.tjej.project.builder.shutdown;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.LoadingUtil;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

@Route(path = "/saas/project/builder/shutdown/editorial")
public class EditorialShutdownCauseActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTvTitle;
    private LinearLayout mLinearHint;
    private TextView mTvDate;
    private EditText mEditContent;
    private Button mButton;
    /**
     * Both fields are copied from the intent in initData and used in the confirmation title and
     * the request.
     */
    private String project_id;

    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorial_shutdown_cause);
        initView();
        initData();
        initViewOperate();

    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_editorial_shutdown_cause_finish);
        mTvTitle = (TextView) findViewById(R.id.activity_editorial_shutdown_cause_title);
        mLinearHint = (LinearLayout) findViewById(R.id.activity_editorial_shutdown_cause_hint);
        mTvDate = (TextView) findViewById(R.id.activity_editorial_shutdown_cause_date);
        mEditContent = (EditText) findViewById(R.id.activity_editorial_shutdown_cause_content);
        mButton = (Button) findViewById(R.id.activity_editorial_shutdown_cause_button);
    }

    @Override
    public void initData() {
        date = getIntent().getStringExtra("date");
        project_id = getIntent().getStringExtra("project_id");
        mTvDate.setText("停工日期 ：" + date);
        String content = getIntent().getStringExtra("content");
        // Expects a non-null content extra; both routes that open this screen pass one, using an
        // empty string for a new entry.
        if (content.equals("")) {
            mTvTitle.setText("填写停工原因");
            mLinearHint.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setText("编辑停工原因");
            mLinearHint.setVisibility(View.GONE);
            mEditContent.setText(content);
        }


    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input made only of spaces count as empty.
                String content = mEditContent.getText().toString().trim();

                if (content.equals("")) {
                    ToastUtils.show("请输入停工原因");
                } else {
                    // The hint's visibility doubles as the new-or-edit flag set in initData.
                    if (mLinearHint.getVisibility() == View.VISIBLE) {
                        // The button labelled "confirm shut-down" is passed as the negative button
                        // and triggers the post; the "cancel" button has no listener.
                        new DialogUtil(act).builder()
                                .setGone()
                                .setTitle("确定" + date + "停工？")
                                .setMsg("设置停工后不可取消，整体工期将会顺延")
                                .setCancelable(false)
                                .setNegativeButton("确定停工", R.color.c3171F1, true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        postDailyConstructionSetShutDate(content);
                                    }
                                }).setPositiveButton("取消", R.color.c3171F1, false, null)
                                .show();

                    } else {
                        postDailyConstructionSetShutDate(content);
                    }
                }
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //设置停工
    private void postDailyConstructionSetShutDate(String content) {
        Gson gson = new Gson();
        // Gson turns the list into an array like [{"shut_date": date, "reason": content}], so the
        // field names of shut_data_bean are the JSON keys the server receives.
        ArrayList<shut_data_bean> shut_data_beans = new ArrayList<>();
        shut_data_beans.add(new shut_data_bean(date, content));
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postDailyConstructionSetShutDate(project_id, gson.toJson(shut_data_beans));
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                LoadingUtil.closeDialog(mDialog);
                // Routing to the calendar screen makes it fetch again, through onCreate or
                // onNewIntent, so the new shut-down mark appears.
                ARouter.getInstance().build("/saas/project/builder/shutdown").navigation();
                finish();
            }

            @Override
            public void onError(int httpCode, String message, String errorDetails) {
                ToastUtils.show(message);
                LoadingUtil.closeDialog(mDialog);
            }
        });

    }

    /**
     * Renaming either field changes the JSON key sent to the server.
     */
    private class shut_data_bean {
        String shut_date;
        String reason;

        public shut_data_bean(String date, String content) {
            this.shut_date = date;
            this.reason = content;
        }
    }


}
