// Stand-in for the scanning screen of the yzq ZXing scanner module. No camera is used: the
// scanned text comes from the "content" extra or is typed into the field, and is posted on
// EventBus as code_my_event, as the scanner does after decoding a code. It closes on the
// "finish" command and clears the field for another scan on "refresh".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yzq.zxinglibrary.bean.code_my_event;
import com.yzq.zxinglibrary.bean.code_my_event_callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CaptureActivity extends Activity {
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mEditText = new EditText(this);
        mEditText.setHint("扫描内容");
        Button button = new Button(this);
        button.setText("确定");
        button.setOnClickListener(v -> scanned(mEditText.getText().toString().trim()));
        root.addView(mEditText);
        root.addView(button);
        setContentView(root);
        EventBus.getDefault().register(this);

        String content = getIntent().getStringExtra("content");
        if (content != null) {
            mEditText.setText(content);
            scanned(content);
        }
    }

    private void scanned(String content) {
        EventBus.getDefault().post(new code_my_event(content));
    }

    @Subscribe
    public void onEvent(code_my_event_callback callback) {
        if ("finish".equals(callback.getContent())) {
            finish();
        } else if ("refresh".equals(callback.getContent())) {
            mEditText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
