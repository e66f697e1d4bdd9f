/*
 * Lists the enterprises the current user has joined and switches the active one. onCreate builds
 * an empty list, queues the enterprise request and then wires clicks. Picking a different
 * enterprise runs a chain of requests, each started from the previous one's success: select the
 * enterprise, authenticate, fetch the user. On success the chain stores the user, switches MQTT,
 * logs YunXin out and in again, broadcasts a ReLoginEventbus and closes. One loading dialog, held
 * in mDialog, covers the whole chain.
 */
package com.fenlenor.tjej.main.mine;

import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.login.bean.EnterprisesBean;
import com.fenlenor.tjej.login.bean.ReLoginEventbus;
import com.fenlenor.tjej.login.bean.UserBean;
import com.fenlenor.tjej.login.enterprise.SelectEnterpriseAdapter;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.yunxin.YunXinLogin;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * @Description 切换企业
 */
public class SwitchingEnterpriseActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private SelectEnterpriseAdapter mAdapter;
    /**
     * Id of the enterprise shown as selected in the list; it stays empty until initData reads the
     * stored enterprise id.
     */
    private String mSelectEnterpriseId = "";
    /**
     * Opened by postUserEnterprises and postUserSelectEnterprise, then closed on any error or at
     * the end of the switch chain.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switching_enterprise);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_switching_enterprise_finish));

        mRecycler = findViewById(R.id.activity_switching_enterprise_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectEnterpriseAdapter(act);
        // The adapter starts with no items and an empty selection id; the real list is supplied by
        // the postUserEnterprises callback.
        mAdapter.upDataList(null, mSelectEnterpriseId);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        postUserEnterprises();
        // The request above is only queued, so its callback, which passes this field to the
        // adapter, runs after this assignment.
        mSelectEnterpriseId = KvDataUtil.GetEnterprise_id();
    }

    /**
     * 获取当前用户加入的企业
     */
    public void postUserEnterprises() {
        mDialog = LoadingUtil.createLoadingDialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postUserEnterprises();
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                LoadingUtil.closeDialog(mDialog);
                EnterprisesBean bean = new Gson().fromJson(data, EnterprisesBean.class);
                // Replaces the adapter's items with the loaded list and marks the stored
                // enterprise as selected.
                mAdapter.upDataList(bean.getData().getItems(), mSelectEnterpriseId);
            }

            @Override
            public void onError(int errorCode, String msg, String localizedMessage) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(s -> {
            // Choosing the enterprise that is already active just closes the screen, with no
            // request.
            if (s.equals(KvDataUtil.GetEnterprise_id())) {
                finish();
            } else {
                postUserSelectEnterprise(s);
            }
        });
    }

    // 切换企业
    public void postUserSelectEnterprise(String id) {
        mDialog = LoadingUtil.createLoadingDialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postUserSelectEnterprise(id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                // The dialog is left open on purpose; it is closed only when postUser finishes or
                // when a later step fails.
                postUserAuth();
            }

            @Override
            public void onError(int errorCode, String msg, String localizedMessage) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(msg);
            }
        });
    }

    //进行身份验证
    public void postUserAuth() {
        UserAuthUtils authUtils = new UserAuthUtils();
        // postUserSelectEnterprise runs this step only after its own success; authentication
        // success then moves on to postUser.
        authUtils.postUserAuth("0", act);
        authUtils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long time) {
                postUser();
            }

            @Override
            public void onError(int errorCode, String msg) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(msg);
            }
        });
    }

    private void postUser() {
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postUser();
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String data) {
                //存原来的id
                String oldUserId = KvDataUtil.get_user_id();
                String oldEnterpriseId = KvDataUtil.GetEnterprise_id();
                // The old user and enterprise ids are read before the new user is stored, so the
                // MQTT switch below gets the previous ids together with the new username.
                UserBean bean = new Gson().fromJson(data, UserBean.class);
                //存新的用户信息
                KvDataUtil.PutUser(bean);
                // 切换MQTT的企业
                MyApplication.mqttHelper.switchingEnterprise(act.getApplicationContext(), bean.getData().getUsername(), KvDataUtil.GetMessage_token(), oldUserId, oldEnterpriseId);
                // 退出网易云聊
                YunXinLogin.logout(act);
                // 重新登入网易云聊
                YunXinLogin.login(data);
                // On success, this is the only place the dialog from postUserSelectEnterprise is
                // closed.
                LoadingUtil.closeDialog(mDialog);
                // 发送事件，刷新数据
                EventBus.getDefault().post(new ReLoginEventbus(3));
                ToastUtils.show("操作成功");
                // The screen closes only after the stored user, MQTT, YunXin and the broadcast
                // event have all been updated.
                finish();
            }

            @Override
            public void onError(int errorCode, String msg, String localizedMessage) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(msg);
            }
        });
    }
}
