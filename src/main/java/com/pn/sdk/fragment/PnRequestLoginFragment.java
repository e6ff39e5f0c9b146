/*
 * Shows the alternate login page and passes it the provider, openid and extra values received as
 * arguments. After each page finishes loading, these values are packed into a JSON object and sent
 * to the page's PnSDKEntry through JsUtils.executeMain. Each page start lets showCloseBtnLayout
 * set the close overlay from the URL. Without arguments the web view stays empty.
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
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特殊 登录界面
 */
public class PnRequestLoginFragment extends BaseFragment {

    private final String TAG = "PnSDK PnRequestLoginFragment ";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        // The bridge object is not kept in a field; the web view holds it under the name
        // PnSDKNative.
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this), "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == getArguments()) return;

        final String url = getArguments().getString("url");
        final String provider = getArguments().getString("provider");
        final String openid = getArguments().getString("openid");
        final String extra = getArguments().getString("extra");

        PnLog.d(TAG, "loadurl: " + url + " provider: " + provider + " openId: " + openid + " extra: " + extra);
        pnWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.i(TAG, "onPageFinished：url: " + url);
                JSONObject dataObj = new JSONObject();
                String param = "";
                try {
                    // Null values are left out of the JSON, and a failed build leaves param empty
                    // so the page gets PnSDKEntry().
                    dataObj.put("provider", provider);
                    dataObj.put("openid", openid);
                    dataObj.put("extra", extra);
                    param = dataObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Provider "x" and openid "42" give
                // javascript:PnSDKEntry({..."provider":"x","openid":"42"...}).
                String jsMethodName = "javascript:PnSDKEntry(" + param + ")";
                PnLog.v(TAG, "requestLogin>>jsMethodName: " + jsMethodName);
                JsUtils.executeMain(new CallJsThread(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "requestLogin, onPageStarted:  " + url);
                showCloseBtnLayout(url);

                super.onPageStarted(view, url, favicon);
            }
        });

        // The client is set before loading so that the first page's start and finish events reach
        // it.
        pnWebview.loadUrl(url);
    }

}
