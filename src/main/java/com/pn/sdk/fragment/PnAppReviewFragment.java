/*
 * Shows the app-review web page in a PnWebView with the native JavaScript bridge attached, then
 * hands the page its launch data once loading finishes. The arguments supply the URL and the
 * srvid, nickname, version and extra values. These are captured in a client that, on every page
 * finish, builds a JSON object and calls the page's PnSDKEntry through JsUtils.executeMain. Each
 * page start passes its URL to showCloseBtnLayout.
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

public class PnAppReviewFragment extends BaseFragment {

    private final String TAG = "PnSDK PnAppReviewFragment ";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        JsApi jsApi = new JsApi(getActivity(), this);
        // Exposes JsApi to page scripts as PnSDKNative; it is added before any URL loads, so the
        // first page already sees it.
        pnWebview.addJavascriptInterface(jsApi, "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments nothing is loaded, and the client installed by the base class stays in
        // place.
        if (getArguments() == null) {
            return;
        }
        final String url = getArguments().getString("url");
        final String srvid = getArguments().getString("srvid");
        final String nickname = getArguments().getString("nickname");
        final String version = getArguments().getString("version");
        final String extra = getArguments().getString("extra");
        pnWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PnLog.i(TAG, "onPageFinished：url: " + url);
                JSONObject dataJson = new JSONObject();
                String param = "";
                try {
                    // org.json removes a key whose value is null, so a missing argument is simply
                    // absent from the object. If serialization fails, param stays empty and the
                    // call becomes PnSDKEntry().
                    dataJson.put("srvid", srvid);
                    dataJson.put("nickname", nickname);
                    dataJson.put("version", version);
                    dataJson.put("extra", extra);
                    param = dataJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON text is spliced in as a script literal, so srvid "1" gives
                // javascript:PnSDKEntry({..."srvid":"1"...}).
                String jsMethodName = "javascript:PnSDKEntry(" + param + ")";
                PnLog.d(TAG, ">>jsMethodName: " + jsMethodName);
                JsUtils.executeMain(new CallJsThread(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "appReview, onPageStarted:  " + url);
                showCloseBtnLayout(url);

                super.onPageStarted(view, url, favicon);
            }
        });
        PnLog.d(TAG, "loadurl: " + url);
        pnWebview.loadUrl(url);
    }
}
