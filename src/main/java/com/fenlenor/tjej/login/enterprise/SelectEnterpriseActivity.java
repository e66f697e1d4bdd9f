/*
 * Shows the enterprises from the "data" extra as a list and lets the user pick one before
 * continuing. The adapter reports taps through its listener, which stores the chosen id and lights
 * the button. The button then starts the SelectEnterprise chain at the selection step with type
 * "enterprise". Back needs two presses within two seconds, then finishes the pages in both
 * activity collectors and exits the process.
 */
package com.fenlenor.tjej.login.enterprise;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.login.SelectEnterprise;
import com.fenlenor.tjej.login.bean.EnterprisesBean;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.MainCollectorUtil;

// 选择企业页面
public class SelectEnterpriseActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private Button mButton;
    private SelectEnterpriseAdapter mAdapter;
    /**
     * An empty string means nothing has been chosen; the button ignores clicks until a row is
     * tapped.
     */
    private String mSelectEnterpriseId = "";
    private long touchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_enterprise);
        // The order matters: initView creates the adapter that initData fills and initViewOperate
        // attaches listeners to.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mRecycler = findViewById(R.id.activity_select_enterprise_recycler);
        mButton = findViewById(R.id.activity_select_enterprise_button);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectEnterpriseAdapter(act);
        // Starts the adapter with an empty list and the empty selection, so no row is marked.
        mAdapter.upDataList(null, mSelectEnterpriseId);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String data = getIntent().getStringExtra("data");
        // The extra holds the raw JSON of the enterprise list response, parsed into the same bean
        // type.
        EnterprisesBean enterprisesBean = new Gson().fromJson(data, EnterprisesBean.class);
        mAdapter.upDataList(enterprisesBean.getData().getItems(), mSelectEnterpriseId);
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new SelectEnterpriseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                mButton.setBackgroundResource(R.drawable.button_on_bg);
                mSelectEnterpriseId = id;
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectEnterpriseId.equals(""))
                    return;
                // Each click makes a new loading dialog and SelectEnterprise; the chain closes the
                // dialog when it completes or fails.
                Dialog loadingDialog = LoadingUtil.createLoadingDialog(act, "加载中");
                // With type "enterprise", errors only show a toast and this page stays open for
                // another try.
                SelectEnterprise selectEnterprise = new SelectEnterprise(act, loadingDialog, "enterprise");
                selectEnterprise.postUserSelectEnterprise(mSelectEnterpriseId);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // A first press, or one 2000 ms or more after the last, only shows the hint and
            // records the time. For example, presses at t=0 and t=1500 exit, while t=0 and t=2500
            // just show the hint again.
            if (currentTime - touchTime >= 2000) {
                ToastUtils.show("再按一次返回键关闭程序");
                touchTime = currentTime;
            } else {
                // 关闭程序
                MainCollectorUtil.finishAll();
                ActivityCollectorUtil.finishAll();
                System.exit(0);
            }
            // Back is consumed, so it never just finishes this page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
