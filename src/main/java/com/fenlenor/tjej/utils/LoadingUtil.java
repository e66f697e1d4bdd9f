/*
 * Builds, shows and closes a plain Dialog from the dialog_loading layout. createLoadingDialog
 * inflates the layout and sets the optional tip text. It then sizes the window to full width and
 * content height, centres it, and shows it if the activity is still usable. Callers keep the
 * returned Dialog and pass it to closeDialog later.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;

/**
 * loading管理类
 */
public class LoadingUtil {

    /**
     * 设置Dialog
     * @param mActivity activity
     * @param loadingTips tip，为空字符串时不显示提示文字
     * @return 创建的Dialog
     */
    public static Dialog createLoadingDialog(Activity mActivity , String loadingTips){
        // 首先得到整个View
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_loading, null);
        // 获取整个布局
        LinearLayout dialog_loading_view = (LinearLayout) view.findViewById(R.id.dialog_loading_view);
        // 提示文字
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        // loadingTips must not be null, since equals is called on it directly. An empty string
        // hides the text view completely.
        if(loadingTips.equals("")){
            tipTextView.setVisibility(View.GONE);
        }else {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(loadingTips);
        }

        // 创建Dialog
        Dialog loadingDialog = new Dialog(mActivity);
        // The back key cancels the dialog but a touch outside it does not, so a loading state can
        // still be abandoned by the user.
        loadingDialog.setCancelable(true);  //点击返回键取消
        loadingDialog.setCanceledOnTouchOutside(false);     //触摸外部不取消
        loadingDialog.setContentView(dialog_loading_view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = loadingDialog.getWindow();

        //设置窗口参数
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full-width, content-height and centred. Combined with the transparent background, only
        // the layout's own content is visible.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        // 设置背景透明
        window.setBackgroundDrawableResource(R.color.transparent);

        // When Util.isDestroy reports the activity as gone, the dialog is built but not shown. It
        // is still returned, so callers always get a non-null Dialog.
        if (!Util.isDestroy(mActivity)) {
            //显示
            loadingDialog.show();
        }

        return loadingDialog;
    }


    /**
     * 关闭Dialog
     */
    public static void closeDialog(Dialog mDialogUtils){
        // Accepts null and dialogs that are not showing, so it can be called repeatedly or before
        // a dialog was created.
        if(mDialogUtils != null && mDialogUtils.isShowing()){
            mDialogUtils.dismiss();
        }
    }
}
