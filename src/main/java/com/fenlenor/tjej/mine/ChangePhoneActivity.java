/*
 * Shows the stored phone number masked and offers two ways to change it through a bottom popup.
 * Confirming opens the popup, which dims the activity window. Each of its two options routes to
 * the same change-phone path with phonetype "1" or "2", and cancel just closes it. Every exit from
 * the popup calls dismiss, and the dismiss listener restores the window's brightness.
 */
package com.fenlenor.tjej.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.DensityUtils;
import com.fenlenor.tjej.utils.KvDataUtil;

/**
 * Description：更改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_mine_phone_back;
    TextView tx_mine_phone;
    LinearLayout lin_mine_phone_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_phone);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_mine_phone_back = (RelativeLayout) findViewById(R.id.rela_mine_phone_back);
        tx_mine_phone = (TextView) findViewById(R.id.tx_mine_phone);
        lin_mine_phone_ok = (LinearLayout) findViewById(R.id.lin_mine_phone_ok);
    }

    @Override
    public void initData() {
        String phone = KvDataUtil.GetPhone();
        // Hides the middle four digits of an eleven-digit run, e.g. "12345678901" shows as
        // "123****8901".
        tx_mine_phone.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    @Override
    public void initViewOperate() {
        rela_mine_phone_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lin_mine_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is inflated on each tap; nothing is reused between taps.
                onChangePupo();
            }
        });
    }

    private void onChangePupo() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.popu_changephone_type, null, false);
        // Full width, with the height fixed at 230 dp converted to pixels for this screen's
        // density.
        PopupWindow popupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, new DensityUtils().dip2px(this, 230));
        popupWindow.setContentView(inflate);
        // With outside touch turned off, taps outside the popup do not dismiss it.
        popupWindow.setOutsideTouchable(false);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Alpha 0.5 makes the activity window behind the popup half transparent until the dismiss
        // listener sets it back to 1.
        layoutParams.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        // These views are looked up in the inflated popup layout, not in the activity.
        RelativeLayout rela_change_message = (RelativeLayout) inflate.findViewById(R.id.rela_change_message);
        RelativeLayout rela_change_password = (RelativeLayout) inflate.findViewById(R.id.rela_change_password);
        RelativeLayout rela_change_cancle = (RelativeLayout) inflate.findViewById(R.id.rela_change_cancle);
        rela_change_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rela_change_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both options share this path and differ only in the phonetype extra.
                ARouter.getInstance().build("/saas/mine/changephone/type")
                        .withString("phonetype", "1")
                        .navigation();
                // Dismissing after navigation still fires the listener that restores the window.
                popupWindow.dismiss();
            }
        });
        rela_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/saas/mine/changephone/type")
                        .withString("phonetype", "2")
                        .navigation();
                popupWindow.dismiss();
            }
        });
        //监听popupWindow关闭
        popupWindow.setOnDismissListener(() -> {
            // Reuses the attributes object captured above, so only the alpha and the dim flag
            // change back.
            layoutParams.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(layoutParams);
        });
        //显示window
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
