/*
 * Forwards the SDK's analytics calls to TapDB, AppsFlyer, the bytedance AppLog (Toutiao),
 * Facebook, Firebase and Kochava. The calls cover sign-in, level, server, account, payment,
 * tutorial and custom events. initialThirdParty reads each network's key from
 * PnConfigParameterUtil, starts the configured libraries, and sets the static has* flags and the
 * cached FirebaseAnalytics instance. Every other method reads that shared state to pick which
 * networks receive an event, so initialThirdParty has to run first; before it, only the unflagged
 * Facebook and Firebase calls go out. Custom events go through evtTrack, which first tries
 * eventTrackTransferred to rename known names per network, and which, like the helpers, asks
 * PnEventHelper.trackedEvent whether a name is already tracked.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.tapdb.sdk.TapDB;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据统计相关工具类
 */
public class DataHelper {

    private static final String TAG = "PnSDK DataHelper";

    /**
     * Set only by initialThirdParty from whether the appflyer key is present; the AppsFlyer
     * library is never started in this class, so the flag only gates the trackEvent calls.
     */
    private static boolean hasAppflyer = false;
    /**
     * Follows toutiao_appid alone; the channel key only decides whether AppLog.init is called.
     */
    private static boolean hasToutiao = false;
    private static boolean hasTapDB = false;
    /**
     * Set only after Tracker.configure has returned, so Kochava events stay off if configure
     * throws.
     */
    private static boolean hasKochava = false;
    /**
     * Null until initialThirdParty fills it, which is why the login and level call sites fall back
     * to FirebaseAnalytics.getInstance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * 初始化第三方数据统计
     */
    public static void initialThirdParty(String tapChannel) {
        // Each network is checked on its own. An empty or missing key leaves that network's flag
        // false and logs an error, while the remaining networks still initialise. All libraries
        // get the application context from PnApplication.mPnApplication.
        PnLog.d(TAG, "initialThirdParty");

        // 初始化 tapdb
        String tapdbAppKey = PnConfigParameterUtil.getConfig("tapdb");
        if (!TextUtils.isEmpty(tapdbAppKey)) {
            PnLog.d(TAG, "tapdb init...");
            hasTapDB = true;
            TapDB.init(PnApplication.mPnApplication, tapdbAppKey, tapChannel, null);
            // The host override is read and applied only after TapDB.init, and only when
            // tapdb_host is non-empty; otherwise TapDB keeps its default host.
            String tapdbDomain = PnConfigParameterUtil.getConfig("tapdb_host");
            PnLog.d(TAG, "tapdbDomain: " + tapdbDomain);
            if (!TextUtils.isEmpty(tapdbDomain)) {
                PnLog.d(TAG, "tapdb setHost: " + tapdbDomain);
                TapDB.setHost(tapdbDomain);
            }
        } else {
            PnLog.e(TAG, "tapdb not config...");
            hasTapDB = false;
        }

        // 初始化Appflyer
        String appflyerAppKey = PnConfigParameterUtil.getConfig("appflyer");
        if (!TextUtils.isEmpty(appflyerAppKey)) {
            PnLog.d(TAG, "appflyer 可用...");
            hasAppflyer = true;
        } else {
            PnLog.e(TAG, "appflyer not config...");
            hasAppflyer = false;
        }

        // Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);

        // Init Toutiao
        String toutiaoAppId = PnConfigParameterUtil.getConfig("toutiao_appid");
        // AppLog needs both toutiao_appid and channel to start; with only the app id, hasToutiao
        // is still true but AppLog.init is skipped.
        if (!TextUtils.isEmpty(toutiaoAppId)) {
            hasToutiao = true;
            String toutiao_channel = PnConfigParameterUtil.getConfig("channel");
            if (!TextUtils.isEmpty(toutiao_channel)) {
                PnLog.d(TAG, "初始化头条");
                InitConfig config = new InitConfig(toutiaoAppId, toutiao_channel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                // AppLog's own logging follows PnUtils.isPrivateTrackLog and is set before
                // AppLog.init so it applies from initialisation on.
                if (PnUtils.isPrivateTrackLog()) {
                    AppLog.setEnableLog(true);
                } else {
                    AppLog.setEnableLog(false);
                }
                AppLog.init(PnApplication.mPnApplication, config);

                PnLog.d(TAG, "初始化头条结束");
            } else {
                PnLog.e(TAG, "toutiao_channel not config...");
            }
        } else {
            PnLog.e(TAG, "toutiao_appid not config...");
            hasToutiao = false;
        }

        // 初始化Facebook
        PnLog.d(TAG, "facebook >> Version：" + FacebookSdk.getSdkVersion());

        // 初始化Kochava统计
        String kochavaGuid = PnConfigParameterUtil.getConfig("kochava_android");
        // Kochava is configured with the application context and the app guid read from
        // kochava_android.
        if (!TextUtils.isEmpty(kochavaGuid)) {
            PnLog.d(TAG, "初始化Kochava");
            final Tracker.Configuration configuration = new Tracker.Configuration(PnApplication.mPnApplication)
                    .setAppGuid(kochavaGuid);
            Tracker.configure(configuration);
            hasKochava = true;
        }
    }

    /**
     * 登录成功统计
     */
    public static void didSignIn(Activity activity) {
        // Reports a completed sign-in to every enabled network. The JWT is parsed again for each
        // field that is needed. An empty identifier skips the TapDB user and the Toutiao unique
        // id, but the remaining networks still report.
        PnLog.d(TAG, "didSignIn");
        // Tapdb
        if (hasTapDB) {
            // The TapDB name is set from the uid only inside the identifier branch, so a uid
            // without an identifier is not reported.
            PnLog.d(TAG, "TabDB didSignIn");
            String accountId = PnJwtUtil.parseJwt().getIdentifier();
            String uid = PnJwtUtil.parseJwt().getUid();
            if (!TextUtils.isEmpty(accountId)) {
                PnLog.d(TAG, "TabDB didSignIn,identifier: " + accountId);
                TapDB.setUser(accountId);
                if (!TextUtils.isEmpty(uid)) {
                    PnLog.d(TAG, "TabDB didSignIn,uid: " + uid);
                    TapDB.setName(uid);
                }
            } else {
                PnLog.d(TAG, "TabDB didSignIn not setUser!");
            }
        }

        // Appflyer
        if (hasAppflyer) {
            // AppsFlyer gets the registration-completed event with an empty registration method on
            // every sign-in; no trackedEvent check guards it here.
            PnLog.d(TAG, "Appflyer didSignIn");
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_registration_method", "");
            PnLog.d(TAG, "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            String afCompleteRegistration = "af_complete_registration";
            AppsFlyerLib.getInstance().trackEvent(activity, afCompleteRegistration, eventValues);
        }

        // Toutiao
        if (hasToutiao) {
            PnLog.d(TAG, "Toutiao didSignIn");
            // 第一个参数为登录类型
            String loginType = PnJwtUtil.parseJwt().getProvider();
            // The JWT provider serves as the login type for onEventRegister. When it is empty, the
            // register event is skipped, but onEventLogin below still runs with an empty method.
            if (!TextUtils.isEmpty(loginType)) {
                GameReportHelper.onEventRegister(loginType, true);
                PnLog.d(TAG, "toutiao not didSignIn onEventRegister");
            } else {
                PnLog.d(TAG, "longinType is empty! toutiao not didSignIn onEventRegister");
            }

            String accountId = PnJwtUtil.parseJwt().getIdentifier();
            if (!TextUtils.isEmpty(accountId)) {
                // 自定义用户userUniqueID，需要在init初始化之后调用
                AppLog.setUserUniqueID(accountId);
            } else {
                PnLog.d(TAG, "Toutiao didSignIn not setUserUniqueID!");
            }

            // toutiao 统计
            GameReportHelper.onEventLogin("", true);
        }

        // Facebook统计注册完成
        FacebookHelper.getInstance().completedRegistration(activity);

        // Firebase统计
        if (mFirebaseAnalytics != null) {
            // Falls back to getInstance with the activity when initialThirdParty has not filled
            // the cache.
            mFirebaseAnalytics.logEvent("login", null);
        } else {
            FirebaseAnalytics.getInstance(activity).logEvent("login", null);
        }

        // Kochava 统计
        if (hasKochava) {
            // - 设置注册事件
            Tracker.sendEvent(new Tracker.Event(8));
        }
    }

    /**
     * 设置等级统计
     */
    public static void setLevel(int level) {
        // Sends the same level to each enabled network. AppsFlyer and Facebook get the application
        // context, since no activity is passed. Firebase gets it as a long under "level" in a
        // level_up event, and Kochava as a decimal string, so level 12 arrives as 12L and "12".
        PnLog.v(TAG, "setLevel() level:" + level);
        if (hasTapDB) {
            TapDB.setLevel(level);
        }
        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // 任务/关卡 序号
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().trackEvent(PnApplication.mPnApplication, "af_level_achieved", eventValue);
        }
        if (hasToutiao) {
            GameReportHelper.onEventUpdateLevel(level);
        }

        FacebookHelper.getInstance().trackLevel(PnApplication.mPnApplication, level);

        // firebase统计等级
        Bundle bundle = new Bundle();
        // 任务/关卡 序号
        bundle.putLong("level", level);
        String event = "level_up";
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(event, bundle);
        } else {
            FirebaseAnalytics.getInstance(PnApplication.mPnApplication).logEvent(event, bundle);
        }

        // Kochava统计
        if (hasKochava) {
            // - 设置等级事件
            Tracker.sendEvent(new Tracker.Event(5)
                    // 等级
                    .setLevel(String.format("%d", level))
            );
        }
    }

