/*
 * Loading dialog that inflates a caller-chosen layout in onCreate and shows either a message or no
 * text. The message is fixed in the constructor and applied only when onCreate runs. The layout
 * passed in must contain the tips_loading_msg TextView, or onCreate fails on the null view.
 */
package com.fenlenor.tjej.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;

public class LoadingDialog extends AlertDialog {

    private int layoutResId;
    private TextView tips_loading_msg;
    private RelativeLayout mRelativeLayout;

    private String m_message = null;

    public LoadingDialog(Context context, int layoutResId){
        super(context);
        this.layoutResId = layoutResId;
        // Without a message argument, the dialog always uses the R.string.loading text.
        m_message = context.getResources().getString(R.string.loading);
    }

    public LoadingDialog(Context context,int layoutResId,String message) {
        super(context);
        this.layoutResId = layoutResId;
        // Null, empty, or the literal text "null" all fall back to R.string.loading. Any other
        // string is shown as given.
        if (message == null || message.equals("") || message.equals("null")) {
            m_message = context.getResources().getString(R.string.loading);
        } else {
            m_message = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);

        mRelativeLayout = (RelativeLayout) findViewById(R.id.view_tips_loading);


        // The literal 隐藏 acts as a marker: the text view is removed from the layout instead of
        // showing the word.
        if (m_message.equals("隐藏")){
            tips_loading_msg.setVisibility(View.GONE);
        }else {
            tips_loading_msg.setText(m_message);
        }

    }
}
