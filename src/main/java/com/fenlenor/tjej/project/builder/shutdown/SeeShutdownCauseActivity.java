/*
 * Read-only page showing the shut-down date and its reason, both taken from the intent. Its button
 * forwards the same date, project id and reason to the editor route. Because the reason reaches
 * the editor as non-empty content, the editor opens in edit mode with the text prefilled and saves
 * without the confirmation dialog.
 */
package com.fenlenor.tjej.project.builder.shutdown;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;

@Route(path = "/saas/project/builder/shutdown/see")
public class SeeShutdownCauseActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTvDate;
    private TextView mTvContent;
    private Button mButton;
    private String date;
    private String project_id;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_shutdown_cause);
        initView();
        initData();
        initViewOperate();

    }


    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_see_shutdown_cause_finish);
        // The back icon is wired through the base class helper rather than its own listener.
        finishAct(mFinish);
        mTvDate = (TextView) findViewById(R.id.activity_see_shutdown_cause_date);
        mTvContent = (TextView) findViewById(R.id.activity_see_shutdown_cause_content);
        mButton = (Button) findViewById(R.id.activity_see_shutdown_cause_button);
    }

    @Override
    public void initData() {
        date = getIntent().getStringExtra("date");
        project_id = getIntent().getStringExtra("project_id");
        mTvDate.setText(date);
        // Kept in a field so the edit button can pass the same text on to the editor.
        content = getIntent().getStringExtra("content");
        mTvContent.setText(content);

    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor in edit mode as long as the content is non-empty, because the
                // editor only shows its new-entry hint and confirmation when the content is an
                // empty string.
                ARouter.getInstance().build("/saas/project/builder/shutdown/editorial")
                        .withString("date", date)
                        .withString("project_id", project_id)
                        .withString("content", content)
                        .navigation();
            }
        });
    }


}
