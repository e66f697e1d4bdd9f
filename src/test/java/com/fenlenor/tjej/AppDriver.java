package com.fenlenor.tjej;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.main.message.MessageProListActivity;
import com.fenlenor.tjej.mqtt.MqttHelper;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.MainCollectorUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: launches the manifest's launcher activity, starts
 * every activity the app starts (following the manifest's launch modes), finishes what the app
 * finishes and hands its result to the screen below, and idles the main looper while the backend
 * answers on OkHttp's threads.
 */
public final class AppDriver {
    private static final List<AppDriver> running = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The screen on top when each screen was started, the only one that can receive its result. */
    private final Map<Activity, Activity> startedBy = new IdentityHashMap<>();

    /**
     * Starts the app from its launcher, as in a new process: Robolectric keeps static state from
     * test to test, so the app's process-wide state starts afresh first.
     */
    public static AppDriver launch() {
        MainCollectorUtil.activities.clear();
        ActivityCollectorUtil.activities.clear();
        MessageProListActivity.activities.clear();
        MyApplication.messageTag = false;
        MyApplication.isEnterpriseBacklog = 0;
        MyApplication.backlogOperationSuccess = false;
        MyApplication.mqttHelper = new MqttHelper();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        AppDriver driver = new AppDriver();
        running.add(driver);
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

    /** Closes every screen of every run, as the end of the process would. */
    public static void closeAll() {
        for (AppDriver driver : running) {
            for (ActivityController<? extends Activity> c : driver.stack) c.get().finish();
            driver.step();
        }
        running.clear();
        MyApplication.mqttHelper.disconnect();
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int mode = launchMode(intent);
            for (int i = stack.size() - 1; i >= 0; i--) {
                boolean reused = mode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1;
                if (reused && type.isInstance(stack.get(i).get())) {
                    for (int above = i + 1; above < stack.size(); above++) stack.get(above).get().finish();
                    dropFinished();
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
            Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
            stack.add(Robolectric.buildActivity(type, intent).setup());
            startedBy.put(stack.get(stack.size() - 1).get(), top);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The manifest's launch mode; a library's activity, which the app's manifest does not list, starts standard. */
    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException libraryActivity) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Destroys the finished screens; each hands its result to the screen below it, if that one started it and asked for it. */
    private void dropFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                stack.remove(i);
                Activity done = c.get();
                Activity opener = startedBy.remove(done);
                if (i == 0 || stack.get(i - 1).get().isFinishing() || opener != stack.get(i - 1).get()) continue;
                try {
                    shadowOf(stack.get(i - 1).get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForAResult) {
                }
            }
        }
    }

    /** One round: runs what is due on the main thread, starts started activities, drops finished ones. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) start(next);
        }
        dropFinished();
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

    /** Recreates the top screen as the host does on a rotation: its saved state goes to a new instance. */
    public void rotate() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        Activity before = top.get();
        top.recreate();
        startedBy.put(top.get(), startedBy.remove(before));
        step();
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

    /** The view with this id in the latest dialog on screen that has one; the app may open a loading dialog over it. */
    public View dialogView(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        throw new AssertionError("no dialog on screen has the view " + id);
    }

    /** The shown view whose text starts with the given one: on the showing dialogs (last first), the last popup, or the top activity. */
    public View find(String text) {
        View hit = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; hit == null && i >= 0; i--) {
            if (dialogs.get(i).isShowing()) hit = find(dialogs.get(i).getWindow().getDecorView(), text);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (hit == null && popup != null && popup.isShowing()) hit = find(popup.getContentView(), text);
        Activity top = current();
        return hit != null || top == null ? hit : find(top.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Waits until a text shows (see find) and returns its view. */
    public View see(String text) {
        View[] found = new View[1];
        waitFor(text, () -> (found[0] = find(text)) != null);
        return found[0];
    }

    /** Waits until a text shows and clicks it, or the first clickable view that holds it. */
    public void tap(String text) {
        View view = see(text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        if (!view.performClick()) throw new AssertionError("nothing happens on a click of " + text);
        step();
    }

    /** The texts on the top activity and on the showing dialogs, one line each. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        if (top != null) {
            out.append("[").append(top.getClass().getSimpleName()).append("]\n");
            texts(top.getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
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
