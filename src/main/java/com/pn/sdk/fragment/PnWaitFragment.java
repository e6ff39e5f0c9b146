/*
 * Shows the wait page in a WebView and, after each page load, calls the page's PnSDKEntry function
 * with the msg text and seconds count taken from the fragment arguments. The view comes from the
 * shared webview layout with JsApi attached; onViewCreated starts the load and then calls
 * waitCallJs, whose WebViewClient also passes every started url to showCloseBtnLayout.
 */
package com.pn.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pn.sdk.R;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.CallJsThread;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;

public class PnWaitFragment extends BaseFragment {
    private final String TAG = "PnSDK PnWaitFragment ";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this), "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            String msg = getArguments().getString("msg");
            // getInt yields 0 when seconds is absent from the arguments.
            int seconds = getArguments().getInt("seconds");
            PnLog.d(TAG, "msg:" + msg + " seconds: " + seconds);
            PnLog.d(TAG, "loadurl: " + url);
            pnWebview.loadUrl(url);
            waitCallJs(pnWebview,msg, seconds);
        }
    }

    private void waitCallJs(WebView webView, String msg, int seconds) {
        PnLog.d(TAG, "waitCallJs:msg:  " + msg + " seconds: " + seconds);
        // escape msg so it stays inside the single-quoted JS string literal
        String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'");
        final String jsMethodName = "javascript:PnSDKEntry('" + safeMsg + "','" + seconds + "')";
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "wait, onPageStarted:  "+url);
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.i(TAG, "onPageFinished\uff1aurl: " + url + "  jsMethodName: " + jsMethodName);
                // Runs for every page that finishes loading in this WebView, so PnSDKEntry is
                // called again after each navigation.
                JsUtils.executeMain(new CallJsThread(view, jsMethodName));
            }
        });
    }
}
