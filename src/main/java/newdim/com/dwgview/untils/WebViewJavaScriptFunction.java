/*
 * Callback that web page JavaScript uses to notify native code, passing a tag.
 */
package newdim.com.dwgview.untils;

/**
 * Describe:JSBridge，供网页中的js调用的回调接口
 */
public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
