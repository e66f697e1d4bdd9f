/*
 * About screen that shows the installed version name, loads server-provided HTML into a WebView,
 * opens agreement and ICP pages through ARouter, and runs a manual update check. onCreate runs
 * initView, initData and initViewOperate in order, and initData both configures the WebView and
 * starts the HTML request. The check button asks the server for the latest Android release and
 * compares it with the local versionCode through compareVersion. On a newer release it opens a
 * dimmed popup that is either forced or optional. The popup's update actions request storage
 * permissions and then hand the download URL to UpdateService.
 */
package com.fenlenor.tjej.mine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.base.UpdateService;
import com.fenlenor.tjej.utils.IsClickUtils;
import com.fenlenor.tjej.utils.PermissionsUtil;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AboutActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_about_back;
    TextView act_about_code;

    Button chek_newest_version;
    WebView web_about;

    TextView act_bangzhu_text1;
    TextView act_bangzhu_text2;
    LinearLayout mLinearIcp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        initView();
        initData();
        initViewOperate();
    }
    @Override
    public void initView() {
        rela_about_back=(RelativeLayout)findViewById(R.id.rela_about_back);
        chek_newest_version=(Button) findViewById(R.id.chek_newest_version);
        act_about_code=(TextView) findViewById(R.id.act_about_code);
        web_about=(WebView) findViewById(R.id.web_about);
        act_bangzhu_text1 = (TextView) findViewById(R.id.act_bangzhu_text1);
        act_bangzhu_text2 = (TextView) findViewById(R.id.act_bangzhu_text2);
        mLinearIcp=findViewById(R.id.act_about_icp);
    }

    @Override
    public void initData() {
        // getVersionName returns null when the package lookup fails, and the string concatenation
        // then shows the text "null".
        act_about_code.setText("当前版本"+getVersionName(AboutActivity.this));
        WebSettings webSettings = web_about.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);


        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储


        webSettings.setAppCacheEnabled(true);
        // 提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//将图片调整到适合webview的大小
        // Text is scaled to 230% of the default size.
        webSettings.setTextZoom(230);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);  // 支持缩放，默认为true
        webSettings.setBuiltInZoomControls(false); // 设置内置的缩放控件。
        onAboutWeb();
    }

    /**
     * Posts the about-page title to the server and expects a JSON body whose "data" field holds an
     * HTML string. A missing field throws JSONException, which is only logged, and the WebView
     * then stays blank.
     */
    private void onAboutWeb() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postAbout("关于唐吉e建");
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String html=jsonObject.getString("data");
                    // With a null base URL the WebView uses about:blank as the page origin, so
                    // relative links in the HTML have no server base to resolve against.
                    web_about.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg, String e) {

            }
        });
    }

    @Override
    public void initViewOperate() {
        // Opens the app's webview route with a fixed external address for the ICP record page.
        mLinearIcp.setOnClickListener(v -> ARouter.getInstance().build("/saas/common/webview").withString("url", "https://beian.miit.gov.cn/#/home").navigation());
        rela_about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        chek_newest_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckversion();
            }
        });

        act_bangzhu_text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement entries open the same /saas/privacy route and differ only in the
                // title extra passed along.
                ARouter.getInstance()
                        .build("/saas/privacy")
                        .withString("title", "用户协议")
                        .navigation();
            }
        });

        act_bangzhu_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/saas/privacy")
                        .withString("title", "隐私政策")
                        .navigation();
            }
        });


    }
    /**
     * 获取当前程序的版本号
     */
    public int getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the installed versionName for display, or null when the package is not found.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {

            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageinfo.versionName;


        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Reads data.android from the response: version is compared against the local versionCode,
     * force is a threshold code, url is the package to download and content is the popup text. For
     * example, server version "12" with local code 11 gives compareVersion 1, and force "12" makes
     * the update mandatory since 12 > 11, while force "10" would make it optional. Equal or lower
     * server versions, and any missing JSON key, end in the no-new-version toast.
     */
    private void onCheckversion() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postCheckversion();
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                try {
                    JSONObject ob1 = new JSONObject(response).getJSONObject("data");
                    JSONObject ob2 = ob1.getJSONObject("android");
                    String version = ob2.getString("version");
                    String force = ob2.getString("force");
                    String url = ob2.getString("url");
                    String content = ob2.getString("content");
                    // getVersion() + "" turns the code into a dot-free string, so compareVersion
                    // compares a single number unless the server value contains dots.
                    int i = compareVersion(version, getVersion() + "");
                    if (i == 0) {
                        ToastUtils.show("当前没有新版本");
                    } else if (i == 1) {
                        if (Integer.parseInt(force) > getVersion()) {
                            IsUpdate(content, url, true);
                        } else {
                            IsUpdate(content, url, false);
                        }

                    } else {
                        ToastUtils.show("当前没有新版本");
                    }

                } catch (JSONException e) {
                    ToastUtils.show("当前没有新版本");
                }
            }

            @Override
            public void onError(int code, String msg, String e) {

            }
        });
    }

    /**
     * Builds the update popup with a width of the display width in pixels minus 250. The activity
     * window is dimmed to half alpha while the popup is up, and the dismiss listener restores
     * alpha 1 and clears the dim flag. When force is true, the close icon and the
     * lin_select_update row are hidden and lin_update is shown. Otherwise the close icon and
     * lin_select_update are shown and lin_update is hidden.
     */
    private void IsUpdate(String content, String url, boolean force) {
        View linearLayout = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        linearLayout = inflater.inflate(R.layout.popu_update_version, null, false); // 填充布局
        final PopupWindow popupWindow = new PopupWindow(linearLayout,   getWindowManager().getDefaultDisplay().getWidth()-250,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(linearLayout);
        LinearLayout lin_select_update = (LinearLayout) linearLayout.findViewById(R.id.lin_select_update);
        LinearLayout lin_update = (LinearLayout) linearLayout.findViewById(R.id.lin_update);
        LinearLayout lin_cancle = (LinearLayout) linearLayout.findViewById(R.id.lin_cancle);

        LinearLayout lin_update_new = (LinearLayout) linearLayout.findViewById(R.id.lin_update_new);

        TextView tx_update_info = (TextView) linearLayout.findViewById(R.id.tx_update_info);
        ImageView ima_update_close = (ImageView) linearLayout.findViewById(R.id.ima_update_close);
        // Touches outside the popup are not treated as a dismiss request.
        popupWindow.setOutsideTouchable(false);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //                设置屏幕为半透明
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        tx_update_info.setText(content);
        if (force) {
            ima_update_close.setVisibility(View.GONE);
            lin_select_update.setVisibility(View.GONE);
            lin_update.setVisibility(View.VISIBLE);
        } else {
            ima_update_close.setVisibility(View.VISIBLE);
            lin_select_update.setVisibility(View.VISIBLE);
            lin_update.setVisibility(View.GONE);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置屏幕透明度恢复
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        lin_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        lin_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless IsClickUtils.ischeck() returns true. Otherwise storage
                // read and write permissions are requested, and the download to tjej.apk starts
                // only from the granted callback.
                if (IsClickUtils.ischeck()) {
                    PermissionsUtil permissionsUtil = new PermissionsUtil(act);
                    permissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                        @Override
                        public void onSuccess() {
                            UpdateService service = new UpdateService(AboutActivity.this);
                            service.download(url, "tjej.apk");
                        }
                    });
                    permissionsUtil.requestPermissions("存储权限使用说明:", "用于存储文件到本地", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        // Runs the same permission-then-download flow as lin_update.
        lin_update_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsClickUtils.ischeck()) {
                    PermissionsUtil permissionsUtil = new PermissionsUtil(act);
                    permissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                        @Override
                        public void onSuccess() {
                            UpdateService service = new UpdateService(AboutActivity.this);
                            service.download(url, "tjej.apk");
                        }
                    });
                    permissionsUtil.requestPermissions("存储权限使用说明:", "用于存储文件到本地", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        ima_update_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View rootview = getWindow().getDecorView();
        // The popup is shown centred on the activity's decor view 700 ms after this call, through
        // a Handler on the thread that runs IsUpdate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            }
        }, 700);

    }

    /**
     * Compares dotted numeric version strings part by part and returns 1 if version1 is higher, -1
     * if lower and 0 if equal. Identical strings return 0 at once. Otherwise the loop stops at the
     * first differing part, e.g. "1.10" vs "1.9" stops at 10 - 9 = 1 and returns 1. When all
     * shared parts match, leftover nonzero parts decide, so "1.2.1" vs "1.2" returns 1 while
     * "1.2.0" vs "1.2" returns 0. A part that is not a whole number makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {

        if (version1.equals(version2)) {

            return 0;

        }

        String[] version1Array = version1.split("\\.");

        String[] version2Array = version2.split("\\.");

        Log.d("HomePageActivity", "version1Array==" + version1Array.length);

        Log.d("HomePageActivity", "version2Array==" + version2Array.length);

        int index = 0;

        int minLen = Math.min(version1Array.length, version2Array.length);

        long diff = 0;

        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);

        while (index < minLen

                && (diff = Integer.parseInt(version1Array[index])

                - Integer.parseInt(version2Array[index])) == 0) {

            index++;

        }

        // diff is still 0 here only when every shared part matched, which leaves index at minLen,
        // so the loops inspect only the longer array's extra parts.
        if (diff == 0) {

            for (int i = index; i < version1Array.length; i++) {

                if (Integer.parseInt(version1Array[i]) > 0) {

                    return 1;

                }

            }

            for (int i = index; i < version2Array.length; i++) {

                if (Integer.parseInt(version2Array[i]) > 0) {

                    return -1;

                }

            }

            return 0;

        } else {

            return diff > 0 ? 1 : -1;

        }

    }

}
