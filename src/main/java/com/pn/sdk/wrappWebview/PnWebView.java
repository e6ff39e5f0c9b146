package com.pn.sdk.wrappWebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView every SDK page runs in: JavaScript and DOM storage on, and local file pages may
 * call the SDK's server.
 */
public class PnWebView extends WebView {

    public PnWebView(Context context) {
        super(context);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so every instance gets these settings, whether built in code or
     * inflated from XML.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Lets pages loaded from file: URLs make requests to other origins, which the SDK's server
        // calls from local pages need.
        settings.setAllowUniversalAccessFromFileURLs(true);
    }
}
