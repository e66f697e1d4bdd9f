package com.fenlenor.tjej.login.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;

/**
 * Shown when the server refuses the enterprise list with 205: the account still has its first,
 * weak password. The only way on is to set a username and a new password on the first-login
 * page (/saas/login/first).
 */
public class Password_security_low_Dialog extends AlertDialog {
    private Activity activity;

    public Password_security_low_Dialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password_security_low);
        Button mButton = findViewById(R.id.dialog_password_security_low_button);
        mButton.setOnClickListener(v -> {
            dismiss();
            ARouter.getInstance().build("/saas/login/first").navigation(activity);
        });
    }
}
