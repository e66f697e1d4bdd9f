/*
 * Shows a screen whose title comes from the "name" extra of the launching intent. If that extra is
 * absent, it uses the fixed title 项目模型 instead, and the close image is passed to the base class's
 * finishAct.
 */
package com.fenlenor.tjej.project.webgl;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;

public class NoWebGLActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_web_gl);

        TextView mTvTitle = findViewById(R.id.activity_no_web_gl_title);
        // WorkTableJump puts the tapped entry's name under this same key.
        String name = getIntent().getStringExtra("name");
        if (name == null)
            mTvTitle.setText("项目模型");
        else
            mTvTitle.setText(name);

        finishAct((ImageView) findViewById(R.id.activity_no_web_gl_finish));
    }
}
