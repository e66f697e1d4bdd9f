/*
 * Screen shown after a to-do operation succeeds. Both buttons close every activity tracked by
 * ActivityCollectorUtil. The advance button then also opens the project detail route with the
 * project id that BacklogJump saved. Back is ignored, so the user has to choose one of the two
 * buttons.
 */
package com.fenlenor.tjej.main.backlog;

import android.os.Bundle;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.KvDataUtil;

/**
 * 操作成功页面
 */
public class backlogOperationSuccessActivity extends BaseActivity implements BaseInterface {

    private Button mButtonBack,mButtonAdvance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backlog_operation_success);

        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        //返回
        mButtonBack = findViewById(R.id.activity_backlog_operation_success_back);
        //高级操作
        mButtonAdvance = findViewById(R.id.activity_backlog_operation_success_advance);
    }

    @Override
    public void initViewOperate() {
        mButtonBack.setOnClickListener(v -> {
            ActivityCollectorUtil.finishAll();
        });

        mButtonAdvance.setOnClickListener(v -> {
            ActivityCollectorUtil.finishAll();

            // Clears the to-do kind marker that BacklogJump set to 1 or 2 before the project
            // detail opens.
            MyApplication.isEnterpriseBacklog = 0;

            // Navigates after finishAll, so the detail screen starts on its own and does not stack
            // on the closed screens.
            ARouter.getInstance()
                    .build("/saas/project/detail")
                    .withString("id",KvDataUtil.get_project_id())
                    .navigation();
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Left empty without calling super, so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }
}
