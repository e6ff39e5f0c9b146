/*
 * Loads the login web page in a transparent PnWebView with the PnSDKNative bridge attached. When
 * the "atauth" provider is configured, it also prepares the Ali mobile login helper. The close
 * overlay is hidden as soon as the view exists, and each page start then re-evaluates it from the
 * URL through showCloseBtnLayout.
 */
package com.pn.sdk.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pn.sdk.R;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

public class PnLoginFragment extends BaseFragment {

    private final String TAG = "PnSDK PnLoginFragment ";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PnLog.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        JsApi jsApi = new JsApi(getActivity(), this);
        pnWebview.addJavascriptInterface(jsApi, "PnSDKNative");

        // Transparent background lets the host window show through the web view before and around
        // the page.
        pnWebview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        if (PnUtils.containProvider("atauth")) {
            // Called only for the "atauth" provider; the returned instance is not kept here.
            AliMobileLoginHelper.getInstance(getContext(), null, Api.getAliAuthSdkinfo());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the arguments check, so the overlay is hidden even when no URL gets loaded.
        setHiddenClose(true);
        if (getArguments() != null) {
            final String url = getArguments().getString("url");
            PnLog.d(TAG, "loadurl: " + url);
            pnWebview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    PnLog.d(TAG, "login, onPageStarted:  " + url);
                    showCloseBtnLayout(url);

                    super.onPageStarted(view, url, favicon);
                }
            });
            pnWebview.loadUrl(url);
        }else{
            PnLog.e(TAG, "onViewCreated getArguments is null!");
        }
    }

}
