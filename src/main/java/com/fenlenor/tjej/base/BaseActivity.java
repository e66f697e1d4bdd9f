/*
 * Base page that keeps act pointing at itself. It adds each page to ActivityCollectorUtil in
 * onCreate and removes it in onDestroy.
 */
package com.fenlenor.tjej.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlenor.tjej.utils.ActivityCollectorUtil;

/**
 * 页面基类：act 指向当前页面，页面由 ActivityCollectorUtil 统一管理
 */
public class BaseActivity extends AppCompatActivity {
    protected Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // act is assigned before super.onCreate so that it is already set during anything that
        // call triggers.
        act = this;
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    /**
     * 标题栏返回键：点击关闭当前页面
     */
    protected void finishAct(View back) {
        // Wires the given view's click to finish, so any view can act as the back button.
        back.setOnClickListener(v -> finish());
    }

    protected void startAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
