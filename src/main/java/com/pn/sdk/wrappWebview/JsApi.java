/*
 * Connects a WebView page to native SDK features. The page calls Method with a JSON string that
 * names an action, and the switch there sends it to a handler for login, storage, navigation,
 * payment, clipboard, notification or logging. Handlers that owe the page an answer reply through
 * callJs or callJsForStr. Both build a promiseId/result/error object and run PnSDK.resolvePromise
 * in the page through JsUtils.executeMain. Store billing calls keep the caller's id in mPromiseId,
 * because the billing listener answers later without one. Fragment changes such as the wait
 * overlay, closing and opening pages go through the SingleFragmentManager taken from the hosting
 * fragment.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliPayHelper;
import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.firebase.FirebaseHelper;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnLoginFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.PnWebviewFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.StoreReviewHelper;
import com.pn.sdk.utils.ClipboardUtil;
import com.pn.sdk.utils.Parameter;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor used decides which fields are set, and so which handlers can act. Several
 * handlers check mActivity, mBaseFragment, mBillingManager or singleFragmentManager for null
 * before using them.
 */
public class JsApi {
    public static final String PNSDK_NATIVE = "PnSDKNative";
    /**
     * Prefix joined to a page file name. For example, HTML_BASE_PATH + "wait.html" gives the asset
     * URL of the wait page used by WaitThread, and "main.html" is used by HomepageThread.
     */
    public static final String HTML_BASE_PATH = "file:///android_asset/pnsdk/ui/pages/";
    private static final String TAG = "PnSDK JsApi";

    /**
     * Values of the "method" field read in Method, each one a case label of its switch. They must
     * stay final with literal initializers so they count as compile-time constants for those
     * labels. A method string that matches none of them is ignored without a reply.
     */
    private final String API_LOGIN = "login";
    private final String API_LOGOUT = "logout";
    private final String API_INIT = "init";

    private  final String API_CLOSE = "close";
    private  final String API_EXIT = "exit";
    private  final String API_TOAST = "toast";
    private  final String API_OPEN = "open";
    private  final String API_STORE_REVIEW = "storereview";
    private  final String API_HOMEPAGE = "homepage";

    private  final String API_PARAMS = "params";
    private  final String API_SP_SAVE = "save";
    private  final String API_SP_GET = "get";
    private  final String API_EVENT = "event";
    private  final String API_FCM = "fcm";
    private  final String API_NOTIFY = "notify";
    private  final String API_WAIT = "wait";

    private  final String API_GET_PENDING_TRANSACTION = "getPendingTransaction";
    private  final String API_GET_PRODUCT = "getProduct";
    private  final String API_PAY = "pay";
    private  final String API_FINISH_TRANSACTION = "finishTransaction";

    private  final String API_ANDROID_TOAST = "androidToast" ;
    private  final String API_HIDE_CLOSE = "hideClose" ;
    private  final String API_TRANLATES = "tranlates" ;

    private  final String API_CLIPBOARD = "clipboard" ;
    private  final String API_LOG = "log" ;

    /**
     * Created only by the three-argument constructor when isBilling is true.
     * getPendingTransaction, getProduct, the store branch of pay and finishTransaction log and
     * return when it is null.
     */
    private BillingManager mBillingManager;

    private Activity mActivity ;
    /**
     * Promise id of the latest store billing request. The billing listener replies to it because
     * its callbacks carry no id of their own. Each getPendingTransaction, getProduct or store pay
     * call overwrites it, so a listener reply still pending for an earlier call goes to the newer
     * id.
     */
    private String mPromiseId ;

    /**
     * Every callJs and callJsForStr reply is run in this WebView, and target 301 of open loads its
     * URL here.
     */
    private WebView mWebView;
    private BaseFragment mBaseFragment;
    private SingleFragmentManager singleFragmentManager;
    private BlockingQueue<BaseFragment> baseFragmentsQueue;
    private boolean billingClientState = false;

