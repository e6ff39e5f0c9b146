/*
 * Singleton entry point of the SDK that games call. `init` merges configured app id and channel
 * over the arguments and persists them to `PnSP`. It then waits asynchronously for a device id
 * before loading a hidden `init.html` WebView with the `PnSDKNative` bridge. Payment, navigation
 * and login requests are forwarded to `PnMainActivity` as Intent extras keyed by "type". Sign-in
 * dispatches on the provider string to third-party helpers, and `signOut` clears the stored
 * session and broadcasts the change. `isSigned` gates payment and purchase recovery by reading the
 * `privateSigned` flag from the temp cache.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnTemp;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

public class Api {
    public static String SDK_VER = "2021-04-26 17:30:00";
    private static Api instance;
    private final static String TAG = "PnSDK Api";

    // 登录类型
    public final static String LOGIN_TYPE_FACEBOOK = "facebook";
    public final static String LOGIN_TYPE_GOOGLE = "google";
    public final static String LOGIN_TYPE_WECHAT = "wechat";
    public final static String LOGIN_TYPE_TWITTER = "twitter";
    public final static String LOGIN_TYPE_TAPTAP = "taptap";
    /**
     * "atauth" selects carrier one-click login through `AliMobileLoginHelper`; "twitter" and
     * "guest" have no working branch in `signIn`.
     */
    public final static String LOGIN_TYPE_ATAUTH = "atauth";
    public final static String LOGIN_TYPE_GUEST = "guest";


    /**
     * Replaced on every one-click login attempt.
     */
    AliMobileLoginHelper aliMobileLoginHelper;

    // 单实例 Singleton
    public static Api getInstance() {
        // Created lazily on first call; the lock makes two threads racing on the first call build
        // only one instance.
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }


    /**
     * 保存SDK初始化信息
     */
    private void saveInit(String appid, String appkey, String channel, String langid) {
        // These keys are stored in `PnSP`, so later code can read the init values back from
        // storage.
        PnSP.put("appid", appid);
        PnSP.put("appkey", appkey);
        PnSP.put("channel", channel);
        PnSP.put("langid", langid);
    }

    /**
     * Order matters: the config override must come before `initialThirdParty` and `saveInit` so
     * both see the effective channel. Firebase, WeChat and TapTap initialization start immediately
     * and do not wait for the device id callback.
     */
    public void init(final Activity activity, String appid, String appkey, String channel, String langid) {
        // 如果有配置，优先使用配置的Appid和渠道
        String configAppid = PnConfigParameterUtil.getConfig("appid");
        String configChannel = PnConfigParameterUtil.getConfig("channel");
        if (!TextUtils.isEmpty(configAppid)) {
            PnLog.d(TAG, "优先使用配置的Appid：" + configAppid);
            appid = configAppid;
        }
        if (!TextUtils.isEmpty(configChannel)) {
            PnLog.d(TAG, "优先使用配置的Channel: " + configChannel);
            channel = configChannel;
        }
        DataHelper.initialThirdParty(channel);
        saveInit(appid, appkey, channel, langid);

        //  获取设备ID
        PnLog.i(TAG, "设备信息1：" + PnUtils.getDeviceInfo());
        // The callback can come later. `init.html` is loaded only once a device id exists, and it
        // is loaded on the main thread because WebViews must be created there.
        PnUtils.initDeviceId(activity, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String did) {
                PnLog.i(TAG, "DeviceId：" + did);
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        PnLog.d(TAG, "open init.html");
                        PnWebView webView = new PnWebView(PnApplication.mPnApplication);
                        // The bridge is registered before `loadUrl`, so the page's script can call
                        // `window.PnSDKNative` as soon as it loads. The application context keeps
                        // the WebView independent of the calling activity.
                        webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
                        webView.loadUrl("file:///android_asset/pnsdk/ui/pages/init.html");
                    }
                });
            }
        });

        checkNewestFirebaseToken();
        initWechat(); //渠道 配置了才初始化
        TapHelper.initTapTap(activity);
    }

    /**
     * @param extra    透传参数
     */
    public void payment(final Activity activity, String product, String srvid, String nonce, String extra) {
        // When not signed in, the user sees a translated error, the JS side is told billing
        // failed, and no activity is started.
        if (!isSigned()) { // 未登录
            PnLog.d(TAG, "充值需要登录账号");
            // 友好提示
            PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
            JsApi.billingFailed();
            return;
        }
        PnLog.d(TAG, "**--payment()--** : productId:" + product + " srvid: " + srvid + " nonce: " + nonce);
        // `PnMainActivity` reads "type" to choose its flow; "extra" is passed through unchanged as
        // the pass-through parameter.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "payment");
        intent.putExtra("product", product);
        intent.putExtra("srvid", srvid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }

    public void navigate(final Activity activity, String type, String srvid, String nickname, String version, String extra) {
        PnLog.d(TAG, "**--navigate()--** :type: " + type + "srvid:" + srvid + " nickname: " + nickname + " version: " + version + " extra: " + extra);
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("srvid", srvid);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version", version);
        // A null extra becomes "", so the receiving activity always finds a string under this key.
        if (extra == null) {
            intent.putExtra("extra", "");
        } else {
            intent.putExtra("extra", extra);
        }
        activity.startActivity(intent);
    }

    public void requestLogin(Activity activity, String provider, String openid, String token) {
        PnLog.v(TAG, "requestLogin provider: " + provider + " openid: " + openid);
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "requestLogin");
        intent.putExtra("provider", provider);
        intent.putExtra("openid", openid);
        // The provider token travels under the "extra" key rather than a key of its own.
        intent.putExtra("extra", token);
        activity.startActivity(intent);
    }

    /**
     * 执行登录
     */
    public void signIn(Activity activity, String type, ILoginListener loginListener) {
        PnLog.i(TAG, "excute login: " + type);
        // An empty type returns without calling the listener; an unmatched type or "twitter" also
        // leaves the listener uncalled.
        if (TextUtils.isEmpty(type)) {
            PnLog.i(TAG, "登录类型isEmpty");
            return;
        }
        //Facebook
        if (TextUtils.equals(type, LOGIN_TYPE_FACEBOOK)) {
            FacebookHelper.getInstance().login(activity, loginListener);
        }
        //Google
        if (TextUtils.equals(type, LOGIN_TYPE_GOOGLE)) {
            GoogleHelper.signIn(activity, loginListener);
        }
        //Wechat
        if (TextUtils.equals(type, LOGIN_TYPE_WECHAT)) {
            WechatHelper.requestWxLogin("login", loginListener);
        }
        //atauth 一键登录
        if (TextUtils.equals(type, LOGIN_TYPE_ATAUTH)) {
            aliMobileLogin(activity, loginListener);
        }
        //Twitter
        if (TextUtils.equals(type, LOGIN_TYPE_TWITTER)) {

        }
        //TapTap
        if (TextUtils.equals(type, LOGIN_TYPE_TAPTAP)) {
            TapHelper.login(activity, loginListener);
        }
    }

    /**
     * 退出登录
     */
    public void signOut(Activity activity) {
        PnLog.d(TAG, "signOut");
        // Removing `jwt` here and `privateSigned` from `PnTemp` is what signs the session out
        // locally.
        PnSP.remove("jwt");
        PnTemp.remove("privateSigned");
        // 退出 第三方SDK登出
        String loginType = (String) PnSP.get("loginType", "");
        // Provider logout runs only when a `loginType` was stored. WeChat has no provider-side
        // logout, and the broadcast and "BYE" message are sent even when nobody was signed in.
        if (!TextUtils.isEmpty(loginType)) {
            if (TextUtils.equals(loginType, LOGIN_TYPE_GOOGLE)) {
                GoogleHelper.signOut(activity); //谷歌登出
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_FACEBOOK)) {
                FacebookHelper.getInstance().logout(); //facebook登出
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_WECHAT)) {

            } else if (TextUtils.equals(loginType, LOGIN_TYPE_TAPTAP)) {
                TapHelper.logout();
            }
            PnSP.remove("loginType");
        }

        //发送一个广播
        Intent intent = new Intent("PnSDKPassportNotification");
        PnApplication.mPnApplication.sendBroadcast(intent);
        PnMessage.showMessageTranslate("BYE");
    }


    public static boolean isSigned() {
        // Only the exact string "true" counts as signed in; a missing cache, an empty value or any
        // other text means not signed.
        if (PnApplication.tempCache == null) {
            return false;
        } else {
            String signed = PnApplication.tempCache.get("privateSigned");
            if (TextUtils.isEmpty(signed)) {
                return false;
            }
            if (TextUtils.equals(signed, "true")) {
                return true;
            }
        }
        return false;
    }

    public void checkNewestFirebaseToken() {
        // Asynchronous: on success the token overwrites `firebaseToken`, and on failure the
        // previously stored token is kept and only a warning is logged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    PnLog.w(TAG, "getInstanceId failed: " + task.getException());
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                // Log
                PnLog.d(TAG, "Firebase get new Instance ID token: " + token);
                // 保存为默认token
                PnSP.put("firebaseToken", token);
            }
        });
    }

    /**
     * facebook带图片分享
     */
    public void facebookFeedWithImage(Activity activity, Bitmap bitmap, IFeedListener listener) {
        FacebookHelper.getInstance().facebookFeedWithImage(activity, bitmap, listener);
    }


    /**
     * Static and built once, with the activity from the first `onRePurchases` call; later calls
     * reuse it.
     */
    private static BillingManager mBillingManager;

    public static void onRePurchases(Activity activity) {
        if (!isSigned()) {
            PnLog.d(TAG, "onRePurchases , not signed , return!");
            return;
        }
        PnLog.v(TAG, "onRePurchases 查询补单");
        if (mBillingManager == null) {
            // Only `onPurchaseUpdate` does work; the other callbacks are intentionally empty.
            mBillingManager = new BillingManager(activity, new IBillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished(boolean isSuccess) {

                }

                @Override
                public void onConsumeFinished(String token, int result) {

                }

                @Override
                public void onBillingStates(int status) {

                }

                @Override
                public void onPurchaseUpdate(Purchase purchase, boolean containExchange) {
                    PnLog.d(TAG, "mBillingManager: " + mBillingManager.toString());
                    if (purchase != null) {
                        // Only the first SKU of the purchase is used. The broadcast with
                        // `exchange` true asks the app-side receiver to request redelivery for
                        // that product.
                        String pid = purchase.getSkus().get(0);
                        PnLog.v(TAG, "onResume()--查询到未消费订单" + pid);
                        // 请求补单的Application广播
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", pid);
                        intent.putExtra("exchange", true);
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    } else {
                        PnLog.d(TAG, "onResume()--没有查询到要消费的购买项");
                    }
                }

                @Override
                public void launchBillingFlow() {

                }
            });
        }
        //补单
        mBillingManager.queryPurchases(false);
    }

    // 一键登录
    private void aliMobileLogin(final Context context, final ILoginListener loginListener) {
        String atauthKey = PnConfigParameterUtil.getConfig("atauth_key");
        PnLog.d(TAG, "atauth_key configured: " + !TextUtils.isEmpty(atauthKey));
        // Without an `atauth_key`, the login listener is never called, so the caller gets no
        // result.
        if (TextUtils.isEmpty(atauthKey)) {
            PnLog.e(TAG, "atauth_key is empty , return!");
            return;
        }
        aliMobileLoginHelper = AliMobileLoginHelper.getInstance(context, new TokenResultListener() {

            @Override
            public void onTokenSuccess(String token) {
                PnLog.v(TAG, "一键登录：onTokenSuccess()>> get mobile login token !");
                if (TextUtils.isEmpty(token)) {
                    PnLog.e(TAG, "get mobile login token is empty ,return!");
                    return;
                }
                // A non-empty token is reported as a successful login with the token as the second
                // argument; an empty one is dropped without notifying the listener.
                loginListener.onLoginResult(true, token, ""); //执行登录
            }

            @Override
            public void onTokenFailed(final String ext) {
                if (!TextUtils.isEmpty(ext)) {
                    PnLog.v(TAG, "一键登录：onTokenFailed()>> get mobile login failed !" + ext);
                } else {
                    PnLog.v(TAG, "一键登录：onTokenFailed()>> get mobile login failed !");
                }
                // The listener hears of the failure first. The toast is then shown on the main
                // thread, with a fixed fallback text when `getErrorMsg` returns an empty message
                // for the failure data.
                loginListener.onLoginResult(false, "", "");

                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        String errorMsg = AliMobileLoginHelper.getErrorMsg(ext);
                        PnLog.d(TAG, "ali tokenResultListener>> onTokenFailed: " + errorMsg);
                        if (!TextUtils.isEmpty(errorMsg)) {
                           PnMessage.showMessage(errorMsg);
                        } else {
                            PnMessage.showMessage("一键登录失效，重启游戏");
                        }
                    }
                });
            }
        }, getAliAuthSdkinfo());

        PnLog.d(TAG, "切换一键登录页面 --start--");
        // The page is opened in the context's current screen orientation.
        aliMobileLoginHelper.getLoginToken(PnUtils.getScreenOrientation(context), "", "");
    }

    public static String getAliAuthSdkinfo() {
        // Reads the same `atauth_key` that `aliMobileLogin` checks, returning "" when it is unset.
        String atauthKey = PnConfigParameterUtil.getConfig("atauth_key");
        if (TextUtils.isEmpty(atauthKey)) {
            PnLog.e(TAG, "getAliAuthSdkinfo()>> not config ali sdkinfo , please check! return empty!");
            return "";
        }
        PnLog.d(TAG, "一键登录：atauth sdkInfo configured");
        return atauthKey;
    }


    private void initWechat() {
        PnLog.v(TAG, "**--initWechat()--**");
        String wechatAppId = WechatHelper.getAppId();
        boolean isConfigWechat = PnUtils.containProvider(Api.LOGIN_TYPE_WECHAT);
        // Registration needs both a non-empty WeChat app id and "wechat" among the configured
        // providers; otherwise WeChat is left unregistered.
        if (TextUtils.isEmpty(wechatAppId) || !isConfigWechat) {
            PnLog.d(TAG, "initWechat()>> " + "wechatAppId is empty or not config wechat provider , donot need regToWx()!");
            return;
        }
        PnLog.d(TAG, "initWechat()>> " + "regToWx");
        WechatHelper.regToWx(PnApplication.mPnApplication);
    }
}
