/*
 * A WebView that turns on JavaScript, DOM storage and file access in both constructors, so views
 * built in code and views inflated from layouts are set up alike.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用的 WebView：开启 JavaScript、DOM 存储和文件访问，页面位于 file:///android_asset 下
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Allows pages loaded from file URLs to read other file URLs.
        settings.setAllowFileAccessFromFileURLs(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser app.
        setWebViewClient(new WebViewClient());
    }
}
