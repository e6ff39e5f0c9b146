/*
 * Loads a payment web page and, when each page finishes, passes the order data to the page's
 * PnSDKEntry through the native JavaScript bridge. The arguments supply the URL plus product,
 * srvid, nonce and extra, and the payment type is always sent as "google". Without arguments the
 * fragment logs an error and loads nothing. Each page start passes its URL to showCloseBtnLayout
 * to set the close overlay.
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

public class PnPaymentFragment extends BaseFragment {

    private final String TAG = "PnSDK PnPaymentFragment ";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        JsApi jsApi = new JsApi(getActivity(), this, true);
        pnWebview.addJavascriptInterface(jsApi, "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == getArguments()) {
            PnLog.e(TAG, "获取支付参数失败，return");
            return;
        }

        final String url = getArguments().getString("url");
        final String product = getArguments().getString("product");
        final String srvid = getArguments().getString("srvid");
        final String nonce = getArguments().getString("nonce"); // 随机串
        final String extra = getArguments().getString("extra");
        PnLog.d(TAG, "loadurl: " + url);
        pnWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.i(TAG, "onPageFinished：url: " + url);
                JSONObject dataJson = new JSONObject();
                String param = "";
                try {
                    // org.json drops null values rather than sending them as null. If building the
                    // JSON fails, param stays empty and the page receives PnSDKEntry() with no
                    // argument.
                    dataJson.put("product", product);
                    dataJson.put("srvid", srvid);
                    dataJson.put("nonce", nonce);
                    dataJson.put("extra", extra);
                    dataJson.put("paytype", "google");
                    param = dataJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Product "p1" and srvid "s1" give
                // javascript:PnSDKEntry({..."product":"p1","srvid":"s1"..."paytype":"google"}),
                // which runs through JsUtils.executeMain on a CallJsThread for this WebView.
                String jsMethodName = "javascript:PnSDKEntry(" + param + ")";
                PnLog.v(TAG, "payment>>jsMethodName: " + jsMethodName);
                JsUtils.executeMain(new CallJsThread(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "payment, onPageStarted:  " + url);
                showCloseBtnLayout(url);

                super.onPageStarted(view, url, favicon);
            }
        });

        pnWebview.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