    /**
     * Only TapDB receives the server id; no other network is told here.
     */
    public static void setServer(String svrid) {
        PnLog.d(TAG, "setServer() svrid:" + svrid);
        if (hasTapDB) {
            TapDB.setServer(svrid);
        }
    }

    /**
     * 设置账号等级
     * 有改变立即调用
     *
     * @param activity 上下文
     * @param svrid    帐号所属区服id
     * @param vip      帐号等级
     */
    public static void trackAccount(Activity activity, String svrid, Integer vip) {
        // Reports vip the same way setLevel reports a level, but uses the activity as context,
        // updates the TapDB server first and sends no Kochava event. vip must not be null:
        // bundle.putLong unboxes it, which throws NullPointerException on null.
        if (hasTapDB) {
            TapDB.setServer(svrid);
            TapDB.setLevel(vip);
        }

        // Appflyer
        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // 游戏内帐号等级
            eventValue.put("af_level", vip);
            AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", eventValue);
        }

        // toutiao
        if (hasToutiao) {
            GameReportHelper.onEventUpdateLevel(vip);
        }

        // facebook
        FacebookHelper.getInstance().trackAccount(activity, svrid, vip);

        // firebase
        Bundle bundle = new Bundle();
        // 游戏内帐号等级
        bundle.putLong("level", vip);
        String level_trigger = "level_up";
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(level_trigger, bundle);
        } else {
            FirebaseAnalytics.getInstance(activity).logEvent(level_trigger, bundle);
        }
        PnLog.d(TAG, "trackAccount  over");
    }

    /**
     * 发起支付的统计，目前不做任何处理
     */
    static void willPayment(Context context, String productId) {
    }

    /**
     * 付款成功，用于统计收入的情况
     *
     * @param activity  上下文
     * @param productId 支付产品ID
     * @param amount    产品总价
     * @param orderId   订单id
     * @param currency  币种
     * @param extra     头条统计的附加参数
     */
    public static void paymentSuccess(Activity activity, String productId, float amount, String orderId, String currency, String extra) {
        // Sends a completed purchase to TapDB, AppsFlyer, Toutiao and Kochava, each only when
        // enabled; Facebook and Firebase are not called here. Each network takes the amount in its
        // own form: TapDB in rounded hundredths, AppsFlyer and Kochava as the float, Toutiao
        // truncated to an int.
        PnLog.v(TAG, "**----paymentSuccess()----**");
        if (hasTapDB) {
            PnLog.d("SDK", String.format(Locale.CHINA, "TapDB.onChargeOnlySuccess(%s, %s, %s, %s)", productId, String.valueOf(amount), orderId, currency));
            // TapDB gets the amount in hundredths, rounded: 12.5 becomes 1250 and 4.99 becomes 499.
            TapDB.onCharge(orderId, productId, Math.round(amount * 100), currency, "google");
        }

        if (hasAppflyer) {
            PnLog.d("SDK", String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productId, String.valueOf(amount), orderId, currency));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // af_revenue is stored as a boxed Float, and the fixed string "google" fills
            // af_content_type.
            eventValue.put("af_revenue", amount);
            eventValue.put("af_content_type", "google");
            eventValue.put("af_content_id", productId);
            eventValue.put("af_currency", currency);
            AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
        }

        if (hasToutiao) {
            PnLog.d(TAG, "paymentSuccess()>> 巨量统计（头条）");
            // extra is handed on as the accountId argument of paymentSuccessForToutiao.
            paymentSuccessForToutiao(productId, amount, orderId, currency, extra);
        }

        if (hasKochava) {
            // Kochava gets the price and currency as given, with the product id as the event name.
            Tracker.sendEvent(new Tracker.Event(6)
                    .setPrice(amount)
                    .setCurrency(currency)
                    .setName(productId)
            );
        }
    }

    /**
     * 用户付款统计 Toutiao
     * 订单成功调
     * <p>
     * productId：支付的产品id
     * amount：支付/充值总金额
     * orderId：订单id
     * currency：币种
     * accountId：附加参数
     */
    public static void paymentSuccessForToutiao(String productId, float amount, String orderId, String currency, String accountId) {
        // Only the product id, used as both name and id, and the amount come from the arguments.
        // The content type is empty and the count is one. The currency argument is not used: the
        // purchase always carries the symbol held in currencyType.
        PnLog.v("**--paymentSuccessForToutiao()--**");
        try {
            String contentType = "";
            String contentName = productId;
            String contentID = productId;
            int contentNumber = 1;
            // 交易成功时设置为true
            boolean isSuccess = true;
            String currencyType = "¥";

            // The int cast truncates toward zero, so an amount of 4.99 is reported as 4 and 0.5 as
            // 0.
            GameReportHelper.onEventPurchase(contentType, contentName, contentID, contentNumber, accountId, currencyType, isSuccess, (int) amount);

        } catch (Exception e) {
            // Any exception from the report is logged with its stack trace and swallowed, so
            // paymentSuccess goes on to the Kochava step.
            PnLog.e(TAG, "paymentSuccessForToutiao has exception: ");
            e.printStackTrace();
        }
    }

    // 新手引导完成
    public static void eventCompletedTutorial(Activity activity) {
        // Facebook
        FacebookHelper.getInstance().evtCompletedTutorial(activity);

        // Appflyer
        if (hasAppflyer) {
            // Facebook above is called without a trackedEvent check. AppsFlyer's completion is
            // sent only when trackedEvent does not report af_tutorial_completion, and the tutorial
            // id is the fixed string TUTORIAL_ID.
            if (!PnEventHelper.getInstance(activity).trackedEvent(activity, "af_tutorial_completion")) {
                PnLog.d(TAG, "eventCompletedTutorial>>Appflyer 统计：af_tutorial_completion");
                Map<String, Object> eventValues = new HashMap<String, Object>();
                String tutorialId = "TUTORIAL_ID";
                eventValues.put("af_tutorial_id", tutorialId);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_tutorial_completion", eventValues);
            } else {
                PnLog.d(TAG, "eventCompletedTutorial>>Appflyer 取消统计: af_tutorial_completion");
            }
        }

        // firebase; Firebase and Toutiao share the once-only record "tutorial_complete"
        boolean firstTutorial = !PnEventHelper.getInstance(activity).trackedEvent(activity, "tutorial_complete");
        // The result is computed once and reused by the Toutiao branch, so both follow the same
        // decision. This Firebase call always uses getInstance with the activity rather than the
        // cached instance.
        if (firstTutorial) {
            PnLog.d(TAG, "eventCompletedTutorial>>Firebase 统计：tutorial_complete");
            FirebaseAnalytics.getInstance(activity).logEvent("tutorial_complete", null);
        } else {
            PnLog.d(TAG, "eventCompletedTutorial>>Firebase 取消统计：tutorial_complete");
        }
        // toutiao
        if (hasToutiao) {
            if (firstTutorial) {
                PnLog.d(TAG, "eventCompletedTutorial>>Toutiao 统计：onEventQuest");
                // 任务类型
                String questType = "";
                // 任务名
                String questName = "";
                // 任务id
                String questId = "";
                // 任务等级
                int questLevel = 0;
                // 任务成功
                boolean isSuccess = true;
                // 任务仓库名字
                String questPool = "";
                // Every quest field is empty or zero apart from isSuccess, so Toutiao sees a
                // generic successful quest.
                GameReportHelper.onEventQuest(questType, questName, questId, questLevel, isSuccess, questPool);
            } else {
                PnLog.d(TAG, "eventCompletedTutorial>>Toutiao 取消统计：onEventQuest");
            }
        }

    }

    /**
     * 记录自定义事件
     *
     * @param activity             上下文
     * @param event                事件
     * @param containDuplicateEvts 是否跳过已统计过的事件
     */
    public static void evtTrack(Activity activity, String event, boolean containDuplicateEvts) {
        // Example: "stdlevel" is handled by eventTrackTransferred and returns early. An unmapped
        // name such as "boss_kill" with containDuplicateEvts true is sent to Facebook, AppsFlyer,
        // Toutiao and Firebase, and is skipped whenever trackedEvent reports it as tracked.
        PnLog.v(TAG, "--evtTrack()-- evtName: " + event);
        // Translated events check trackedEvent per target name whatever the flag is. This runs
        // before the raw-name check below, which would otherwise record the name that the Toutiao
        // path checks, and before the generic upload, so a translated event is never also sent
        // under its raw name.
        if (eventTrackTransferred(activity, event)) {
            return;
        }

        // When the flag is false, the raw name is sent even if it was already tracked.
        if (containDuplicateEvts) {
            if (PnEventHelper.getInstance(activity).trackedEvent(activity, event)) {
                PnLog.d(TAG, "evtTrack>> 取消统计：" + event);
                return;
            }
        }

        PnLog.d(TAG, "begin evtTrack...");

        // Facebook
        FacebookHelper.getInstance().evtUnlockedAchievement(activity, event);

        // appflyer
        if (hasAppflyer) {
            // Custom events carry no parameters: an empty map here, an empty JSONObject for AppLog
            // and an empty Bundle for Firebase.
            HashMap<String, Object> eventValue = new HashMap<>();
            PnLog.d(TAG, "appflyer evtTrack: " + event);
            AppsFlyerLib.getInstance().trackEvent(activity, event, eventValue);
        }

        // 统计Toutiao 任务事件
        if (hasToutiao) {
            PnLog.d(TAG, "Toutiao evtTrack" + event);
            JSONObject params = new JSONObject();

            AppLog.onEventV3(event, params);
        }

        // firebase统计
        PnLog.d(TAG, "firebase evtTrack -start- " + event);

        Bundle bundle = new Bundle();
        // Uses getInstance with the activity rather than the cached instance, so Firebase gets the
        // event even before initialThirdParty.
        FirebaseAnalytics.getInstance(activity).logEvent(event, bundle);

        PnLog.d(TAG, "firebase evtTrack -end- " + event);

        PnLog.d(TAG, "evtTrack end");
    }

    /**
     * 共享模块的上传统计的转换工具
     *
     * @return 事件是否已转换上报
     */
    private static Boolean eventTrackTransferred(Activity activity, String event) {
        // Maps eleven fixed names to per-network event names and returns true for them. Any other
        // name returns false, which leaves evtTrack to send it unchanged. For a match, Facebook,
        // AppsFlyer, Firebase and Toutiao are called in that order. The AppsFlyer, Firebase and
        // Toutiao helpers each check their own target name, so one network may skip while another
        // still sends. A null event throws NullPointerException at the switch before any network
        // is called.
        switch (event) {
            case "stdhour1":
                // Example: "stdhour1" becomes fb_mobile_add_payment_info for Facebook,
                // af_add_payment_info for AppsFlyer and add_payment_info for Firebase.
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_add_payment_info");

                evtTrackTransferredAppsFlyer(activity, "af_add_payment_info");

                evtTrackTransferredFirebase(activity, "add_payment_info");

                // Toutiao keeps the incoming name, so its once-only record is the raw event name.
                evtTrackTransferredToutiao(activity, "stdhour1");
                return true;
            case "stdlevel":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_add_to_cart");

                evtTrackTransferredAppsFlyer(activity, "af_add_to_cart");

                evtTrackTransferredFirebase(activity, "add_to_cart");

                evtTrackTransferredToutiao(activity, "stdlevel");
                return true;
            case "stdhour3":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_add_to_wishlist");

                evtTrackTransferredAppsFlyer(activity, "af_add_to_wishlist");

                evtTrackTransferredFirebase(activity, "add_to_wishlist");

                evtTrackTransferredToutiao(activity, "stdhour3");
                return true;
            case "stdexhausted":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_content_view");
                evtTrackTransferredAppsFlyer(activity, "af_content_view");
                evtTrackTransferredFirebase(activity, "select_content");
                evtTrackTransferredToutiao(activity, "stdexhausted");
                return true;
            case "stdstaminapurchase":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_initiated_checkout");

                evtTrackTransferredAppsFlyer(activity, "af_initiated_checkout");

                evtTrackTransferredFirebase(activity, "set_checkout_option");

                evtTrackTransferredToutiao(activity, "stdstaminapurchase");
                return true;
            case "stdrechargeprompt":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_search");
                evtTrackTransferredAppsFlyer(activity, "af_search");
                evtTrackTransferredFirebase(activity, "search");
                evtTrackTransferredToutiao(activity, "stdrechargeprompt");
                return true;
            case "stdrecharge":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_spent_credits");
                evtTrackTransferredAppsFlyer(activity, "af_spent_credits");
                evtTrackTransferredFirebase(activity, "spend_virtual_currency");
                evtTrackTransferredToutiao(activity, "stdrecharge");
                return true;
            case "stdmonthly":
                // The names for this event share no common stem across networks. The pairing
                // exists only in this switch, so reports must be matched against these exact
                // strings.
                FacebookHelper.getInstance().evtTrackTransferred(activity, "Subscribe");
                evtTrackTransferredAppsFlyer(activity, "af_share");
                evtTrackTransferredFirebase(activity, "share");
                evtTrackTransferredToutiao(activity, "stdmonthly");
                return true;
            case "stdlackofdiamonds":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "Schedule");
                evtTrackTransferredAppsFlyer(activity, "af_customer_segment");
                evtTrackTransferredFirebase(activity, "view_item_list");
                evtTrackTransferredToutiao(activity, "stdlackofdiamonds");
                return true;
            case "stdrate":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "fb_mobile_rate");
                evtTrackTransferredAppsFlyer(activity, "af_rate");
                evtTrackTransferredFirebase(activity, "post_score");
                evtTrackTransferredToutiao(activity, "stdrate");
                return true;
            case "stdtransaction":
                FacebookHelper.getInstance().evtTrackTransferred(activity, "AdClick");
                evtTrackTransferredAppsFlyer(activity, "af_ad_click");
                evtTrackTransferredFirebase(activity, "view_item");
                evtTrackTransferredToutiao(activity, "stdtransaction");
                return true;
            default:
                // A false result sends evtTrack on to its duplicate check and the generic upload.
                return false;
        }
    }

    //为进行转换的上传统计 appsflyer
    private static void evtTrackTransferredAppsFlyer(Activity activity, String eventName) {
        PnLog.d(TAG, "evtTrackTransferredAppsFlyer:" + eventName);
        // The tracked check runs before the hasAppflyer test, so the target name is looked up even
        // when AppsFlyer is off.
        if (PnEventHelper.getInstance(activity).trackedEvent(activity, eventName)) {
            PnLog.d(TAG, "evtTrackTransferredAppsFlyer>> 取消统计：" + eventName);
            return;
        }
        if (hasAppflyer) {
            PnLog.d(TAG, "evtTrack AppsFlyer: " + eventName);
            HashMap<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue);
        }
    }

    //为进行转换的上传统计 toutiao
    private static void evtTrackTransferredToutiao(Activity activity, String eventName) {
        PnLog.d(TAG, "evtTrackTransferredToutiao:" + eventName);
        // The name checked here is the incoming raw name, the same one evtTrack's own duplicate
        // check would use; the check runs whether or not Toutiao is enabled.
        if (PnEventHelper.getInstance(activity).trackedEvent(activity, eventName)) {
            PnLog.d(TAG, "evtTrackTransferredToutiao>> 取消统计：" + eventName);
            return;
        }
        if (hasToutiao) {
            PnLog.d(TAG, "evtTrack Toutiao: " + eventName);
            JSONObject params = new JSONObject();

            AppLog.onEventV3(eventName, params);
        }
    }

    //为进行转换的上传统计 firebase
    private static void evtTrackTransferredFirebase(Activity activity, String eventName) {
        PnLog.d(TAG, "evtTrackTransferredFirebase:" + eventName);
        // Firebase has no flag, so once the trackedEvent check passes, the event is always logged,
        // with null parameters, through getInstance.
        if (PnEventHelper.getInstance(activity).trackedEvent(activity, eventName)) {
            PnLog.d(TAG, "evtTrackTransferredFirebase>> 取消统计：" + eventName);
            return;
        }
        PnLog.d(TAG, "evtTrack firebase: " + eventName);
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, null);
    }
}
