/*
 * Hosts a web-based rich-text editor in a WebView so the caller can edit a record's content. Once
 * the page reports full progress, setTinymceData receives the starting content, the stored
 * authorization value and the storage domain, each quoted by jsString. Tapping the save text reads
 * getTinymceData back and returns it as the "content" extra with result code DISCLOSE_EDIT. File
 * inputs in the page are served by a system chooser whose picks come back through onActivityResult
 * to the pending WebView callback.
 */
package com.fenlenor.tjej.project.disclose;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.KvDataUtil;

import org.json.JSONObject;

//编辑内容
public class DiscloseEditActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_disclose_edit_back;
    TextView tx_disclose_edit;
    WebView web_disclose;
    private String content;
    /**
     * Used as a result code, not a request code, when sending back the edited content.
     */
    private final int DISCLOSE_EDIT=10033;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;  // 表单的结果回调
    private ValueCallback<Uri> uploadMessage;  // 表单的数据信息
    /**
     * Pending callback from the page's file input; it is answered with the picked URIs or null and
     * then cleared.
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclose_edit);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_disclose_edit_back = findViewById(R.id.rela_disclose_edit_back);
        tx_disclose_edit = findViewById(R.id.tx_disclose_edit);
        web_disclose = findViewById(R.id.web_disclose);
    }

    @Override
    public void initData() {
        // A missing extra becomes empty text; without this, jsString would hand the editor the
        // text "null".
        content = getIntent().getStringExtra("content");
        if (content == null) {
            content = "";
        }
        WebSettings wSet = web_disclose.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        wSet.setDomStorageEnabled(true);
        wSet.setAppCacheEnabled(true);
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存内容

        wSet.setSupportZoom(true); // 支持缩放
        wSet.setBuiltInZoomControls(false); // 设置内置的缩放控件; 若为false, 则该WebView不可缩放.

        wSet.setBlockNetworkImage(false); // 解决图片不显示
        wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        web_disclose.loadUrl("https://saas.app.example/#/AppTinymce");
        // Built once before loading completes, so the authorization and domain are read from
        // KvDataUtil at this moment.
        String setmsg = "javascript:setTinymceData(" + jsString(content) + "," + jsString(KvDataUtil.GetAuthorization()) + "," + jsString(KvDataUtil.GetOss_domain()) + ",'android')";
        web_disclose.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Runs the setup script only when progress reports 100, since the page's functions
                // must exist before they are called.
                if (newProgress == 100){
                    web_disclose.evaluateJavascript(setmsg, new android.webkit.ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity(fileChooserParams.getAcceptTypes());

                return true;
            }
        });
    }

    @Override
    public void initViewOperate() {
        rela_disclose_edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_disclose_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript hands back the script's return value encoded as JSON,
                        // so a returned string arrives quoted and escaped in the content extra.
                        web_disclose.evaluateJavascript("javascript:getTinymceData()", new android.webkit.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                Intent mIntent = new Intent();
                                mIntent.putExtra("content", s);
                                setResult(DISCLOSE_EDIT, mIntent);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Turns any value into a double-quoted JavaScript string literal: JSONObject.quote escapes
     * quotes, backslashes and control characters, and U+2028 and U+2029, legal in JSON but line
     * breaks in older JavaScript, are escaped too. For example a"b becomes "a\"b", and a null
     * becomes the text "null".
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void openImageChooserActivity(String[] types) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // 允许多选
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, types);
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Ignores chooser results when no WebView callback is waiting.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancel or a missing intent yields null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Log.d("test1234", "onActivityResultAboveL");
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null on cancel, and that null is still delivered so the page's file input can be
        // used again.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Several picks arrive as ClipData, one URI per item; a single pick comes as the
                // data string. When both are present, the single data URI replaces the ClipData
                // list.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Cleared after answering so a later chooser result cannot reach a callback that was
        // already answered.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
