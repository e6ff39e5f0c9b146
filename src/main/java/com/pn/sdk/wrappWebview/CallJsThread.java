package com.pn.sdk.wrappWebview;

import android.webkit.WebView;

import com.pn.sdk.utils.PnLog;

/**
 * Runs a "javascript:..." call in the given WebView; must run on the main thread (see
 * JsUtils.executeMain).
 */
public class CallJsThread implements Runnable {

    private static final String TAG = "PnSDK CallJsThread";

    private final WebView mWebView;
    private final String mJsMethod;

    public CallJsThread(WebView webView, String jsMethod) {
        mWebView = webView;
        mJsMethod = jsMethod;
    }

    @Override
    public void run() {
        // A null WebView is logged and skipped instead of throwing.
        if (mWebView == null) {
            PnLog.e(TAG, "webView is null, cannot call: " + mJsMethod);
            return;
        }
        PnLog.d(TAG, "call js: " + mJsMethod);
        // A javascript: URL runs the script in the current page without navigating away from it.
        mWebView.loadUrl(mJsMethod);
    }
}
