/*
 * Runs the post-login chain that settles which enterprise the user works in and loads their
 * session. postUserEnterprises fetches the list. With exactly one entry it selects that entry
 * directly; otherwise it hands the raw response to the enterprise picker route and finishes.
 * Selection, postUserAuth and postUser follow one another only through success callbacks. The last
 * step stores the user, connects the MQTT helper, logs into YunXin and routes onward. The act,
 * loading dialog and mType given at construction are shared by every step. Failures other than
 * code 205 on the list request go through ErrorDealWith, which closes the dialog.
 */
package com.fenlenor.tjej.login;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.login.bean.EnterprisesBean;
import com.fenlenor.tjej.login.bean.ReLoginEventbus;
import com.fenlenor.tjej.login.bean.UserBean;
import com.fenlenor.tjej.login.first.Password_security_low_Dialog;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.MainCollectorUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.yunxin.YunXinLogin;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SelectEnterprise {
    private Activity act;
    private Dialog mDialog;
    /**
     * mType picks behaviour: "init" sends failures back to the login route, "login" adds a success
     * toast, and other values such as "enterprise" only toast errors.
     */
    private String mType;

    public SelectEnterprise(Activity act, Dialog mDialog, String mType) {
        this.act = act;
        this.mDialog = mDialog;
        this.mType = mType;
    }

    /**
     * 加载用户的企业
     */
    public void postUserEnterprises() {
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postUserEnterprises();
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                EnterprisesBean enterprisesBean = new Gson().fromJson(response, EnterprisesBean.class);
                // A size of zero also takes the else branch and opens the picker with an empty
                // list.
                int size = enterprisesBean.getData().getItems().size();
                if (size == 1) {
                    int enterprise_id = enterprisesBean.getData().getItems().get(0).getEnterprise_id();
                    // The int id is concatenated into a string for the request; 42 becomes "42".
                    postUserSelectEnterprise(enterprise_id + "");
                } else {
                    // The whole JSON response is passed unparsed as the "data" extra.
                    ARouter.getInstance().build("/saas/login/select/enterprise")
                            .withString("data", response)
                            .navigation();
                    // The dialog closes here because this branch leaves the chain; the
                    // single-enterprise branch keeps it open until postUser or an error.
                    LoadingUtil.closeDialog(mDialog);
                    act.finish();
                }
            }

            @Override
            public void onError(int code, String msg, String url) {
                // Code 205 bypasses ErrorDealWith: the loading dialog closes, a dialog that back
                // and outside touches cannot dismiss is shown, and the activity stays open.
                if (code == 205) {
                    LoadingUtil.closeDialog(mDialog);
                    Password_security_low_Dialog dialog = new Password_security_low_Dialog(act);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Util.setDialogWindow(act, dialog, 0.70);
                } else {
                    ErrorDealWith(msg);
                }
            }
        });
    }

    private void ErrorDealWith(String msg) {
        LoadingUtil.closeDialog(mDialog);
        // equals is called on the field, so the constructor must receive a non-null type. On
        // "init" the current page finishes before the login route opens.
        if (mType.equals("init")) {
            act.finish();
            ARouter.getInstance().build("/saas/login").navigation();
        } else {
            ToastUtils.show(msg);
        }
    }

    /**
     * 用户选择企业
     */
    public void postUserSelectEnterprise(String id) {
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postUserSelectEnterprise(id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // Permissions are loaded only after the server accepts the selection.
                postUserAuth();
            }

            @Override
            public void onError(int code, String msg, String url) {
                ErrorDealWith(msg);
            }
        });
    }

    /**
     * 加载用户的权限
     */
    public void postUserAuth() {
        UserAuthUtils userAuthUtils = new UserAuthUtils();
        userAuthUtils.postUserAuth("0", act);
        userAuthUtils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long userAuth) {
                // The user profile is requested only after permissions succeed, and it ends the
                // chain.
                postUser();
            }

            @Override
            public void onError(int code, String msg) {
                ErrorDealWith(msg);
            }
        });
    }

    /**
     * 请求用户信息
     */
    private void postUser() {
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postUser();
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                UserBean userBean = new Gson().fromJson(response, UserBean.class);
                UserBean.DataBean info = userBean.getData();
                KvDataUtil.PutUser(userBean);
                LoadingUtil.closeDialog(mDialog);
                // Connects with the username from this response and the stored message token.
                MyApplication.mqttHelper.connect(act.getApplicationContext(), info.getUsername(), KvDataUtil.GetMessage_token());
                YunXinLogin.login(response);
                if (mType.equals("login")) {
                    ToastUtils.show("登录成功");
                }
                // 判断是否有活动页面 没有则跳转首页
                if (MainCollectorUtil.activities.size() == 0) {
                    ARouter.getInstance().build("/saas/main").navigation();
                } else {
                    // 有活动页面则通过 eventBus 通知
                    EventBus.getDefault().post(new ReLoginEventbus(0));
                }
                // The current page finishes in both branches, after navigating or posting the
                // event.
                act.finish();
            }

            @Override
            public void onError(int code, String msg, String url) {
                ErrorDealWith(msg);
            }
        });
    }
}
