/*
 * Shows the signed-in user's profile page: the enterprise name, a round avatar, the nickname and a
 * masked phone number, all read from KvDataUtil, plus rows for settings, QR scanning, cache
 * clearing and the about page. onViewCreated binds the views, fills them, attaches click handlers
 * and then sizes the top spacer, and each later step uses fields set by the earlier ones. QR scan
 * results come back as code_my_event through EventBus, which is registered in onCreate and
 * unregistered in onDestroy, and are handed to RichScanResult. Returning from the settings route
 * with request code 123 reloads the avatar and nickname.
 */
package com.fenlenor.tjej.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.qr_code_scan.QrCodeScan;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.RichScanResult;
import com.fenlenor.tjej.utils.Util;
import com.yzq.zxinglibrary.bean.code_my_event;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class mainFragmentMine extends BaseFragment implements BaseInterface {
    private View v;
    private ImageView mine_setting, mine_scan, ima_mine_head;
    private View mView;
    private TextView mine_company, tx_mine_name, tx_mine_phone, tx_mine_cache;
    private RecyclerView recy_information;
    private RelativeLayout rela_mine_cache, rela_mine_about;
    private String mAvatar, strLoad;
    private RichScanResult mRichScanResult;
    /**
     * Folder on the inner SD card path whose files the cache row deletes.
     */
    private String mPath = Util.getInnerSDCardPath() + "/示例应用/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in v because initView looks up every child through it.
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_mine, null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initViewOperate();
        // Runs last because it resizes mView, which initView binds.
        setViewSkew();
    }


    @Override
    public void initView() {
        mine_setting = v.findViewById(R.id.mine_setting);
        mine_scan = v.findViewById(R.id.mine_scan);
        mine_company = v.findViewById(R.id.mine_company);
        ima_mine_head = v.findViewById(R.id.ima_mine_head);
        tx_mine_name = v.findViewById(R.id.tx_mine_name);
        tx_mine_phone = v.findViewById(R.id.tx_mine_phone);
        recy_information = v.findViewById(R.id.recy_information);
        rela_mine_cache = v.findViewById(R.id.rela_mine_cache);
        tx_mine_cache = v.findViewById(R.id.tx_mine_cache);
        rela_mine_about = v.findViewById(R.id.rela_mine_about);
        mView = v.findViewById(R.id.main_fragment_mine_view);
    }

    @Override
    public void initData() {
        // Created here, so onEvent depends on initData having run before a scan event arrives.
        mRichScanResult = new RichScanResult(getActivity());
        mine_company.setText(KvDataUtil.GetEnterName());
        mAvatar = KvDataUtil.GetAvatar();
        // A stored value of "null" or "" counts as no avatar. strLoad then stays null and Glide
        // shows the error_avatar drawable.
        if (!mAvatar.equals("null") && !mAvatar.equals("")) {
            strLoad = KvDataUtil.GetOss_domain() + mAvatar;
        }
        Glide.with(act).load(strLoad).apply(RequestOptions.bitmapTransform(new CircleCrop())).error(R.mipmap.error_avatar).into(ima_mine_head);
        tx_mine_name.setText(KvDataUtil.GetNickName());
        String phone = KvDataUtil.GetPhone();
        // Only numbers longer than 10 characters are masked. For example, 13812345678 matches
        // 3+4+4 digits and becomes 138****5678.
        if (phone.length() > 10) {
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        tx_mine_phone.setText(phone);
    }

    @Override
    public void initViewOperate() {
        mine_company.setOnClickListener(v -> ARouter.getInstance().build("/saas/mine/switching/enterprise").navigation());
        mine_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 123 is the value onActivityResult checks before it refreshes the
                // avatar and name.
                ARouter.getInstance().build("/saas/mine").navigation(getActivity(), 123);
            }
        });
        mine_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decoded result comes back later as a code_my_event to onEvent, not through
                // this click.
                QrCodeScan.RichScan(act);
            }
        });
        rela_mine_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.show_button_Dialog(getActivity(),"是否清空缓存?","确定","取消","");
                // The listener is set after the dialog is shown and compares the pressed button's
                // text with "确定". Any other button does nothing.
                Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(String button) {
                        if (button.equals("确定")){
                            File file = new File(mPath);
                            // Only the folder's direct children are deleted. File.delete does not
                            // remove a non-empty subdirectory. The cache size label is cleared
                            // afterwards.
                            if (file.isDirectory()) {
                                File[] files = file.listFiles();
                                for (int i = 0; files != null && i < files.length; i++) {
                                    files[i].delete();
                                }
                                tx_mine_cache.setText("");
                            } else {
                                // When the path is missing or is a plain file, any file there is
                                // removed and the folder is created in its place.
                                file.delete();
                                file.mkdirs();
                            }
                        }

                    }
                });
            }
        });
        rela_mine_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/saas/mine/about").navigation();
            }
        });
    }

    @Subscribe
    public void onEvent(code_my_event my_event) {
        // Passes every scan event from EventBus to RichScanResult, which decides what to do with
        // it.
        mRichScanResult.ScanResultDispose(my_event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the code used when the settings route is opened. The user may have changed the
        // avatar or nickname there.
        if (requestCode == 123) {
            mAvatar = KvDataUtil.GetAvatar();
            if (!mAvatar.equals("null") && !mAvatar.equals("")) {
                strLoad = KvDataUtil.GetOss_domain() + mAvatar;
            }
            Glide.with(act).load(strLoad).apply(RequestOptions.bitmapTransform(new CircleCrop())).error(R.mipmap.error_avatar).into(ima_mine_head);
            tx_mine_name.setText(KvDataUtil.GetNickName());
        }
    }

    private void setViewSkew() {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        int statusBarHeight = getStatusBarHeight(act);
        // Makes the spacer exactly as tall as the status bar, or 0 px when the system dimension
        // cannot be found.
        params.height = statusBarHeight;
        mView.setLayoutParams(params);
    }

    //获取系统状态栏高度
    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it does not exist, so the size read is skipped.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the fragment stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
