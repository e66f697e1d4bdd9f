/*
 * WebView subclass that draws its own thin progress bar and an error overlay as child views and
 * keeps its own list of visited URLs. When a load fails, the page is replaced through
 * loadDataWithBaseURL with a null base URL, which WebView reports as about:blank. onPageFinished
 * then sees the about:blank prefix and shows the overlay, and tapping the overlay reloads the last
 * URL in the list. The URL list also drives canGoBack: a page that finishes with the
 * second-to-last URL counts as a back step and pops the top entry. File chooser requests are sent
 * to the host Activity through startActivityForResult, and the value callbacks are kept in static
 * fields so the Activity's result handling can complete them.
 */
package com.fenlenor.tjej.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProgressWebView extends WebView {
    /**
     * Holds the single-Uri callback until the Activity's result for request code 2 is delivered.
     */
    public static ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the Uri-array callback until the Activity's result for request code 100 is delivered.
     */
    public static ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 100;

    private final static int FILECHOOSER_RESULTCODE = 2;
    private String TAG = getClass().getSimpleName();
    private String mMimeType = "text/html";
    private String mEncoding = "UTF-8";

    private String mErrorText;
    private String mUrlErrorStart = "about:blank";
    private int mErrorTextSize;
    private int mErrorTextColor;
    private Context mContext;
    private TextView mTvError;


    private static final int DEF_BAR_COLOR_REACH = 0xFF3171F1;// 进度条颜色
    private static final int DEF_BAR_HEIGHT = 4; // dp
    private static final int DEF_ERROR_TEXT_COLOR = 0xFFFC00D1;
    private static final int DEF_ERROR_TEXT_SIZE = 20;
    private static final String DEF_ERROR_TEXT = "页面加载错误！点击屏幕重试！";
    private ProgressBar mProgressBar;
    private List<String> mUrlList;


    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(mWebViewClient);
        // mContext must be set before obtainStyledAttributes, initProgressBar and
        // addErrorTextView, which all read it.
        mContext = context;
        setWebViewClient(mWebViewClient);
        setWebChromeClient(mWebChromeClient);
        // Pages that need scripts only work with JavaScript turned on, because it is off by
        // default.
        getSettings().setJavaScriptEnabled(true);//关键点
        // This must run before the two calls below, because they use the bar height, bar colour
        // and error text settings read here.
        obtainStyledAttributes(context, attrs, defStyle);
        initProgressBar();
        addErrorTextView();
        // Starts empty; addUrlList also creates a list itself if this field is still null.
        mUrlList = new LinkedList<String>();

    }

    private int mBarHeight;
    private int mBarReachColor;

    private void obtainStyledAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs,
                R.styleable.My_ProgressWebView,
                defStyle, 0);
        //进度条
        mBarReachColor = typedArray.getColor(R.styleable.My_ProgressWebView_my_pb_reach_color, DEF_BAR_COLOR_REACH);
        // The default is 4 dp converted to pixels: at density 3 that is 12 px.
        mBarHeight = typedArray.getDimensionPixelSize(R.styleable.My_ProgressWebView_my_pb_reach_height, dp2px(DEF_BAR_HEIGHT));
        //错误提示
        mErrorText = typedArray.getString(R.styleable.My_ProgressWebView_my_error_text);
        if (TextUtils.isEmpty(mErrorText)) {
            mErrorText = DEF_ERROR_TEXT;
        }
        mErrorTextColor = typedArray.getColor(R.styleable.My_ProgressWebView_my_error_text_color, DEF_ERROR_TEXT_COLOR);
        // The value is stored in pixels and applied later with COMPLEX_UNIT_PX, so it is scaled
        // only once; the default is 20 sp.
        mErrorTextSize = typedArray.getDimensionPixelSize(R.styleable.My_ProgressWebView_my_error_text_size, sp2px(DEF_ERROR_TEXT_SIZE));
        typedArray.recycle();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        // Resolves the platform's webViewStyle attribute id at runtime and passes it on as the
        // default style.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public ProgressWebView(Context context) {
        this(context, null);
    }

    //添加 错误 提示页面
    private void addErrorTextView() {
        // The guard keeps repeated calls from adding a second overlay.
        if (mTvError != null) {
            return;
        }

        mTvError = new TextView(mContext);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The overlay starts hidden; isErrorPage reports an error only while it is VISIBLE.
        mTvError.setVisibility(View.INVISIBLE);
        mTvError.setText(mErrorText);
        mTvError.setTextSize(TypedValue.COMPLEX_UNIT_PX, mErrorTextSize);
        mTvError.setTextColor(mErrorTextColor);
        mTvError.setGravity(Gravity.CENTER);

        mTvError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the most recent URL that finished loading other than the about:blank
                // replacement, because addUrlList never records about:blank.
                String lastUrl = getLastUrl();
                loadUrl(lastUrl);
            }
        });
        addView(mTvError, tvParams);
    }

    /**
     * This is the content loaded in place of a page that failed; its only role here is to produce
     * an about:blank page.
     */
    private String mHintFail = "";

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same view.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            hideErrorTextView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // An about:blank URL marks the replacement page loaded by onReceivedError, so the
            // overlay is shown instead of recording the URL.
            if (url.startsWith(mUrlErrorStart)) {
                mTvError.setVisibility(VISIBLE);
            } else {
                // The pop in checkBack must happen before the add. Example: with list [A, B],
                // finishing A matches the back URL A, so B is popped; addUrlList then sees A equal
                // to the last entry and leaves the list at [A]. Finishing C instead gives [A, B,
                // C].
                checkBack(url);
                addUrlList(url);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The null base URL makes the next onPageFinished report about:blank, which is what
            // shows the error overlay.
            loadDataWithBaseURL(null, mHintFail, mMimeType, mEncoding, null);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate, so the page with the SSL error does not load.
            handler.cancel();
        }
    };

    private void checkBack(String url) {
        boolean equals = TextUtils.equals(url, getBackUrl());
        if (equals) {
            removeUrlTop();
        }
    }

    private void initProgressBar() {
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBarHeight);
        mProgressBar.setLayoutParams(layoutParams);
        // Clipped from the left in proportion to progress: at 40 out of 100, the left 40% of the
        // bar width is filled with the colour.
        ClipDrawable pdVectorDrawable = new ClipDrawable(new ColorDrawable(mBarReachColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(pdVectorDrawable);
        addView(mProgressBar);


    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            mProgressBar.setProgress(newProgress);
            // At 100 the bar is hidden 700 ms later, and only if it is still showing; any lower
            // value makes it visible again.
            if (newProgress == 100) {
                if (mProgressBar.getVisibility() == VISIBLE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(INVISIBLE);
                        }
                    }, 700);
                }

            } else {
                mProgressBar.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // setTitleText must be called before the first title arrives, because mtitle is used
            // without a null check.
            mtitle.onTitle(title);
        }

        // File chooser callbacks of older WebView versions
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // All three overloads send the request to the same handler and ignore the accept type
            // and capture arguments.
            openFileChooserImpl(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooserImpl(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooserImpl(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(filePathCallback);
            // Returning true tells WebView the chooser was handled and that the result will come
            // through filePathCallback.
            return true;
        }

    };

    /**
     * Posts the delayed hiding of the progress bar on the looper of the thread that created the
     * view.
     */
    private Handler handler = new Handler();
    private OnTitleText mtitle;

    public void setTitleText(OnTitleText title) {
        mtitle = title;
    }

    public interface OnTitleText {
        void onTitle(String title);
    }

    /**
     * mContext must be an Activity, because the result is requested through startActivityForResult
     * with request code 2.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Wraps an openable, any-type content request in a chooser and uses request code 100, so the
     * Activity can tell it apart from the older path.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        ((Activity) mContext).startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    /**
     * Sets the overlay to GONE rather than INVISIBLE; either way isErrorPage then returns false.
     */
    private void hideErrorTextView() {
        if (mTvError != null && mTvError.getVisibility() == View.VISIBLE) {
            mTvError.setVisibility(View.GONE);
        }
    }

    /**
     * Pops only when more than one entry exists, so the first URL is never removed: reloading A
     * with the list [A] leaves it unchanged.
     */
    private List<String> removeUrlTop() {
        if (mUrlList != null && mUrlList.size() > 1) {
            int size = mUrlList.size();
            mUrlList.remove(size - 1);
        }

        return mUrlList;
    }

    /**
     * Skips empty and about:blank URLs and any URL equal to the current last entry, so reloading a
     * page does not add duplicates.
     */
    private List<String> addUrlList(String url) {
        if (TextUtils.isEmpty(url)) {
            return mUrlList;
        }

        if (url.startsWith(mUrlErrorStart)) {
            return mUrlList;
        }

        if (mUrlList == null) {
            mUrlList = new ArrayList<String>();
        }

        int size = mUrlList.size();
        if (size == 0) {
            mUrlList.add(url);
        } else {
            String lastUrl = getLastUrl();
            boolean equals = TextUtils.equals(lastUrl, url);
            if (!equals) {
                mUrlList.add(url);
            }
        }

        return mUrlList;
    }

    /**
     * Returns null when there is no entry yet.
     */
    private String getLastUrl() {
        String lastUrl = null;
        if (mUrlList == null || mUrlList.size() == 0) {
            return lastUrl;
        }

        int size = mUrlList.size();
        lastUrl = mUrlList.get(size - 1);
        return lastUrl;
    }


    /**
     * Returns the entry below the top, or the only entry when there is one, so a single-page list
     * matches a reload of that page in checkBack.
     */
    private String getBackUrl() {

        if (mUrlList == null) {
            return null;
        }

        int size = mUrlList.size();
        if (size == 0) {
            return null;
        }

        if (size == 1) {
            return mUrlList.get(0);
        }

        return mUrlList.get(size - 2);
    }

    @Override
    public boolean canGoBack() {
        // With one recorded page this reports no back step, even when WebView's own history holds
        // more entries.
        if (mUrlList != null && mUrlList.size() == 1) {
            return false;
        }

        return super.canGoBack();
    }


    public boolean isErrorPage() {
        boolean isErrorPage = (mTvError != null && mTvError.getVisibility() == VISIBLE);
        return isErrorPage;
    }


    /**
     * The cast truncates: 4 dp at density 2.625 gives 10.5 and becomes 10.
     */
    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }


    /**
     * COMPLEX_UNIT_SP also applies the user's font scale, so the result can differ from the dp
     * conversion.
     */
    private int sp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                dpVal, getResources().getDisplayMetrics());
    }

}
