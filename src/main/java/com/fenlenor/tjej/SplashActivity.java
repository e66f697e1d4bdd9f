package com.fenlenor.tjej;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.login.SelectEnterprise;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.version_upgrade.CheckApkUpgrade;

/**
 * 启动页: checks for a new version, then goes on with the stored login through the enterprise
 * chain ("init"), or opens the login page when no login is stored.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckApkUpgrade checkApkUpgrade = new CheckApkUpgrade(this);
        checkApkUpgrade.setonNoUpgradeClickListener(() -> {
            if (KvDataUtil.GetAuthorization().equals("")) {
                ARouter.getInstance().build("/saas/login").navigation();
                finish();
            } else {
                Dialog mDialog = LoadingUtil.createLoadingDialog(this, "加载中");
                new SelectEnterprise(this, mDialog, "init").postUserEnterprises();
            }
        });
        checkApkUpgrade.Check();
    }
}
