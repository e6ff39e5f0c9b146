/*
 * Shows user messages in two ways: plain text as an Android Toast on the application context, or a
 * key (and optional data) handed to the page toast.html through a WebView. Both translate variants
 * share one lazily built PnWebView. The first call creates it, registers JsApi as "PnSDKNative",
 * loads the page, and runs the entry script once loading finishes. Later calls reuse that view and
 * run the script at once.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.CallJsThread;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

public class PnMessage {
    private static final String TAG = "PnSDK PnMessage";

    /**
     * Shared by both showMessageTranslate overloads and created on their first call; it stays
     * alive for the process after that.
     */
    private static PnWebView mPnWebView = null;

    /**
     * 显示Toast
     */

    public static void showMessage(String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String message, int duration) {
        // Null or empty text shows no Toast.
        if (TextUtils.isEmpty(message)){
            return;
        }
        Toast.makeText(PnApplication.mPnApplication, message, duration).show();
    }


    /**
     * 需要翻译的内容
     */
    public static void showMessageTranslate(String key) {
        // All WebView work, including the creation check below, runs inside the Runnable given to
        // JsUtils.executeMain, not on the caller's stack.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                String url = "file:///android_asset/pnsdk/ui/pages/toast.html";
                // The key is placed inside a single-quoted JS string, e.g. key "login_fail" gives
                // "javascript:PnSDKEntry('login_fail')".
                final String jsMethodName = "javascript:PnSDKEntry('" + key + "')";

                // First use builds the view and defers the script until onPageFinished, since
                // PnSDKEntry comes from the page being loaded.
                if (mPnWebView == null) {
                    mPnWebView = new PnWebView(PnApplication.mPnApplication);
                    mPnWebView.addJavascriptInterface(new JsApi(mPnWebView, null), "PnSDKNative");
                    mPnWebView.loadUrl(url);
                    mPnWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            PnLog.i(TAG, "onPageFinished：url: " + url + "  jsMethodName: " + jsMethodName);
                            // Uses the view passed to the callback, which is the same shared
                            // mPnWebView.
                            JsUtils.executeMain(new CallJsThread(view, jsMethodName));
                        }
                    });
                } else {
                    PnLog.i(TAG, "mPnWebView != null ,onPageFinished：url: "+ mPnWebView.getOriginalUrl() + "  jsMethodName: " + jsMethodName);
                    // Reuse path: the script goes straight to the existing view without waiting
                    // for a page load.
                    JsUtils.executeMain(new CallJsThread(mPnWebView, jsMethodName));
                }
            }
        });
    }


    /**
     * 需要增加格式化数据
     */
    public static void showMessageTranslate(String key, String data) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                String url = "file:///android_asset/pnsdk/ui/pages/toast.html";
                // Same as the one-argument form but with a second JS argument, e.g. key "k" and
                // data "3" give "javascript:PnSDKEntry('k','3')".
                final String jsMethodName = "javascript:PnSDKEntry('" + key + "','" + data + "')";

                // Same lazy build as the other overload; whichever overload runs first creates the
                // view and its WebViewClient.
                if (mPnWebView == null) {
                    mPnWebView = new PnWebView(PnApplication.mPnApplication);
                    mPnWebView.addJavascriptInterface(new JsApi(mPnWebView, null), "PnSDKNative");
                    mPnWebView.loadUrl(url);
                    mPnWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            PnLog.i(TAG, "onPageFinished：url: " + url + "  jsMethodName: " + jsMethodName);
                            JsUtils.executeMain(new CallJsThread(view, jsMethodName));
                        }
                    });
                } else {
                    PnLog.i(TAG, "mPnWebView != null ,onPageFinished：url: "+ mPnWebView.getOriginalUrl() + "  jsMethodName: " + jsMethodName);
                    JsUtils.executeMain(new CallJsThread(mPnWebView, jsMethodName));
                }
            }
        });
    }

}
