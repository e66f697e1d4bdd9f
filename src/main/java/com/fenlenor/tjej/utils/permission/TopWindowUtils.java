/*
 * Shows a full-width popup at the top of an activity with a title and content, and dims the
 * activity window to half opacity while it is visible. show() only stores its arguments in static
 * fields and posts message 1 with a 200 ms delay. The handler then calls showAtLocation() only if
 * isPopupWindow is still true, so a dismiss() within that delay stops the popup from appearing.
 * One PopupWindow is built and reused until its content view detaches; the detach clears the
 * static field, so the next display inflates a fresh one.
 */
package com.fenlenor.tjej.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlenor.tjej.R;

public class TopWindowUtils {
    private static Activity activity;
    private static String title;
    private static String content;
    private static PopupWindow popupWindow;
    private static boolean isPopupWindow = true;

    public static void show(Activity activity, String title, String content) {
        TopWindowUtils.activity = activity;
        TopWindowUtils.title = title;
        TopWindowUtils.content = content;
        isPopupWindow = true;

        // Dropping any pending message means several calls within 200 ms produce a single display,
        // which uses the values from the last call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 200);

    }

    private static void showAtLocation() {
        final Activity activity = TopWindowUtils.activity;
        // After this the static field no longer holds the activity; the local copy is what the
        // dismiss listener captures.
        TopWindowUtils.activity = null;
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater
                    .inflate(R.layout.top_window_item, new LinearLayout(activity));

            // The detach listener compares against this captured instance, so it clears the static
            // field only while that field still points at this popup and not at a newer one.
            final PopupWindow created = popupWindow;
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (popupWindow == created) {
                        popupWindow = null;
                    }
                }
            });
            popupWindow.setContentView(view);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupTopAnim);
        }
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // Half alpha is undone only by the dismiss listener below; setting the listener after this
        // call still works because it is in place before any dismiss can happen.
        setAttributes(activity, 0.5f);

        TextView tv_title_item = (TextView) popupWindow.getContentView().findViewById(R.id.top_window_item_title);
        TextView tv_content_item = (TextView) popupWindow.getContentView().findViewById(R.id.top_window_item_content);

        tv_title_item.setText(title);
        tv_content_item.setText(content);


        // Set again on every display so the listener restores the activity shown this time, not
        // the one from an earlier popup.
        popupWindow.setOnDismissListener(() -> setAttributes(activity, 1f));

    }

    private static void setAttributes(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void dismiss() {
        // Clearing the flag turns a message that is still pending into a no-op in handleMessage.
        isPopupWindow = false;
        activity = null;
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isPopupWindow) {
                showAtLocation();
            }
        }
    };


}
