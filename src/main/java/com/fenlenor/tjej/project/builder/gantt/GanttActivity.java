/*
 * Full-screen screen that hosts the construction progress chart inside a pager. onCreate sets the
 * layout, then initView finds the views, initData fills in the title and the pager, and
 * initViewOperate wires the close button. initData uses the views that initView finds, so that
 * order must hold. The pager gets a single fragment, built each time the activity is created.
 */
package com.fenlenor.tjej.project.builder.gantt;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.builder.gantt.adapter.Construction_Adapter;
import com.fenlenor.tjej.project.builder.gantt.fragment.BuilderProgressFragment;
import com.fenlenor.tjej.project.builder.gantt.view.NoScrollViewPager;

import java.util.ArrayList;

//施工进度甘特图
public class GanttActivity extends BaseActivity implements BaseInterface {
    private NoScrollViewPager viewPager;
    private ImageView mFinish;
    private TextView mTvTitle;

    /**
     * Pages shown by the pager; initData adds exactly one.
     */
    private ArrayList<Fragment> fragment_list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gantt);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        // Sets the window flag that hides the status bar while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   //设置为全屏模式
        viewPager=findViewById(R.id.activity_gantt_viewpager);
        mFinish=findViewById(R.id.activity_gantt_finish);
        mTvTitle=findViewById(R.id.activity_gantt_title);
    }

    @Override
    public void initData() {
        mTvTitle.setText("施工实时进度");
        fragment_list.add(new BuilderProgressFragment());

        viewPager.setAdapter(new Construction_Adapter(getSupportFragmentManager(),fragment_list));
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initViewOperate() {
        // The close icon ends the activity.
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