    // 释放WebView资源
    private Runnable destroyWebView = new Runnable() {
        @Override
        public void run() {
            // Loads about:blank before destroy so the current page stops running. pauseTimers
            // affects every WebView in the process, not only this one. After destroy the WebView
            // must not be used again.
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.freeMemory();
                mWebView.pauseTimers();
                mWebView.destroy();
            }
        }
    };

    /**
     * Exposes this method to page JavaScript. The WebView calls it on its own background thread,
     * not the main thread, so any UI or WebView work in the handlers is posted through
     * JsUtils.executeMain.
     */
    @JavascriptInterface
    public void Method(String args) {
        PnLog.v(TAG,"this toSting:" + this.toString());
        PnLog.d(TAG, "Method: "+args);
        JSONObject object = null;
        String promiseId = "";
        String methodName = "";
        String extra = "";
        // If the body is not JSON, object stays null, and if "method" is missing, methodName stays
        // empty; both cases return below with no reply. promiseId is optional and defaults to the
        // empty string, so replies then carry an empty id.
        try {
            object = new JSONObject(args);
            methodName = object.getString("method");
            if (object.has("promiseId")) {
                promiseId = object.getString("promiseId");
            }
            PnLog.d(TAG, "promiseId: " + promiseId + "    methodName: " + methodName);
        } catch (JSONException e) {
            PnLog.e(e.toString());
            e.printStackTrace();
        }

        if(object == null){
            return;
        }
        if(methodName.isEmpty()){
            return;
        }
        PnLog.d(TAG, "object.isNull(defaultvalue): "+object.isNull("defaultvalue"));
        PnLog.d(TAG, "API: "+methodName);
        switch (methodName) {
            case API_LOGIN: {
                PnLog.v(TAG, "API_LOGIN");
                // getString throws when a key is absent, and each catch swallows it, so a missing
                // provider or extra stays empty and the sign-in still starts.
                String provider = "";
                try {
                    provider = object.getString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    extra = object.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Registers the activity so PnUtils.finshSignActivity can close it in the
                // third-party success path below.
                PnUtils.addSignActivity(mActivity);
                // Copies into effectively final locals so the anonymous listener can capture them.
                String finalProvider = provider;

                String finalExtra = extra;
                String finalPromiseId = promiseId;
                Api.getInstance().signIn(mActivity, provider, new ILoginListener() {
                    @Override
                    public void onLoginResult(boolean isLogin, String openId, String error) {

                        // On success the provider is stored as loginType. For "wechat", "atauth"
                        // or "taptap" the openId is handed to requestLogin and no reply is sent
                        // from here. Any other provider resolves the promise with {"openid":
                        // openId}.
                        if (isLogin) {
                            PnLog.v(TAG,"登录成功！");
                            PnSP.put("loginType",finalProvider);
                            JSONObject jsonObject = new JSONObject();
                            try{
                                jsonObject.put("openid",openId);
                            }catch (JSONException jsonException){
                                jsonException.printStackTrace();
                            }
                            if(TextUtils.equals(finalProvider,"wechat")||TextUtils.equals(finalProvider,"atauth")||TextUtils.equals(finalProvider,"taptap")){
                                //第三方登录
                                PnLog.d(TAG,"登录方式："+finalProvider+"授权成功");
                                PnUtils.finshSignActivity();
                                Api.getInstance().requestLogin(mActivity,finalProvider,openId,finalExtra);
                            }else {
                                callJs(finalPromiseId, jsonObject, "");
                            }
                            PnLog.v(TAG,"登录成功！end");
                        } else {
                            PnLog.v(TAG,"登录失败！");

                            // Both branches send the same reply. Because put with a null value
                            // leaves a key out, the page receives only the promiseId, with no
                            // result and no error.
                            if(TextUtils.equals(finalProvider,"wechat")||TextUtils.equals(finalProvider,"atauth")||TextUtils.equals(finalProvider,"taptap")){
                                //第三方登录
                                PnLog.d(TAG,"登录方式："+finalProvider+"授权失败");
                                callJsForStr(finalPromiseId, null, null);
                            }else {
                                callJsForStr(finalPromiseId, null, null);
                            }
                            PnLog.v(TAG,"登录失败！end");
                        }
                        // Runs after either outcome, so an error text from the provider is shown
                        // even when isLogin is true.
                        if (!TextUtils.isEmpty(error)){
                            PnMessage.showMessage(error);
                        }

                    }
                });
                break;
            }
            case API_LOGOUT: {
                PnLog.v(TAG, "API_LOGOUT");
                PnSDK.signOut(mActivity);
                break;
            }
            case API_INIT: {
                PnLog.v(TAG, "API_INIT");
                PnSDK.startWithAppID(mActivity,"appid","appkey","channel","langid");
                break;
            }
            case API_CLOSE:{
                PnLog.v(TAG, "API_CLOSE");
                close();
                break;
            }
            case API_EXIT:{
                PnLog.v(TAG, "API_EXIT");
                PnUtils.exit(mActivity);
                break;
            }
            case API_HOMEPAGE:{
                PnLog.v(TAG, "API_HOMEPAGE");
                JsUtils.executeMain(new HomepageThread());
                break;
            }
            case API_TOAST:{
                // "msg" is required. Text that is empty or exactly "{}" is skipped. This action
                // passes the text through showMessageTranslate, while API_ANDROID_TOAST below
                // shows it as given.
                PnLog.v(TAG, "API_TOAST");
                String msg = null;
                try {
                    msg = object.getString("msg");
                    PnLog.d(TAG,"API_TOAST, msg: "+msg);
                    if(!TextUtils.isEmpty(msg)&&!TextUtils.equals(msg,"{}")){
                        PnLog.d(TAG,"API_TOAST,showMessageTranslate msg: "+msg);
                        PnMessage.showMessageTranslate(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_ANDROID_TOAST:{
                PnLog.v(TAG, "API_ANDROID_TOAST");
                String msg = null;
                try {
                    msg = object.getString("msg");
                    PnLog.d(TAG,"API_ANDROID_TOAST, msg: "+msg);
                    if(!TextUtils.isEmpty(msg)&&!TextUtils.equals(msg,"{}")){
                        PnMessage.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_STORE_REVIEW:{
                PnLog.v(TAG, "API_STORE_REVIEW");
                StoreReviewHelper.openStoreReview(mActivity);
                break;
            }
            case API_PARAMS:{
                PnLog.v(TAG, "API_PARAMS");
                // Answers at once with the object built by params(), which includes every entry
                // saved with persistence false.
                JSONObject result = params();
                callJs(promiseId,result,"");
                break;
            }
            case API_SP_SAVE:{
                // "key" and "persistence" are required; if either is missing, JSONException is
                // caught and nothing is stored. This action sends no reply to the page.
                PnLog.v(TAG, "API_SP_SAVE");
                try {
                    String key = object.getString("key");
                    Object value = null;
                    if(object.isNull("value")){
                        PnLog.d(TAG, "object.isNull(value) == true! ");
                    }
                    else{
                        // A non-null value is kept as an Object here. In the temporary branch it
                        // is stored as its toString, so the number 5 becomes "5" and a nested
                        // object becomes its JSON text.
                        value = object.get("value");

                    }
                    boolean persistence = (boolean) object.get("persistence");
                    PnLog.d(TAG, "API_SP_SAVE key: "+key + " value："+value);
                    // With persistence false, a null or JSON-null value removes the key from
                    // tempCache instead of storing it. With persistence true, the value, null
                    // included, goes to PnSP.put as given.
                    if(!persistence){
                        if(value!=null){
                            PnLog.d(TAG, "!persistence , obj toString: "+value.toString());
                            PnApplication.tempCache.put(key,value.toString());
                        }
                        else {
                            PnApplication.tempCache.remove(key);
                            PnLog.e(TAG, "!persistence , obj is null , remove"+ key);
                        }
                    }
                    else {
                        PnLog.d(TAG, "persistence");
                        PnSP.put(key,value);
                    }
                    PnLog.d(TAG, "object.isNull(value): "+object.isNull("value"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_SP_GET:{
                PnLog.v(TAG, "API_SP_GET");
                try {
                    String key = object.getString("key");
                    Object defaultValue = null;
                    // isNull is true both for a missing "defaultvalue" and for an explicit JSON
                    // null, so both give a null default.
                    if(object.isNull("defaultvalue")){
                        defaultValue = null;
                        PnLog.d(TAG, "defaultvalueObj is null , defaultValue set empty!  ");
                    }
                    else {
                        defaultValue = object.get("defaultvalue");
                        PnLog.d(TAG, "defaultvalueObj: "+defaultValue);
                    }
                    String value = null;
                    // "persistence" is optional here and defaults to false. In that case tempCache
                    // is read and defaultValue is not used, so an unknown key yields null and the
                    // reply has no result.
                    boolean isExistPersistence = object.has("persistence");
                    boolean persistence = false;
                    if(isExistPersistence){
                        persistence = (boolean) object.get("persistence");
                    }
                    if(persistence){
                     // The cast needs the stored persistent value, or the default when the key is
                     // absent, to be a String.
                     value = (String) PnSP.get(key,defaultValue);
                     }
                    else {
                        value = PnApplication.tempCache.get(key);
                    }

                    PnLog.d(TAG, "API_SP_GET key: "+key + " defaultValue："+defaultValue+ " value："+value);
                    // A stored text that is a JSON object reaches the page as an object; other
                    // text arrives as a string.
                    callJsForStr(promiseId,value,"");
                } catch (JSONException e) {
                    // Only a missing "key" reaches this catch, and it answers the promise with an
                    // error message instead of a value.
                    callJs(promiseId,null,"获取参数异常");
                    e.printStackTrace();
                }
                break;
            }
            case API_OPEN:{
                PnLog.v(TAG, "API_OPEN");
                try {
                    // Both "url" and "target" are required. If either is missing, the catch
                    // swallows the error and nothing opens.
                    String url = object.getString("url");
                    String target = object.getString("target");
                    open(url,target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_NOTIFY:{
                PnLog.v(TAG, "API_NOTIFY");
                try {
                    String notice = "";
                    // Each recognised notice becomes a broadcast whose action has the same name.
                    // setPackage limits delivery to receivers in this app's package. An unknown
                    // notice only reaches the log line at the end.
                    if (object.has("notice")) {
                        notice = object.getString("notice");
                    }
                    if(TextUtils.equals(notice,"PnSDKPassportNotification")){
                        PnLog.d(TAG, "sendBroadcast: PnSDKPassportNotification");
                        //登录成功
                        DataHelper.didSignIn(mActivity);
                        Intent intent = new Intent("PnSDKPassportNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    if(TextUtils.equals(notice,"PnSDKRequestPaymentNotification")){
                        PnLog.d(TAG, "sendBroadcast: PnSDKRequestPaymentNotification");
                        String productData = "";
                        if (object.has("data")) {
                            productData = object.getString("data");
                        }
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        // The raw "data" text is forwarded unchanged under the extra name
                        // "productid".
                        intent.putExtra("productid",productData);
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    if(TextUtils.equals(notice,"PnSDKPaymentNotification")){
                        PnLog.d(TAG, "sendBroadcast: PnSDKPaymentNotification");
                        String data = "";
                        if (object.has("data")) {
                            data=  object.getString("data");
                        }
                        // Empty or missing data counts as a failed payment: billingFailed sends
                        // the same action with empty extras, then the handler returns.
                        if(TextUtils.isEmpty(data)){
                            PnLog.e(TAG,"充值失败，发送广播！");
                            billingFailed();
                            return;
                        }
                        Intent intent = new Intent("PnSDKPaymentNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnLog.d(TAG, "充值成功，发送广播！");
                        // data must be a JSON object string. If it is not, this throws, the catch
                        // logs it, and no broadcast is sent. Each of productid, nonce, orderid and
                        // transactionid is copied only if present. For example,
                        // {"productid":"p1","orderid":"o9"} gives just those two extras.
                        JSONObject dataObject = new JSONObject(data);
                        if(dataObject.has("productid")){
                            String productid = dataObject.getString("productid");
                            intent.putExtra("productid",productid);
                        }
                        if(dataObject.has("nonce")){
                            String nonce = dataObject.getString("nonce");
                            intent.putExtra("nonce",nonce);
                        }
                        if(dataObject.has("orderid")){
                            String orderid = dataObject.getString("orderid");
                            intent.putExtra("orderid",orderid);
                        }
                        if(dataObject.has("transactionid")){
                            String transactionid = dataObject.getString("transactionid");
                            intent.putExtra("transactionid",transactionid);
                        }

                        PnApplication.mPnApplication.sendBroadcast(intent);
                        return;
                    }
                    PnLog.d(TAG + "notify: "+notice + " data: ");
                } catch (JSONException e) {
                    PnLog.e(TAG + "API_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }
                break;
            }
            case API_FCM:{
                PnLog.d(TAG, "API_FCM");
                FirebaseHelper.goNotifactionSetting();
                break;
            }

            case API_EVENT:{
                PnLog.d(TAG, "API_EVENT");
                try {
                    // "event" is required; if it is missing, nothing is tracked. The event name is
                    // forwarded with the flag true.
                    String event = object.getString("event");
                    DataHelper.evtTrack(mActivity,event,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_WAIT:{
                PnLog.d(TAG, "API_WAIT");
                String msg = "";
                int seconds = 0;
                try {
                    // Both fields are required, and the catch takes any Exception, so every
                    // failure here is swallowed. getInt also accepts numeric strings such as "3".
                    msg = object.getString("msg");
                    seconds = object.getInt("seconds");
                    PnLog.d(TAG + "API_WAIT--msg:"+msg+" seconds:"+seconds);
                    // Zero closes the wait overlay. Any other value, negative included, opens it
                    // with msg and seconds on the main thread.
                    if(seconds == 0){
                        PnLog.d(TAG + "API_WAIT--关闭wait:"+msg+" seconds:"+seconds);
                        closeWait();
                    }
                    else {
                        PnLog.d(TAG + "API_WAIT--打开wait:"+msg+" seconds:"+seconds);
                        JsUtils.executeMain(new WaitThread(msg,seconds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }



            case API_GET_PENDING_TRANSACTION:{
                PnLog.d(TAG, "API_GET_PENDING_TRANSACTION");
                // No reply is sent here; any answer comes through the billing listener.
                getPendingTransaction(promiseId);
                break;
            }
            case API_GET_PRODUCT:{
                PnLog.d(TAG, "API_GET_PRODUCT");
                try {
                    // "productid" is required. If it is missing, no query runs and the promise is
                    // never answered.
                    String productid = object.getString("productid");
                    getProduct(promiseId,productid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_PAY:{
                PnLog.d(TAG, "API_PAY");
                try {
                    // Both fields are optional. data is a JSON string that pay reads for provider,
                    // orderid, info, price and mode.
                    String productid = "";
                    if (object.has("productid")) {
                        productid = object.getString("productid");
                    }
                    String data = "";
                    if(object.has("data")){
                        data = object.getString("data");
                    }
                    PnLog.d(TAG, "API_PAY-productid: "+productid);
                    PnLog.d(TAG, "API_PAY-data: "+data);
                    pay(mActivity,promiseId,productid,data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case API_FINISH_TRANSACTION:{
                PnLog.d(TAG, "API_FINISH_TRANSACTION");
                try {
                    // Each missing field is logged and left as an empty string, and the call still
                    // goes ahead.
                    String productid = "";
                    if (object.has("productid")) {
                        productid = object.getString("productid");
                    }
                    String purchasetoken= "";
                    if(object.has("purchasetoken")){
                        purchasetoken = object.getString("purchasetoken");
                    }
                    else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION  缺少purchasetoken！");
                    }
                    String transactionid= "";
                    if(object.has("transactionid")){
                        transactionid = object.getString("transactionid");
                    }
                    else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION  缺少transactionid！");
                    }

                    String price= "";
                    if(object.has("price")){
                        price = object.getString("price");
                    }
                    else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION  缺少price！");
                    }

                    String currency = "";
                    if(object.has("currency")){
                        currency = object.getString("currency");
                    }
                    else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION  缺少currency！");
                    }
                    // The consume starts before price is parsed. An empty or non-numeric price
                    // then throws NumberFormatException in the next line, after the consume has
                    // been requested, and paymentSuccess is not reported. For example, price
                    // "9.99" is reported as 9.99f.
                    finishTransaction(purchasetoken,transactionid,price,currency);
                    //上报充值成功数据
                    DataHelper.paymentSuccess(mActivity, productid,Float.parseFloat(price), transactionid, currency, "google");

                } catch (JSONException | NumberFormatException e) {
                    PnLog.e(TAG, "API_FINISH_TRANSACTION Has Exception!");
                    e.printStackTrace();
                }
                break;
            }
            case API_HIDE_CLOSE:{
                PnLog.d(TAG, "API_HIDE_CLOSE");
                try{
                    // getBoolean also accepts the strings "true" and "false". Without a hosting
                    // fragment, nothing changes.
                    boolean hidden = object.getBoolean("hidden");
                    PnLog.d(TAG, "API_HIDE_CLOSE: "+hidden);
                    if(mBaseFragment!= null){
                        mBaseFragment.setHiddenClose(hidden);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            }

            case API_TRANLATES:{
                PnLog.d(TAG, "API_TRANLATES");
                try{
                    String traslate = "";
                    // The raw "json" text is stored under translateContent. When the key is
                    // absent, the empty string is stored, replacing any earlier content.
                    if (object.has("json")) {
                        traslate = object.getString("json");
                    }
                    PnLog.d(TAG, "traslate: "+traslate);
                    PnSP.put("translateContent",traslate);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            }
            case API_CLIPBOARD:{
                PnLog.d(TAG, "API_CLIPBOARD");
                try{
                    String data = "";
                    if (object.has("data")) {
                        PnLog.d(TAG, "has data");
                        data = object.getString("data");
                    }

                    PnLog.d(TAG, "clipboard data: "+data);
                    // Empty or absent data means read: the clipboard text is sent back. Non-empty
                    // data is written to the clipboard and the reply carries no result.
                    if(TextUtils.isEmpty(data)){
                        PnLog.d(TAG, "空值，取剪贴板");
                        String finalPromiseId = promiseId;
                        ClipboardUtil.getClipboardText(mActivity, new ClipboardUtil.ClipboardCallback() {
                            @Override
                            public void invoke(String clipboardData) {
                                PnLog.d(TAG, "clipboardData: "+clipboardData);
                                if(!TextUtils.isEmpty(clipboardData)){
                                    // Reading exactly "pnsdk.log" sets PnLog.isOutLog to true, and
                                    // the text is still returned to the page as usual.
                                    if(TextUtils.equals(clipboardData,"pnsdk.log")){
                                        PnLog.isOutLog = true;
                                    }
                                }
                                callJsForStr(finalPromiseId, clipboardData, "");
                            }
                        });
                    }
                    else {
                        PnLog.d(TAG, "有值，写剪贴板");
                        ClipboardUtil.setClipboardText(mActivity,data);
                        callJsForStr(promiseId, null, "");

                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            }
            case API_LOG:{
                PnLog.d(TAG, "API_LOG");
                String msg = "";
                String logs = "";
                try {
                    // Both fields are optional and only logged; no reply is sent.
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                        PnLog.d(TAG, "js output log , msg: "+msg);
                    }
                    if (object.has("logs")) {
                        logs = object.getString("logs");
                        PnLog.d(TAG, "js output log , logs: "+logs);
                    }

                } catch (JSONException e) {
                    PnLog.e(TAG,"API_LOG has exception!");
                    e.printStackTrace();
                }
                PnLog.i(TAG, "meg: " + msg + "  logs: " + logs);
                break;
            }
        }
    }


    /**
     * Throws NullPointerException when no Activity was given, while the other billing helpers only
     * log. When the manager is absent, it returns without any reply. Otherwise it sets mPromiseId
     * so the listener's reply to queryPurchases goes to this request.
     */
    private void getPendingTransaction(String promiseId){
        PnLog.d(TAG, "getPendingTransaction");
        if(mActivity == null){
            PnLog.e("getPendingTransaction activity is null, canot inistance billingManager!");
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }

        if(mBillingManager == null){
            PnLog.e(TAG, "getPendingTransaction mBillingManager is null , return!");
            return;
        }
        mPromiseId = promiseId;
        mBillingManager.queryPurchases(false);
    }

    /**
     * Looks up one in-app SKU. SERVICE_DISCONNECTED replies with error "12", and DEVELOPER_ERROR
     * with error "10". A match replies {productid, currency}. No match or a null list replies with
     * only the promise id. Other codes fall through to the list scan. The callback uses the
     * captured promiseId argument, while mPromiseId is still set so listener failures, such as a
     * failed setup, reach this request.
     */
    private void getProduct(String promiseId, String productid){
        if(mBillingManager == null){
            PnLog.e(TAG, "getProduct mBillingManager is null , return!");
            return;
        }
        mPromiseId = promiseId;
        List<String> skuList = new ArrayList<>();
        skuList.add(productid);
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                PnLog.d(TAG, "billingResult.getResponseCode(): "+billingResult.getResponseCode());
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                    PnLog.e(TAG, "billingClient isReady == false! showFail(12)  ");
                    callJs(promiseId, null, "12");
                    return;
                }
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.DEVELOPER_ERROR){
                    PnLog.e(TAG, "Please fix the input params. SKU type can't be empty. ");
                    callJs(promiseId, null, "10");
                    return;
                }
                boolean isExitsProduct = false;
                for (SkuDetails skuDetails : skuDetailsList == null ? Collections.<SkuDetails>emptyList() : skuDetailsList) {
                    if(skuDetails.getSku().equals(productid)){
                        PnLog.i(TAG,"存在此商品："+skuDetails.getSku());
                        isExitsProduct = true;

                        // Shadows the productid parameter, which holds the same value since the
                        // SKU matched it.
                        String productid = skuDetails.getSku();
                        String currency = skuDetails.getPriceCurrencyCode();

                        Parameter info = new Parameter();
                        info.add("productid",productid);
                        info.add("currency",currency);
                        JSONObject result = new JSONObject(info);
                        PnLog.d(TAG, "getPendingTransaction>>获取未完成订单: " + result.toString());
                        callJs(promiseId,result,"");
                        break;
                    }
                }
                if(!isExitsProduct){
                    callJs(promiseId,null,null);
                }
            }
        });
    }


    private void pay(Activity activity,String promiseId,String productid,String data){
        PnLog.v(TAG, "pay: "+productid);
        // Defaults when data is empty, malformed or lacks a key: no provider, so the code falls
        // through to the store billing path, and price stays -1.
        String mode = "";
        String payment = "";
        String info = "";
        String orderid = "";
        int price = -1;
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.has("provider")){
                    payment = jsonObject.getString("provider");
                }
                if(jsonObject.has("orderid")){
                     orderid = jsonObject.getString("orderid");
                }
                if(jsonObject.has("info")){
                    info = jsonObject.getString("info");
                }
                // getInt truncates non-integers, so a price of 6.5 or "6.5" becomes 6.
                if(jsonObject.has("price")){
                    price = jsonObject.getInt("price");
                }
                if(jsonObject.has("mode")){
                 // payment has already been read above, so the order of keys in data does not
                 // matter. The sandbox environment is set only when the provider is "alipay".
                 mode = jsonObject.getString("mode");
                 if(TextUtils.equals(payment,"alipay") && TextUtils.equals(mode,"sandbox")){
                     PnLog.d(TAG,"阿里支付打开沙盒模式");
                     EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                 }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.equals(payment,"weixin")){
            // The passed activity is finished before info is checked, so the page closes even when
            // info is empty and no request is sent. Outcomes on this path are only shown as
            // messages, and the page promise is not resolved.
            activity.finish();
            PnLog.v(TAG, "执行微信支付");
            if(TextUtils.isEmpty(info)){
                PnLog.e(TAG, "weixin failed! orderInfo is empty!");
                return;
            }

            PnProduct pnProduct = new PnProduct(productid, orderid, price, new IWechatPaymentListener() {
                @Override
                public void onPaymentSuccess(String code) {
                    PnLog.i(TAG, "微信支付成功。onPaymentSuccess");
                    PnMessage.showMessage("微信支付成功");
                }

                @Override
                public void onError() {
                    PnLog.e(TAG, "微信支付失败。onError");
                    PnMessage.showMessage("微信支付未成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "微信支付取消。onCancel");
                    PnMessage.showMessage("微信支付取消");
                }

                @Override
                public void onInstalled(boolean isInstalled) {
                    PnLog.d(TAG, "微信是否安装： "+isInstalled);
                    if(!isInstalled){
                        PnLog.e(TAG, "微信未安装");
                        PnMessage.showMessage("微信未安装");
                    }
                }
            });
            WechatHelper.sendPayReq(info,pnProduct);

            return;
        }
        if(TextUtils.equals(payment,"alipay")){
            activity.finish();
            PnLog.v(TAG, "执行alipay支付");
            if(TextUtils.isEmpty(info)){
                PnLog.e(TAG, "alipay failed! orderInfo is empty!");
                return;
            }

            // Same shape as the "weixin" branch but without a price. aliPay receives mActivity,
            // which Method passes as the activity argument too.
            PnProduct pnProduct = new PnProduct(productid,orderid, new IAliPaymentListener() {
                @Override
                public void onPaymentSuccess() {
                    PnLog.i(TAG,"支付宝支付成功。onPaymentSuccess");
                    PnMessage.showMessage("支付宝支付成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "支付宝支付失败。");
                    PnMessage.showMessage("支付宝支付未成功");
                }

            });
            AliPayHelper.aliPay(mActivity,info,pnProduct);

            return;
        }
        if (mBillingManager == null) {
            PnLog.e(TAG, "pay mBillingManager is null , return!");
            return;
        }
        PnLog.v(TAG, "执行Google支付");
        // Sets mPromiseId so listener callbacks during the purchase reply to this payment.
        mPromiseId = promiseId;
        List<String> skuList = new ArrayList<>();
        skuList.add(productid);
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                PnLog.d(TAG, "billingResult.getResponseCode(): "+billingResult.getResponseCode());
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                    PnLog.e(TAG, "billingClient isReady == false! showFail(12)  ");
                    callJs(promiseId,null,"12");
                    return;
                }
                // Unlike getProduct, both SERVICE_DISCONNECTED and DEVELOPER_ERROR reply here with
                // error "12".
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.DEVELOPER_ERROR){
                    PnLog.e(TAG, "Please fix the input params. SKU type can't be empty. ");
                    callJs(promiseId,null,"12");
                    return;
                }
                boolean isExitsProduct = false;
                for (SkuDetails skuDetails : skuDetailsList == null ? Collections.<SkuDetails>emptyList() : skuDetailsList) {
                    if(skuDetails.getSku().equals(productid)){
                        PnLog.i(TAG,"存在此商品："+skuDetails.getSku());
                        isExitsProduct = true;
                        // A match starts the purchase screen and sends no reply from this
                        // callback. The outcome arrives through onPurchaseUpdate or
                        // onBillingStates.
                        mBillingManager.initiatePurchaseFlow(skuDetails);
                        break;
                    }
                }
                if(!isExitsProduct){
                    callJs(promiseId,null,null);
                }
            }
        });
    }

    /**
     * Consumes the purchase by its token. The result returns in onConsumeFinished, which only logs
     * it.
     */
    private void finishTransaction(String purchasetoken, String transactionid,String price, String currency){
        if(mBillingManager !=null){
            PnLog.v(TAG, "finishTransaction consumeAsync");
            mBillingManager.consumeAsync(purchasetoken,transactionid,price,currency);
        }
        else {
            PnLog.e(TAG, "finishTransaction fialed,mBillingManager is null!");
        }
    }

    /**
     * Chains to the two-argument constructor first, so mActivity is set before the BillingManager
     * is built with the listener below.
     */
    public JsApi (Activity activity,BaseFragment baseFragment,boolean isBilling){
        this(activity,baseFragment);
        if(isBilling){
            mBillingManager = new BillingManager(mActivity,getBillingUpdatesListener());
        }

        singleFragmentManager = baseFragment.getSingleFragmentManager();
    }

    /**
     * Constructor for a WebView with no hosting fragment. mActivity, mBaseFragment and
     * mBillingManager stay null. OpenUrlThread starts PnMainActivity when singleFragmentManager is
     * also null.
     */
    public JsApi(WebView webView, SingleFragmentManager singleFragmentManager){
        mWebView = webView;
        this.singleFragmentManager = singleFragmentManager;
    }


    /**
     * Takes the WebView and the fragment manager from the hosting fragment, so replies go to that
     * fragment's page.
     */
    public JsApi(Activity activity,BaseFragment baseFragment){
        mActivity = activity;
        mBaseFragment = baseFragment;
        mWebView = baseFragment.getPnWebview();
        singleFragmentManager = baseFragment.getSingleFragmentManager();
    }



    /**
     * Every reply from this listener goes to mPromiseId, which is the id of the most recent store
     * billing call, not necessarily the one that caused the callback.
     */
    private IBillingUpdatesListener getBillingUpdatesListener(){
        return new IBillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(boolean result) {
                PnLog.v(TAG,"Billing: pay-onBillingClientSetupFinished(): "+result);
                // A failed setup resolves with that error text. A successful setup sends nothing.
                if(!result){
                    callJs(mPromiseId, null, "billingClientSetup faild!");
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                if (result == BillingClient.BillingResponseCode.OK) {
                    PnLog.v(TAG + "Billing: onConsumeFinished完成消费");
                } else {
                    PnLog.v(TAG + "Billing: onConsumeFinished消费失败");

                }
            }

            @Override
            public void onPurchaseUpdate(Purchase purchase, boolean pending) {
                PnLog.v(TAG,"Billing: pay-onPurchaseUpdate() 更新购买项");
                // A null purchase resolves with only the promise id, with no result or error.
                if(purchase == null){
                    PnLog.d(TAG, "Billing: pay-onPurchaseUpdate() purchase is null!");
                        callJs(mPromiseId, null,null );
                    return;
                }

                // Only the first SKU of the purchase is reported.
                String productid = purchase.getSkus().get(0);
                String transactionid = purchase.getOrderId();
                String purchasetoken = purchase.getPurchaseToken();
                // The receipt is a JSON string with the original purchase JSON under
                // INAPP_PURCHASE_DATA and its signature under INAPP_DATA_SIGNATURE. If building it
                // fails, receipt stays empty.
                JSONObject data = new JSONObject();
                String receipt = "";
                try {
                    data.put("INAPP_PURCHASE_DATA",purchase.getOriginalJson());
                    data.put("INAPP_DATA_SIGNATURE",purchase.getSignature());
                    receipt = data.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The static test product is consumed here at once, with empty price and currency.
                // Other products stay unconsumed until the page calls finishTransaction.
                if(TextUtils.equals("android.test.purchased",productid)){
                   mBillingManager.consumeAsync(purchasetoken,transactionid,"","");
                }
                // Replies with productid, transactionid, receipt and purchasetoken; the error is
                // null and so left out.
                Parameter info = new Parameter();
                info.add("productid",productid);
                info.add("transactionid",transactionid);
                info.add("receipt",receipt);
                info.add("purchasetoken",purchasetoken);

                JSONObject result = new JSONObject(info);
                PnLog.v(TAG, "Billing: IBillingUpdatesListener >> onPurchasesUpdate : " + result.toString());
                callJs(mPromiseId, result, null);

            }
            @Override
            public void onBillingStates(int error) {
                PnLog.v(TAG,"Billing: onBillingStates()"+ error);
                // Any code other than OK shows the text from getAlertByCode and resolves with an
                // empty error string and no result. For USER_CANCELED the message shown is the
                // empty string.
                if(error != BillingClient.BillingResponseCode.OK){
                    String msg = "";
                    PnLog.e(TAG, "Billing: 支付过程发生异常："+error);
                    msg = getAlertByCode(error);
                    PnMessage.showMessage(msg);
                    callJs(mPromiseId, null, "");
                }
            }

            @Override
            public void launchBillingFlow() {
                // Called when the purchase screen launches; it removes the wait overlay that was
                // shown while the request was prepared.
                closeWait();
            }
        };
    }

    /**
     * Listed codes map to their constant names, and USER_CANCELED maps to empty text. Any other
     * code, say 99, goes through getTextTranslate("MSG_PAY_EXCEPTION") with "99" as its argument.
     */
    private String getAlertByCode(int messageCode){
        String alert = "";
        switch (messageCode){
            case BillingClient.BillingResponseCode.USER_CANCELED:
                alert="";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                alert="SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                alert="BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                alert="ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                alert="DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                alert="ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                alert="ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                alert="ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                alert="FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                alert="SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                alert="SERVICE_TIMEOUT";
                break;
            default:
                alert=PnUtils.getTextTranslate("MSG_PAY_EXCEPTION",new String[]{String.valueOf(messageCode)});
        }
        return alert;
    }
    /**
     * Static so it can run without an instance. It sends the same PnSDKPaymentNotification action
     * as a success, but with transactionid, productid and orderid all empty and no nonce.
     */
    public static void billingFailed(){
        PnLog.e(TAG,"充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        intent.putExtra("transactionid","");
        intent.putExtra("productid","");
        intent.putExtra("orderid","");
        PnApplication.mPnApplication.sendBroadcast(intent);
    }
    /**
     * On the main thread, removes the wait fragment by class name, then finishes the activity if
     * no fragment is left. The count is checked after removal, so it also ends the activity when
     * the wait overlay was the only fragment.
     */
    private void closeWait(){
        PnLog.v(TAG,"**--closeWait--**");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.v(TAG,"closeWait begin");
                if (singleFragmentManager != null){
                    PnLog.d(TAG,"before, fragments num:"+singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragmentByName(PnWaitFragment.class.getName());
                    PnLog.d(TAG,"after, fragments num:"+singleFragmentManager.getFragmentNum());

                    if(singleFragmentManager.getFragmentNum()==0){ // 关闭唯一的fragment,退出整个应用
                        PnLog.v(TAG,"closeWait 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
            }
        });
    }
    /**
     * Removes the fragment this bridge was built with, not whichever fragment is on top, then
     * finishes the activity when none is left.
     */
    private void close(){
        PnLog.v(TAG,"**--close start--**");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.v(TAG,"close start...");
                if (singleFragmentManager != null){
                    PnLog.d(TAG,"关闭 Fragment: "+mBaseFragment+"before, fragments num:"+ singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragment(mBaseFragment);
                    PnLog.d(TAG,"after, fragments num:"+ singleFragmentManager.getFragmentNum());

                    if(singleFragmentManager.getFragmentNum()==0){ // 关闭唯一的fragment,退出整个应用
                        PnLog.v(TAG,"close 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
                PnLog.d(TAG,"close end.");
            }
        });
    }

    //打开一个链接，target取值：
//301：在当前WebView里面打开
//302：在新的WebView里面打开
//303：用默认浏览器打开
    private void open(String url, String target){
        // An empty url does nothing, and so does a target other than the three listed above.
        if (TextUtils.isEmpty(url)){
            return;
        }
        PnLog.d(TAG, "open URL: " + url+ " target: " + target);

        if(TextUtils.equals("301",target)){
            // On the main thread, it first flags the fragment if the url passes
            // checkAntiAddiction, then updates the close button state for the new url before
            // loading it in this WebView.
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {



                    if(PnApplication.checkAntiAddiction(url)){
                        PnLog.d(TAG,"AntiAddiction, mBaseFragment.openedAddiction set true! 301");
                        mBaseFragment.openedAddiction = true;
                    }
                    PnUtils.checkCloseBtnStatus(mBaseFragment, url);
                    mWebView.loadUrl(url);
                }
            });
        }
        else if(TextUtils.equals("302",target)){
            // Shows the url in a new PnWebviewFragment, or in a new activity when there is no
            // fragment manager.
            JsUtils.executeMain(new OpenUrlThread(url));
        }
        else if(TextUtils.equals("303",target)){
            // Needs an Activity to start the ACTION_VIEW intent; without one, the call returns
            // silently.
            if (mActivity==null){
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Used as a Runnable: this class only hands it to JsUtils.executeMain and never calls start on
     * it.
     */
    private  class WaitThread extends Thread{

        String msg;
        int seconds;
        public WaitThread(String msg,int seconds) {
            this.msg = msg;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "--WaitThread--msg:" + msg+" seconds: "+seconds);
            // The wait fragment receives the message, the seconds value and the asset URL of
            // wait.html through its arguments.
            Bundle args = new Bundle();
            args.putString("msg",msg);
            args.putInt("seconds",seconds);
            args.putString("url",HTML_BASE_PATH+"wait.html");
            if (singleFragmentManager !=null){
                singleFragmentManager.show(PnWaitFragment.class,args,true);

            }

        }
    }

    /**
     * Like WaitThread, it is only passed to JsUtils.executeMain and is not started as a thread
     * here.
     */
    private  class OpenUrlThread extends Thread{

        String url;

        public OpenUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "--openUrlThread--url:"+url);
            Bundle args = new Bundle();
            args.putString("url",url);
            if (singleFragmentManager !=null){
                PnLog.d(TAG,"OpenUrlThread, singleFragmentManager.show()");
                singleFragmentManager.show(PnWebviewFragment.class, args, false);
            }
            else {
                PnLog.d(TAG,"OpenUrlThread, singleFragmentManager is null , start new Activity");
                Intent intent = new Intent(PnApplication.mPnApplication, PnMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "openUrl");
                intent.putExtra("openUrl", url);
                PnApplication.mPnApplication.startActivity(intent);
            }
        }
    }
    /**
     * Shows main.html in a PnLoginFragment with "replace" set to true in its arguments. Nothing
     * happens when there is no fragment manager.
     */
    private  class HomepageThread extends Thread{
        @Override
        public void run() {
            PnLog.d(TAG, "--HomepageThread--");
            Bundle args = new Bundle();
            args.putBoolean("replace",true);
            args.putString("url",HTML_BASE_PATH+"main.html");
            if (singleFragmentManager !=null){
                singleFragmentManager.show(PnLoginFragment.class, args, false);
            }
        }
    }
    /**
     * Builds the promiseId/result/error object. A null result or error is left out because put
     * with null removes the key. The JSON text becomes the argument of a javascript: call; for
     * example, promiseId "7" with error "12" gives
     * javascript:PnSDK.resolvePromise({"promiseId":"7","error":"12"}). That string is handed to
     * CallJsThread on the main thread, since a WebView must be used from the thread that owns it.
     */
    private void callJs(String promiseId, JSONObject result, String error) {
        PnLog.i(TAG, "callJs promiseId: "+promiseId);

        JSONObject jsObject = new JSONObject();
        String jsMethodName = "";
        try {
            jsObject.put("promiseId", promiseId);
            jsObject.put("result", result);
            jsObject.put("error", error);
            jsMethodName = jsObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsMethodName = "javascript:PnSDK.resolvePromise(" + jsMethodName + ")";
        PnLog.d(TAG,"callJs >> jsMethodName: " + jsMethodName);

        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));
    }

    /**
     * If PnUtils.isJSONObject accepts the text, it is parsed and sent as an object through callJs.
     * If parsing still fails, it falls back to the string path below.
     */
    private void callJsForStr(String promiseId, String result, String error) {
        if(PnUtils.isJSONObject(result)){
            try {
                callJs(promiseId, new JSONObject(result), error);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsObject = new JSONObject();
        String jsMethodName = "";
        try {
            jsObject.put("promiseId", promiseId);
            // Empty text, null or the literal "null" leaves result out. Other text is sent as a
            // JSON string, so "abc" becomes "result":"abc".
            if(!TextUtils.isEmpty(result)&&!TextUtils.equals(result,"null")){
                PnLog.d(TAG, "callJsForStr result not is null!");
                jsObject.put("result", result);
            }
            else {PnLog.d(TAG, "callJsForStr result is empty!");}
            jsObject.put("error", error);
            jsMethodName = jsObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsMethodName = "javascript:PnSDK.resolvePromise(" + jsMethodName + ")";
        PnLog.d(TAG,"callJsForStr >> jsMethodName: " + jsMethodName);

        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));
    }


    /**
     * Collects app, device and SDK values for the page, then adds every tempCache entry under its
     * own key after the built-in ones.
     */
    private JSONObject params(){
        Parameter extra = new Parameter();

        extra.add("appid", PnUtils.getAppId());
        extra.add("appkey", PnUtils.getAppKey());
        extra.add("l", PnUtils.getLanguage());
        extra.add("channel", PnUtils.getChannel());
        extra.add("guid", PnUtils.getGuid());
        extra.add("machine",  Build.MANUFACTURER+"-" + Build.MODEL);
        extra.add("bundleid", PnUtils.getPackageName());
        extra.add("displayname", PnUtils.getAppName());

        extra.add("vname", PnUtils.getVersion());
        extra.add("vcode", ""+PnUtils.getVersionCode());
        extra.add("os", PnUtils.getOSVersion());
        extra.add("dev", PnUtils.getDeviceInfo());
        extra.add("deviceid", PnUtils.getDeviceId());
        extra.add("oaid", PnUtils.getOAID());
        extra.add("fbl", PnUtils.getFbl());
        extra.add("syslang", PnUtils.getSyslang());
        extra.add("privatekey", "YOUR_PRIVATE_KEY");
        extra.add("fcmToken", PnUtils.getFirebaseToken());
        extra.add("hashkey", PnUtils.getHashKey());
        extra.add("sdkver", Api.SDK_VER);

        // The facebook_appid resource is looked up by name through PnHelper.getIdentifier rather
        // than by a generated resource id.
        String facebook_appid = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("facebook_appid", "string"));
        extra.add("facebook_appid", facebook_appid);

        if(PnApplication.tempCache!= null && PnApplication.tempCache.size()>0){
            for (Map.Entry<String, String> entry : PnApplication.tempCache.entrySet()){
                 extra.add(entry.getKey(),entry.getValue());
            }

        }
        JSONObject result = new JSONObject(extra);
        try {
            // fcmenabled is put directly on the JSONObject after conversion rather than through
            // Parameter.
            result.put("fcmenabled",PnUtils.fcmEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PnLog.i(TAG,"PARAMS: " + result.toString());

        return result;
    }

}
