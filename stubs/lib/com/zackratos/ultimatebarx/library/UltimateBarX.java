// Stand-in for com.zackratos.ultimatebarx (UltimateBarX, status bar styling):
// UltimateBarX.with(activity).fitWindow(boolean).light(boolean).applyStatusBar().
package com.zackratos.ultimatebarx.library;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

public class UltimateBarX {
    private final FragmentActivity activity;
    private boolean fitWindow = true;
    private boolean light;

    private UltimateBarX(FragmentActivity activity) {
        this.activity = activity;
    }

    public static UltimateBarX with(FragmentActivity activity) {
        return new UltimateBarX(activity);
    }

    /**
     * true: the content stays below the status bar; false: it is drawn under it.
     */
    public UltimateBarX fitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
        return this;
    }

    /**
     * true: dark status bar icons for a light background.
     */
    public UltimateBarX light(boolean light) {
        this.light = light;
        return this;
    }

    public void applyStatusBar() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!fitWindow) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
