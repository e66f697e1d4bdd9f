/*
 * Runs the app's main screen: a four-column grid tab bar over a frame that holds one fragment per
 * tab. Tab fragments are added once and then only hidden or shown, so each keeps its state while
 * another tab is visible. The backlog and message counts live in static fields. They are set by a
 * server fetch, by MQTT events arriving through EventBus, and by callbacks from the backlog and
 * message fragments, and every change is pushed to the grid adapter and to the launcher badge.
 * onCreate must run initView before initData, because initData configures the grid that initView
 * creates.
 */
package com.fenlenor.tjej;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.toast.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.login.bean.ReLoginEventbus;
import com.fenlenor.tjej.main.adapter.mainMyAdapter;
import com.fenlenor.tjej.main.interf.IFragmentCallback;
import com.fenlenor.tjej.main.mainFragmentBacklog;
import com.fenlenor.tjej.main.mainFragmentMessage;
import com.fenlenor.tjej.main.mainFragmentMine;
import com.fenlenor.tjej.main.mainFragmentProject;
import com.fenlenor.tjej.mqtt.MqttMessageEvent;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.utils.MainCollectorUtil;
import com.fenlenor.tjej.utils.Utils_Json;
import com.fenlenor.tjej.yunxin.BadgeNumberManager;
import com.fenlenor.tjej.yunxin.YunXinLogin;
import com.zackratos.ultimatebarx.library.UltimateBarX;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MainActivity extends AppCompatActivity implements BaseInterface {
    private GridView grid;
    private mainMyAdapter gridAdapter;

    /**
     * One flag per tab, true only at the selected index; initData rebuilds it and setItemClick
     * flips it in place.
     */
    private ArrayList<Boolean> items;
    /**
     * Indices match grid positions: 0 project, 1 backlog, 2 message, 3 mine. updateFragment and
     * onActivityResult look fragments up here by position.
     */
    private ArrayList<Fragment> frags = new ArrayList<>();

    private FragmentManager manager;
    /**
     * Last fragment shown; addOrShowFragment hides it before showing the next one.
     */
    private Fragment currentFragment;
    /**
     * Selected tab index; ReLoginEventbus can reset it, and onActivityResult uses it to pick which
     * fragment receives results.
     */
    private int initPosition = 0;

    /**
     * Static, so the counts outlive this activity instance; initView seeds the adapter from them
     * before any fetch completes.
     */
    private static int staticBacklogNumber;
    private static int staticMessageNumber;

    /**
     * Sets both the grid column count and the number of tab flags, matching the four fragments
     * that initFragment adds.
     */
    private static int moduleNumber = 4;

    IFragmentCallback iFragmentCallback = new IFragmentCallback() {
        @Override
        public void sendMsgToActivity(String msg, int number) {
            // Only "待办" updates the backlog count; any other message string is treated as the
            // message count.
            if (msg.equals("待办")) staticBacklogNumber = number;
            else staticMessageNumber = number;

            // The adapter gets the full backlog number but only whether any messages exist.
            gridAdapter.upDataList(staticBacklogNumber, staticMessageNumber > 0, items);
            // The launcher badge shows the sum, e.g. 3 backlog plus 2 messages gives 5.
            BadgeNumberManager.setBadgeNumber(MainActivity.this, staticBacklogNumber + staticMessageNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainCollectorUtil.addActivity(this);
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers only run
        // while this instance is alive.
        EventBus.getDefault().register(this);

        initView();
        initData();
        // initFragment runs after initData so initPosition and the tab flags are ready;
        // disposePush comes later because it needs the fragments.
        initFragment();
        initViewOperate();

        OSSClientUtil.initOSSToken(this);

        disposePush();
    }

    private void disposePush() {// 判断是不是推送过来的
        String message = getIntent().getStringExtra("alert");
        if (message != null) {
            // 如果未登录云信，重新登录
            if (NIMClient.getStatus() != StatusCode.LOGINED) {
                // Reconnects the IM client if a push opened the app while it was logged out.
                YunXinLogin.login("");
            }

            // If parsing fails, jsonObject stays null and that null is what gets passed to
            // Utils_Json.getStrVal.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message);
            } catch (JSONException e) {
            }

            String apply = Utils_Json.getStrVal(jsonObject, "pagename");

            if (apply.equals("messagePage")) {// 消息
                setItemClick(2);
            } else if (apply.equals("todoPage")) {// 待办
                setItemClick(1);
            }
        }
    }

    /**
     * 初始化控件
     */

    @Override
    public void initView() {
        grid = findViewById(R.id.grid);
        // A transparent selector removes the grid's default press highlight, so the adapter alone
        // draws the selection.
        grid.setSelector(new ColorDrawable(0));

        gridAdapter = new mainMyAdapter(this);
        // The tab flags are null here because initData has not yet run.
        gridAdapter.upDataList(staticBacklogNumber, staticMessageNumber > 0, null);
        grid.setAdapter(gridAdapter);
    }

    @Subscribe
    public void onEvent(ReLoginEventbus post) {
        // Re-login rebuilds everything for the given tab: new flags, refetched counts, all
        // fragments removed and recreated.
        initPosition = post.getPosition();
        initData();

        clearFragment();
        initFragment();
    }

    private void clearFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            // Allowing state loss keeps the removal from failing if it runs after the activity has
            // saved its state.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // Emptied so that initFragment appends four fresh fragments at indices 0 to 3 again.
        frags.clear();
    }

    /**
     * 加载赋值
     */
    @Override
    public void initData() {
        // A fresh list each time; for example, initPosition 2 gives [false, false, true, false].
        items = new ArrayList<>();

        grid.setNumColumns(moduleNumber);
        for (int i = 0; i < moduleNumber; i++) {
            items.add(i == initPosition);
        }

        postUserMessage();
    }

    @Subscribe
    public void onEvent(MqttMessageEvent messageEvent) {
        try {
            // job.create adds 1 and job.done subtracts 1, floored at 0. message.create adds 1,
            // message.read subtracts 1 with the same floor, and message.clean resets to 0. For
            // example, job.done at 0 leaves 0.
            JSONObject object = new JSONObject(messageEvent.getMessage());
            String event = Utils_Json.getStrVal(object, "event");

            if (event.equals("job.create") || event.equals("job.done")) {
                if (event.equals("job.create"))
                    staticBacklogNumber++;
                else
                    staticBacklogNumber = staticBacklogNumber == 0 ? staticBacklogNumber : staticBacklogNumber - 1;

            } else if (event.equals("message.create") || event.equals("message.clean") || event.equals("message.read")) {

                if (event.equals("message.create"))
                    staticMessageNumber++;
                else if (event.equals("message.read"))
                    staticMessageNumber = staticMessageNumber == 0 ? staticMessageNumber : staticMessageNumber - 1;
                else if (event.equals("message.clean"))
                    staticMessageNumber = 0;
            }

        } catch (JSONException e) {
        }

        // Runs even after bad JSON or an unknown event, re-rendering the unchanged counts.
        gridAdapter.upDataList(staticBacklogNumber, staticMessageNumber > 0, items);
        BadgeNumberManager.setBadgeNumber(MainActivity.this, staticBacklogNumber + staticMessageNumber);
    }

    private void initFragment() {
        //项目
        frags.add(new mainFragmentProject());

        //待办
        mainFragmentBacklog mainFragmentBacklog = new mainFragmentBacklog();
        // Only the backlog and message fragments get the callback, since only they report counts.
        mainFragmentBacklog.setIFragmentCallback(iFragmentCallback);
        frags.add(mainFragmentBacklog);

        //消息
        mainFragmentMessage mainFragmentMessage = new mainFragmentMessage();
        mainFragmentMessage.setIFragmentCallback(iFragmentCallback);
        frags.add(mainFragmentMessage);

        //我的
        frags.add(new mainFragmentMine());

        updateFragment(initPosition);
    }

    /**
     * 初始化控件操作
     */
    @Override
    public void initViewOperate() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItemClick(position);
            }
        });
    }

    private void setItemClick(int position) {
        // Clears every flag except the one at the tapped position before the adapter redraws.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, position == i);
        }
        gridAdapter.upDataList(staticBacklogNumber, staticMessageNumber > 0, items);

        // Stored so that onActivityResult forwards results to the tab now on screen.
        initPosition = position;
        updateFragment(position);
    }

    public void updateFragment(int position) {
        //先设置沉浸式状态栏，再改变图标状态
        UltimateBarX.with(MainActivity.this)
                .fitWindow(position != 3)
                .light(position != 3)
                .applyStatusBar();

        manager = getSupportFragmentManager();
        addOrShowFragment(manager.beginTransaction(), frags.get(position));
    }

    /**
     * 这里本质上只是做了一个显示和隐藏
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Tapping the already visible tab does nothing.
        if (currentFragment == fragment)
            return;

        if (!fragment.isAdded()) {// 如果当前fragment未被添加，则添加到Fragment管理器中
            // On the very first add there is no current fragment to hide.
            if (currentFragment == null)
                transaction.add(R.id.frame, fragment).commitAllowingStateLoss();
            else
                transaction.hide(currentFragment)
                        .add(R.id.frame, fragment)
                        .commitAllowingStateLoss();
        } else {
            // An already added fragment is only shown, so its views and state are reused.
            transaction.hide(currentFragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }

        currentFragment = fragment;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment of the selected tab, not necessarily the one that started the
        // request.
        frags.get(initPosition).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainCollectorUtil.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Time of the last back press that showed the exit hint.
     */
    private long touchTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    long currentTime = System.currentTimeMillis();
                    // A second press within 2000 ms exits. For example, presses at 0 ms and 1500
                    // ms exit, but a press at 2500 ms shows the hint again and restarts the
                    // window.
                    if (currentTime - touchTime >= 2000) {
                        ToastUtils.show("再按一次返回键关闭程序");
                        touchTime = currentTime;
                    } else {
                        System.exit(0);
                        finish();
                    }
                }
                break;
        }
        // The back key is always consumed here; other keys go to the default handling.
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
    }

    public void postUserMessage() {
        ApiManager.getInstance().create(ApiService.class).postUserMessage().enqueue(new MyCallback<ResponseBody>(this) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // The server reply's data object supplies job as the backlog count and message
                    // as the message count.
                    JSONObject data = jsonObject.getJSONObject("data");

                    staticBacklogNumber = data.getInt("job");
                    staticMessageNumber = data.getInt("message");

                } catch (JSONException e) {
                }
                // If parsing fails, the previous counts stay, but the grid and badge still
                // refresh.
                gridAdapter.upDataList(staticBacklogNumber, staticMessageNumber > 0, items);
                BadgeNumberManager.setBadgeNumber(MainActivity.this, staticBacklogNumber + staticMessageNumber);
            }

            @Override
            public void onError(int code, String msg, String userMsg) {
                // On error only the grid is refreshed with the cached counts; the badge is left as
                // it was.
                gridAdapter.upDataList(staticBacklogNumber, staticMessageNumber > 0, items);
            }
        });
    }
}
