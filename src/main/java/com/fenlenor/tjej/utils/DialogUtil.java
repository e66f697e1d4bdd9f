/*
 * Wraps a Dialog built from the dialogutil layout. builder must run first, because it creates the
 * dialog and finds the views that every other method uses, and those fields are null until it
 * runs. Each builder call makes a fresh dialog and drops earlier settings. show decides the
 * divider at the last step, from the buttons that ended up visible.
 */
package com.fenlenor.tjej.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.fenlenor.tjej.R;

/**
 * 确认对话框
 * new DialogUtil(act).builder().setGone().setTitle("…").setMsg("…").setCancelable(false)
 * .setNegativeButton("确定", color, true, listener).setPositiveButton("取消", color, false, null).show();
 * setGone hides every part; each setter shows its own part again. Either button closes the
 * dialog and then runs its listener (null only closes).
 */
public class DialogUtil {
    private final Context context;
    /**
     * Kept from the constructor and applied to each window that builder creates; 0.5 by default.
     */
    private final float dimAmount;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;
    private View line;

    public DialogUtil(Context context) {
        this(context, 0.5);
    }

    /**
     * @param dimAmount 背景变暗程度 0~1
     */
    public DialogUtil(Context context, double dimAmount) {
        this.context = context;
        this.dimAmount = (float) dimAmount;
    }

    public DialogUtil builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogutil, null);
        txtTitle = view.findViewById(R.id.dialogutil_title);
        txtMsg = view.findViewById(R.id.dialogutil_msg);
        btnNeg = view.findViewById(R.id.dialogutil_negative);
        btnPos = view.findViewById(R.id.dialogutil_positive);
        line = view.findViewById(R.id.dialogutil_line);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // A transparent window background means only the layout itself is drawn, without the
        // default window background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog takes 80% of the screen width, so a screen 1080 px wide gives 864 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.dimAmount = dimAmount;
        // The changed attributes are set back on the window so the new width and dim take effect.
        window.setAttributes(lp);
        // dimAmount has effect only while FLAG_DIM_BEHIND is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public DialogUtil setGone() {
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        return this;
    }

    public DialogUtil setTitle(String title) {
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
        return this;
    }

    public DialogUtil setMsg(String msg) {
        txtMsg.setVisibility(View.VISIBLE);
        txtMsg.setText(msg);
        return this;
    }

    public DialogUtil setCancelable(boolean cancel) {
        // One flag governs both the back key and a touch outside; this method can't set them
        // apart.
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param bold 文字加粗
     */
    public DialogUtil setNegativeButton(String text, @ColorRes int color, boolean bold, View.OnClickListener listener) {
        setButton(btnNeg, text, color, bold, listener);
        return this;
    }

    public DialogUtil setPositiveButton(String text, @ColorRes int color, boolean bold, View.OnClickListener listener) {
        setButton(btnPos, text, color, bold, listener);
        return this;
    }

    private void setButton(TextView button, String text, int color, boolean bold, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        // color is a colour resource id resolved through the context, not an ARGB value.
        button.setTextColor(ContextCompat.getColor(context, color));
        button.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Setting the same button again replaces its click handler.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Set the buttons before calling show, because the divider is decided here and a button
     * changed afterwards leaves it out of date until show runs again.
     */
    public void show() {
        // The divider stands only between two buttons.
        line.setVisibility(btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
