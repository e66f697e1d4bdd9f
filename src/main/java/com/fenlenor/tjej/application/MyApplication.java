package com.fenlenor.tjej.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$file_loading;
import com.alibaba.android.arouter.routes.ARouter$$Group$$saas;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.mqtt.MqttHelper;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Method;

/**
 * 应用入口：初始化 Toast、MMKV、ARouter，并持有全局状态
 */
public class MyApplication extends Application {
    private static Context context;
    private static boolean routerInitialized;

    /**
     * 本地缓存（KvDataUtil 经此读写）
     */
    public static MMKV mkvData;

    /**
     * 消息推送连接，登录后连接，回到登录页时断开
     */
    public static MqttHelper mqttHelper = new MqttHelper();

    /**
     * 从消息打开的页面：不请求权限，隐藏操作按钮
     */
    public static boolean messageTag;

    /**
     * 待办操作来源：1 待办页，2 项目待办，0 其他
     */
    public static int isEnterpriseBacklog;

    /**
     * 待办操作成功后待办页需要刷新
     */
    public static boolean backlogOperationSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        ToastUtils.init(this);

        MMKV.initialize(this);
        mkvData = MMKV.defaultMMKV();

        initRouter();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * ARouter finds its route index by scanning the installed dex files. Where that scan finds
     * nothing (no index class is generated for this app), ARouter's own index, which provides the
     * interceptor service every activity navigation goes through, is registered before init, and
     * the app's two route groups are added after it. ARouter keeps the first Application it is
     * given; a later one in the same process (a test runner makes one per test) is bound anew.
     */
    private void initRouter() {
        try {
            if (routerInitialized) {
                Method init = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                        .getDeclaredMethod("init", Application.class);
                init.setAccessible(true);
                init.invoke(null, this);
            } else {
                Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                        .getDeclaredMethod("register", String.class);
                register.setAccessible(true);
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
            }
        } catch (Exception e) {
            Log.e("MyApplication", "ARouter register failed", e);
        }
        ARouter.init(this);
        routerInitialized = true;
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$saas());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$file_loading());
    }
}
