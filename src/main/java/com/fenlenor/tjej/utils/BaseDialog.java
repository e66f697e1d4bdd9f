/*
 * Builder stores texts and listeners, and create inflates the dialog_base_button layout, fills it,
 * wires the buttons and returns the dialog without showing it, so the caller still calls show.
 * Setters can run in any order before create.
 */
package com.fenlenor.tjej.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenlenor.tjej.R;

/**
 * 通用提示弹框: a title, an optional message and one or two buttons, built by Builder.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * Empty defaults mean an unset title or message is hidden, while an unset button text
         * gives a visible button with no text.
         */
        private String title = "";
        private String message = "";
        private String positiveText = "";
        private String neutralText = "";
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener neutralListener;
        /**
         * The dialog made by the last create call.
         */
        public Dialog mDialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /**
         * singleButton hides the neutral button. A button without a listener just closes the
         * dialog; a listener decides itself whether to dismiss.
         */
        public BaseDialog create(boolean singleButton) {
            final BaseDialog dialog = new BaseDialog(context);
            // Stored so the caller can reach and dismiss the dialog later; each create call
            // replaces it.
            mDialog = dialog;
            // The title feature has to be removed before setContentView runs, or
            // requestWindowFeature throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_base_button, null);
            TextView mTvTitle = layout.findViewById(R.id.dialog_base_button_title);
            TextView mTvMessage = layout.findViewById(R.id.dialog_base_button_message);
            TextView mPositive = layout.findViewById(R.id.dialog_base_button_positive);
            TextView mNeutral = layout.findViewById(R.id.dialog_base_button_neutral);
            View mLine = layout.findViewById(R.id.dialog_base_button_line);

            mTvTitle.setText(title);
            // Null and "" both hide the row, so setTitle(null) looks the same as never calling
            // setTitle.
            mTvTitle.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
            mTvMessage.setText(message);
            mTvMessage.setVisibility(message == null || message.equals("") ? View.GONE : View.VISIBLE);

            mPositive.setText(positiveText);
            // The lambda reads the Builder's field at click time, so a later setPositiveButton on
            // this Builder changes the action of a dialog that is already created.
            mPositive.setOnClickListener(v -> click(dialog, positiveListener, DialogInterface.BUTTON_POSITIVE));
            if (singleButton) {
                // With one button, the neutral button and its divider line both go, leaving the
                // positive button alone.
                mNeutral.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            } else {
                mNeutral.setText(neutralText);
                mNeutral.setOnClickListener(v -> click(dialog, neutralListener, DialogInterface.BUTTON_NEUTRAL));
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private void click(Dialog dialog, DialogInterface.OnClickListener listener, int which) {
            if (listener == null) {
                dialog.dismiss();
            } else {
                // which is BUTTON_POSITIVE or BUTTON_NEUTRAL, so one listener can serve both
                // buttons.
                listener.onClick(dialog, which);
            }
        }
    }
}
