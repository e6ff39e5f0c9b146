/*
 * Hosts a PnWebView inside a fragment and manages a close-button overlay that lives in the host
 * activity's window, not in the fragment's own layout. Subclasses assign pnWebview in
 * onCreateView, so it must be set before onViewCreated here installs a client on it. Each page
 * start is meant to go through showCloseBtnLayout, which picks visibility from the URL and then
 * calls setShowCloseLayout; setHiddenClose drives the same overlay directly. onDestroy tears the
 * web view down and, when flagged, asks the application to restart its anti-addiction check.
 */
package com.pn.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.PnWebView;

public abstract class BaseFragment extends Fragment {


    private final String TAG = "PnSDK BaseFragment";

    /**
     * Stored for subclasses and callers; this class only keeps and returns it.
     */
    protected SingleFragmentManager singleFragmentManager;

    protected PnWebView pnWebview;

    /**
     * Last value given to setHiddenClose; a page load error resets it to false but leaves the
     * overlay as it is.
     */
    private boolean hiddenClose = false;

    /**
     * Read only in onDestroy; when true, destroying the fragment calls
     * PnApplication.checkRestartAntiAddiction.
     */
    public boolean openedAddiction;

    public void setSingleFragmentManager(SingleFragmentManager singleFragmentManager) {
        this.singleFragmentManager = singleFragmentManager;
    }

    public SingleFragmentManager getSingleFragmentManager() {
        return singleFragmentManager;
    }

    public PnWebView getPnWebview() {
        return pnWebview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnLog.d(TAG, "onCreateView()");
        // 加载错误
        pnWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 加载错误
                PnLog.d(TAG, "页面加载发生错误1");
                hiddenClose = false;
            }
        });
    }

    public boolean isHiddenClose() {
        return hiddenClose;
    }

    public void setHiddenClose(final boolean hiddenClose) {
        this.hiddenClose = hiddenClose;
        // True hides the overlay and false shows it. The change is posted to the UI thread so this
        // can be called from any thread, but getActivity() must be non-null at call time.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setShowCloseLayout(!hiddenClose);
            }
        });
    }


    @Override
    public void onDestroy() {
        PnLog.v(TAG, "onDestroy onClearWebview , clear webview!");
        super.onDestroy();
        if (openedAddiction) {
            PnLog.d(TAG, "AntiAddiction , openedAddiction is true!");
            PnApplication.checkRestartAntiAddiction();

        }
        // Stops the page and drops the client before blanking, so no callbacks from this fragment
        // run after destruction; the view is then destroyed and the field nulled so later calls
        // see no view.
        if (null != pnWebview) {
            pnWebview.stopLoading();
            pnWebview.setWebViewClient(null);
            pnWebview.clearHistory();
            pnWebview.clearCache(true);
            pnWebview.loadUrl("about:blank");
            pnWebview.destroy();
            pnWebview = null;
        }
    }


    public void showCloseBtnLayout(String url) {
        // A null or empty URL leaves the overlay unchanged.
        if (TextUtils.isEmpty(url)) return;
        PnLog.d(TAG, "showCloseBtnLayout , url: " + url);
        Window window = getActivity().getWindow();
        if (null == window) {
            PnLog.e(TAG, "showCloseBtnLayout() , window is null , return!");
            return;
        }
        final View parentView = window.getDecorView();
        if (null == parentView) {
            PnLog.e(TAG, "showCloseBtnLayout() , parentView is null , return!");
            return;
        }
        if (!TextUtils.isEmpty(url) && url.contains("file://")) {
            // 加载本地页面，取消显示关闭按钮
            PnLog.d(TAG, "加载本地页面，不显示关闭按钮: " + url);
            setShowCloseLayout(false);
        } else {
            PnLog.d(TAG, "加载url  默认显示软按钮");
            setShowCloseLayout(true);
            final View view = parentView.findViewById(R.id.closeBtn);
            if (null == view) {
                PnLog.e(TAG, "showCloseBtnLayout() , closeView is null , return!");
                return;
            }
            if (url.contains("disable_close_btn")) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds btnLayout through the activity's decor view, so it searches the whole activity view
     * tree. GONE removes the layout from the flow and VISIBLE restores it. A missing window, decor
     * view or layout logs an error and returns without changing anything.
     */
    public void setShowCloseLayout(boolean ifShow) {
        PnLog.v(TAG, "setShowCloseLayout(" + ifShow + ") ");
        final Window window = getActivity().getWindow();
        if (null == window) {
            PnLog.e(TAG, "setShowCloseLayout() , window is null,return!");
            return;
        }

        final View decorView = window.getDecorView();
        if (null == decorView) {
            PnLog.e(TAG, "setShowCloseLayout() , decorView is null,return!");
            return;
        }
        final View view = decorView.findViewById(R.id.btnLayout);
        if (null == view) {
            PnLog.e(TAG, "setShowCloseLayout() , closeView is null,return!");
            return;
        }
        if (!ifShow) {
            view.setVisibility(View.GONE);
            PnLog.v(TAG, "setShowCloseLayout()  closeView GONE");
        } else {
            view.setVisibility(View.VISIBLE);
            PnLog.d(TAG, "setShowCloseLayout()  closeView VISIBLE");
        }
    }

}
