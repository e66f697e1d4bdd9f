package com.fenlenor.tjej;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.MainCollectorUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: launches the manifest's launcher activity, starts
 * every activity the app starts, finishes what the app finishes, and idles the main looper while
 * the backend answers on OkHttp's threads.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * Starts the app from its launcher, as in a new process: Robolectric keeps static state from
     * test to test, so the app's lists of open screens are emptied first.
     */
    public static AppDriver launch() {
        MainCollectorUtil.activities.clear();
        ActivityCollectorUtil.activities.clear();
        AppDriver driver = new AppDriver();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        driver.start(main);
        return driver;
    }

    /** Starts the app and logs in on its login screen with an account and password, up to the main screen. */
    public static AppDriver loggedIn(String account, String password) {
        AppDriver app = launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        app.type(login, R.id.activity_login_account, account);
        app.type(login, R.id.activity_login_password, password);
        ((CheckBox) login.findViewById(R.id.activity_login_policy_check)).setChecked(true);
        app.click(login, R.id.activity_login_button);
        app.waitForActivity(MainActivity.class);
        return app;
    }

    public void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        step();
    }

    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) throw new AssertionError("nothing happens on a click of " + view);
        step();
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One round: runs what is due on the main thread, starts started activities, drops finished ones. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                stack.remove(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds; fails after twenty seconds. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen:\n" + screen());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Waits until the activity on top is of the given type, and returns it. */
    public <T extends Activity> T waitForActivity(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** The texts on the top activity and on the dialog shown last, one line each. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        if (top != null) {
            out.append("[").append(top.getClass().getSimpleName()).append("]\n");
            texts(top.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) out.append(text).append('\n');
            else if (hint != null && hint.length() > 0) out.append("(").append(hint).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
