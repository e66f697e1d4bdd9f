/*
 * Opens a to-do detail screen through ARouter. Before opening, it checks that a route was given
 * and that the user's permission bits allow it, then records the to-do kind and the project in
 * app-wide state. The screen is started through registerResult, so ActivityJump needs the
 * two-argument constructor. startOperationSuccess sets the success flag and opens the success
 * screen.
 */
package com.fenlenor.tjej.main.backlog;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

public class BacklogJump {
    private Activity act;

    public ActivityResultLauncher<Intent> registerResult;

    public BacklogJump(Activity act) {
        this.act = act;
    }

    public BacklogJump(Activity act,ActivityResultLauncher<Intent> registerResult) {
        this.act = act;
        this.registerResult = registerResult;
    }

    public void ActivityJump(boolean isEnterprise, String params, String type, String accountType,String JobIsEnterpriseFalseToast){
        // An empty route means this to-do cannot be opened; the given toast is shown only when it
        // is not empty.
        if(accountType.equals("")){
            if(!JobIsEnterpriseFalseToast.equals("")){
                ToastUtils.show(JobIsEnterpriseFalseToast);
            }
            return;
        }

        // Routes missing from mRouteMap skip the check; for the others, the mask must share a bit
        // with the user's bits, e.g. mask 4 and bits 3 give 0, which shows "无权限".
        if (UserAuthUtils.mRouteMap.get(accountType) != null
                && (KvDataUtil.GetUserAuthFirst() & UserAuthUtils.mRouteMap.get(accountType)) == 0){
            ToastUtils.show("无权限");
            return;
        }

        // 1 marks an enterprise to-do and 2 any other; the success screen later sets it to 0.
        MyApplication.isEnterpriseBacklog = isEnterprise?1:2;

        try {
            // Stores the project_id for the success screen; if params is not valid JSON, the
            // stored id stays unchanged.
            JSONObject obj = new JSONObject(params);
            String project_id = Utils_Json.getStrVal(obj,"project_id");
            KvDataUtil.put_project_id(project_id);
        } catch (JSONException e) {
        }

        Postcard postcard = ARouter
                .getInstance()
                .build(accountType)//跳转的activity 路径
                .withString("params", params);

        registerResult.launch(Util.resultIntent(act, postcard));
    }

    public void startOperationSuccess(){
        setOperationSuccess();
        act.startActivity(new Intent(act, backlogOperationSuccessActivity.class));
    }

    public static void setOperationSuccess(){
        MyApplication.backlogOperationSuccess = true;
    }
}
