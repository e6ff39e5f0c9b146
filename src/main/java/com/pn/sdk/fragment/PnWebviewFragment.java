/*
 * Shows a plain WebView page whose url comes from the fragment arguments, with no call into the
 * page's JavaScript after load. Before loading, it may flag the fragment through openedAddiction
 * when PnApplication.checkAntiAddiction accepts the url, and it hands the url to
 * PnUtils.checkCloseBtnStatus. The installed WebViewClient then reports every started url to
 * showCloseBtnLayout.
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
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;

public class PnWebviewFragment extends BaseFragment {
    private final String TAG = "PnSDK PnWebviewFragment ";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        // Unlike the wait and store review pages, JsApi is built here with a third argument of
        // true.
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this,true), "PnSDKNative");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no url, so nothing is loaded and the WebView stays blank.
        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面url失败，return");
        } else {
            String loadurl = getArguments().getString("url");
            if(PnApplication.checkAntiAddiction(loadurl)){
                PnLog.d(TAG, "AntiAddiction, mBaseFragment.openedAddiction = true!");
                openedAddiction = true;
            }
            PnUtils.checkCloseBtnStatus(this, loadurl);
            PnLog.d(TAG, "loadurl: " + loadurl);
            // The client is set before loadUrl so onPageStarted also fires for the first page.
            pnWebview.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    PnLog.d(TAG, "webview, onPageStarted:  "+url);
                    showCloseBtnLayout(url);
                    super.onPageStarted(view, url, favicon);
                }
            });
            pnWebview.loadUrl(loadurl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
