/*
 * Asks the server for the current Android release and either shows an upgrade dialog or reports
 * through the listener that no upgrade is needed. The listener is called on every path that shows
 * no dialog, including request errors, so setonNoUpgradeClickListener must be called before
 * Check(). A version the user declined is stored through KvDataUtil and is not offered again until
 * the server reports a different version.
 */
package com.fenlenor.tjej.version_upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.bean.CheckVersionBean;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CheckApkUpgrade {

    private onNoUpgradeClickListener mListener;

    public interface onNoUpgradeClickListener {
        public void onNoUpgradeClick();
    }

    private Activity act;

    public CheckApkUpgrade(Activity act) {
        this.act = act;
    }

    public void Check() {
        ApiManager.getInstance().create(ApiService.class).postCheckversion()

                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String resultData) {

                        Gson gson = new Gson();
                        CheckVersionBean checkVersionBean = gson.fromJson(resultData, CheckVersionBean.class);

                        CheckVersionBean.DataBean.AndroidBean data = checkVersionBean.getData().getAndroid();

                        int verCode = getVerCode(act);

                        int version = Util.convertInt(data.getVersion());

                        // Matches the version saved at the decline callback below, so a declined
                        // release is skipped without comparing it to the installed code.
                        if (KvDataUtil.GetApkVersionCode() == version) {
                            mListener.onNoUpgradeClick();
                        } else {

                            // Example: installed code 5 and server version 7 shows the dialog; a
                            // server version of 5 or lower goes straight to the listener.
                            if (version > verCode) {

                                // The upgrade is forced when the server's force value is at least
                                // the installed code. With force 6 and installed 5 it is forced,
                                // and the dialog hides its decline button. With force 4 it stays
                                // optional.
                                boolean isForce = Util.convertInt(data.getForce()) >= verCode;
                                apkUpgradeDialog dialog = new apkUpgradeDialog(act, isForce, data.getUrl(), data.getContent());
                                // Back press and outside taps are disabled, so the dialog's own
                                // buttons are the only way out.
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                Util.setDialogAttributes(act, dialog, 0.8);
                                dialog.setonNoUpgradeClickListener(new apkUpgradeDialog.onNoUpgradeClickListener() {
                                    @Override
                                    public void onNoUpgradeClick() {
                                        // Saving the offered version makes the check at the top
                                        // skip this release on later runs.
                                        KvDataUtil.PutApkVersionCode(version);
                                        mListener.onNoUpgradeClick();
                                    }
                                });

                            } else {
                                mListener.onNoUpgradeClick();
                            }

                        }

                    }

                    @Override
                    public void onError(int code, String msg, String resultData) {
                        // Failures are reported as "no upgrade" so the caller carries on as
                        // normal.
                        mListener.onNoUpgradeClick();
                    }

                });
    }

    public void setonNoUpgradeClickListener(onNoUpgradeClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns -1 when the package is not found; any server version of 0 or more then counts as
     * newer.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.fenlenor.tjej", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }
}
