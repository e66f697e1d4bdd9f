package com.fenlenor.tjej.base;

import android.app.Activity;

import com.fenlenor.tjej.file_loading.FileLoadingDialog;
import com.fenlenor.tjej.utils.Util;

/**
 * 下载新版本安装包
 * Downloads the APK with a progress dialog and opens it for installation when it is complete.
 */
public class UpdateService {
    private Activity act;

    public UpdateService(Activity act) {
        this.act = act;
    }

    /**
     * fileName is the name the APK gets in the app's Documents folder.
     */
    public void download(String url, String fileName) {
        FileLoadingDialog dialog = new FileLoadingDialog(act, url, fileName, true, "正在下载新版本");
        // The download reports on its worker thread, and the installer is opened from the main one.
        dialog.setOnLoadingCallback(path -> act.runOnUiThread(() -> FileLoadingDialog.OpenFile(act, path)));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Util.setDialogAttributes(act, dialog, 0.8);
    }
}
