/*
 * Keeps WeChat state in static fields: the API handle, plus the login listener or pay product that
 * waits for an answer. regToWx or getApi must run first, otherwise requestWxLogin and sendPayReq
 * fail at once. Each request stores its pending item, and onResp reads it and clears it. A
 * response therefore reaches at most one caller, and a later request of the same kind replaces an
 * earlier unanswered one.
 */
package com.pn.sdk.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in and payment. WeChat answers through the app's wxapi entry activities, which pass
 * the response to onResp; the pending listener / product is kept here until then (one at a time).
 */
public class WechatHelper {
    private static final String TAG = "PnSDK WechatHelper";

    /**
     * Null until regToWx runs; shared by login, payment and the entry activities through getApi.
     */
    private static IWXAPI api;
    private static ILoginListener loginListener;
    private static PnProduct payProduct;
    /**
     * Order JSON of the last payment sent; it is not cleared after a response, and it serves as
     * the success code when WeChat's answer carries no prepayId.
     */
    private static String payInfo = "";

    public static String getAppId() {
        return PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_WX_APPID);
    }

    public static void regToWx(Context context) {
        String appId = getAppId();
        PnLog.d(TAG, "regToWx appId: " + appId);
        // registerApp ties this handle to the configured app id before any request is sent.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * The IWXAPI for the entry activities; registers first if the process started without it.
     */
    public static IWXAPI getApi(Context context) {
        if (api == null) {
            // The application context keeps the static handle from holding on to an activity.
            regToWx(context.getApplicationContext());
        }
        return api;
    }

    /**
     * Asks WeChat for an auth code; the listener gets the code as the open id.
     */
    public static void requestWxLogin(String state, ILoginListener listener) {
        PnLog.d(TAG, "requestWxLogin state: " + state);
        // Failures before sending are reported to the listener synchronously, before this method
        // returns.
        if (api == null) {
            PnLog.e(TAG, "requestWxLogin>> api is null, regToWx() not called!");
            listener.onLoginResult(false, "", "WeChat is not initialized");
            return;
        }
        if (!api.isWXAppInstalled()) {
            PnLog.d(TAG, "WeChat no installed");
            listener.onLoginResult(false, "", PnUtils.getTextTranslate("ALERT_INSTALL_WECHAT"));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        // A later request replaces the listener, so only the most recent caller is answered.
        loginListener = listener;
        if (!api.sendReq(req)) {
            PnLog.e(TAG, "requestWxLogin>> sendReq failed!");
            // Cleared on a failed send, so a stray response later finds no listener and is
            // dropped.
            loginListener = null;
            listener.onLoginResult(false, "", "WeChat sendReq failed");
        }
    }

    /**
     * Sends WeChat's PayReq built from the order info JSON that the page passes.
     */
    public static void sendPayReq(String info, PnProduct product) {
        PnLog.d(TAG, "sendPayReq info: " + info);
        IWechatPaymentListener listener = product.mWeixinListener;
        // Without an API handle, the caller gets onError and never gets onInstalled.
        if (api == null) {
            PnLog.e(TAG, "sendPayReq>> api is null, regToWx() not called!");
            listener.onError();
            return;
        }
        boolean installed = api.isWXAppInstalled();
        listener.onInstalled(installed);
        if (!installed) {
            return;
        }
        PayReq req = new PayReq();
        try {
            // optString gives "" for missing keys, so JSON lacking, say, "sign" is still sent with
            // an empty sign; only text that is not a JSON object, such as "abc", ends in onError
            // here.
            JSONObject json = new JSONObject(info);
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
        } catch (JSONException e) {
            PnLog.e(TAG, "sendPayReq>> order info is not JSON: " + e.getMessage());
            listener.onError();
            return;
        }
        // Stored before sending so onResp can find them; a second payment before the answer
        // replaces the first product, and the first one's listener hears nothing.
        payProduct = product;
        payInfo = info;
        if (!api.sendReq(req)) {
            PnLog.e(TAG, "sendPayReq>> sendReq failed!");
            payProduct = null;
            listener.onError();
        }
    }

    /**
     * WeChat's answer, handed over by the wxapi entry activities.
     */
    public static void onResp(BaseResp resp) {
        PnLog.d(TAG, "onResp type: " + resp.getType() + " errCode: " + resp.errCode + " errStr: " + resp.errStr);
        if (resp instanceof SendAuth.Resp) {
            // Read and cleared in one step, so a duplicate login response finds null and is logged
            // and dropped.
            ILoginListener listener = loginListener;
            loginListener = null;
            if (listener == null) {
                PnLog.e(TAG, "onResp>> loginListener is null, return!");
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onLoginResult(true, ((SendAuth.Resp) resp).code, "");
            } else {
                listener.onLoginResult(false, "", resp.errStr == null ? "" : resp.errStr);
            }
        } else if (resp instanceof PayResp) {
            PnProduct product = payProduct;
            payProduct = null;
            if (product == null || product.mWeixinListener == null) {
                PnLog.e(TAG, "onResp>> payProduct is null, return!");
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String prepayId = ((PayResp) resp).prepayId;
                // The success code is the response's prepayId; when that is empty or null it is
                // the whole stored order JSON.
                product.mWeixinListener.onPaymentSuccess(TextUtils.isEmpty(prepayId) ? payInfo : prepayId);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                product.mWeixinListener.onCancel();
            } else {
                product.mWeixinListener.onError();
            }
        }
    }
}
