/*
 * Opens a web page whose entry call is tagged with a type argument, and answers the page's
 * file-input requests by launching a system image picker. The arguments give the URL, the type and
 * the srvid, nickname, version and extra values, which are sent to the page's PnSDKEntry on each
 * page finish. A WebChromeClient stores the page's file callback and openImageChooserActivity
 * starts the picker. onActivityResult then delivers the chosen URIs through that callback and
 * clears it, so each file request is answered once.
 */
package com.pn.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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

public class PnNavigateFragment extends BaseFragment {

    private final String TAG = "PnSDK PnNavigateFragment ";
    /**
     * Request code that ties the picker's result back to this fragment in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000; // 接收返回。
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is non-null only while a pick is outstanding and
     * is cleared after receiving a value.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Kept in a field so onDestroy can drop the reference.
     */
    private JsApi jsApi;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = view.findViewById(R.id.pnWebview);
        jsApi = new JsApi(getActivity(), this, true);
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
        final String type = getArguments().getString("type");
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
                    dataJson.put("srvid", srvid);
                    dataJson.put("nickname", nickname);
                    dataJson.put("version", version);
                    dataJson.put("extra", extra);
                    param = dataJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The type is quoted as the first argument, so type "pay" yields
                // javascript:PnSDKEntry('pay',{...}). A null type becomes the text 'null' by
                // string concatenation.
                String jsMethodName = "javascript:PnSDKEntry('" + type + "'," + param + ")";
                PnLog.d(TAG, type + ">>jsMethodName: " + jsMethodName);
                JsUtils.executeMain(new CallJsThread(view, jsMethodName));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "navigate, onPageStarted:  " + url);
                showCloseBtnLayout(url);

                super.onPageStarted(view, url, favicon);
            }
        });

        pnWebview.setWebChromeClient(new WebChromeClient() {
            // For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        pnWebview.loadUrl(url);
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to image content behind a fixed chooser title.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PnLog.i(TAG, "onActivityResult");
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }
        // A result that arrives with no pending callback is ignored.
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // On cancel or a missing intent, results stays null, which tells the WebView that no file
        // was chosen.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // ClipData carries multiple picks, one URI per item; two selected images give an array
            // of length 2.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A non-null data string replaces the ClipData array with a single URI, so when both
            // are present the result has exactly one entry.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared after delivery so a later result cannot reach a callback that was already
        // answered.
        uploadMessageAboveL = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != jsApi) {
            jsApi = null;
        }
    }
}
