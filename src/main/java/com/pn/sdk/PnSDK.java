/*
 * Static entry points that a game calls to drive the SDK. The class covers startup, sign-in and
 * sign-out, in-app pages, product queries, purchases, event tracking, permission prompts and
 * social sharing, and mostly logs the arguments before handing off to Api, BillingManager,
 * DataHelper, FacebookHelper or TwitterHelper. The page and payment calls follow one pattern: the
 * "level" entry of an optional extra map goes to DataHelper, the whole map is serialized to JSON,
 * and the server id is recorded before Api is called. One static lastClick timestamp throttles
 * both payments and Instagram sharing. The last permissions requester is kept so that
 * onActivityResult can route results back to it.
 */
package com.pn.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.PnPermission;
import com.pn.sdk.permissions.RequestInterceptor;
import com.pn.sdk.permissions.RuntimePermissionsRequester;
import com.pn.sdk.permissions.ui.PnLayer;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.TwitterHelper;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PnSDK {

    private static final String TAG = "PnSDK PnSDK";
    /**
     * Epoch seconds of the last accepted payWithProductID or instagramFeedWithImage call, shared
     * by both methods, so a purchase also blocks an Instagram share for the same window and the
     * other way round. It starts at 0, so the first call always passes.
     */
    private static long lastClick = 0;
    /**
     * Requester built by the most recent requestPermission call. Each new call replaces it, and it
     * stays null until the first request, which is why onActivityResult checks it.
     */
    private static RuntimePermissionsRequester mRuntimePermissionsRequester;

    public static final String ACTION_SDK_PASSPORT = "PnSDKPassportNotification";
    public static final String ACTION_PAYMENT = "PnSDKPaymentNotification";
    public static final String ACTION_REQUEST_PAYMENT = "PnSDKRequestPaymentNotification";

    /**
     * Stores the language under the "langid" key. It then calls PnUtils.clearCacheTranslateText so
     * that translated texts cached for the previous language are not reused.
     */
    public static void setLanguage(String language){

        PnLog.v(TAG,"setLanguage: " + language);

        PnSP.put("langid",language);
        PnUtils.clearCacheTranslateText();
    }

    /**
     * Logs the SDK version and every argument, including the app key, then delegates all setup to
     * the Api singleton.
     */
    public static void startWithAppID(final Activity activity, final String appID, final String appKey, final String channel, String langId) {

        PnLog.v(TAG, "SDK_VER: " + Api.SDK_VER);
        PnLog.v(TAG,"startWithAppID,appid: " + appID + " appkey: " + appKey + " channel: " + channel + " langID: " + langId);

        Api.getInstance().init(activity, appID, appKey, channel, langId);
    }

    /**
     * Returns null in three cases: the user is not signed in, the parsed JWT is null, or the JWT
     * lacks a jwt or uid value. Otherwise it returns a fresh map with the keys jwt, uid, age,
     * idmd5 and aa-status.
     */
    public static Map<String, Object> getAccountInfo() {

        if (!Api.isSigned()) {
            PnLog.d(TAG, "getAccountInfo()\uff1a\u7528\u6237\u6ca1\u767b\u5f55\uff0c\u8fd4\u56denull");
            return null;
        }

        PnLog.v(TAG, "getAccountInfo");
        Map<String, Object> result = null;

        PnAccountInfo accountInfo = PnJwtUtil.parseJwt();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getJwt()) && !TextUtils.isEmpty(accountInfo.getUid())) {

            result = new HashMap<>();
            result.put("jwt", accountInfo.getJwt());
            result.put("uid", accountInfo.getUid());
            result.put("age", accountInfo.getAge());
            result.put("idmd5", accountInfo.getIdmd5());

            String antiStatusKey = "privateAntiAStatus";
            String aaStatus = "";
            // Map.getOrDefault is only available from API 24 on Android, so older devices fall
            // back to get plus a null check. Both paths yield "" when the key is absent from
            // tempCache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                aaStatus = PnApplication.tempCache.getOrDefault(antiStatusKey, "");
            } else {
                String cached = PnApplication.tempCache.get(antiStatusKey);
                if (cached != null) {
                    aaStatus = cached;
                }
            }
            result.put("aa-status", aaStatus);
        }
        return result;
    }

    /**
     * The calling activity is kept in PnApplication.gameActivity and its local class name is saved
     * under "gameActivityName" before PnMainActivity is launched. The intent carries no "type"
     * extra, unlike the storeReview and showWebContent intents.
     */
    public static void signIn(Activity activity) {

        PnLog.v(TAG,"signIn");
        PnApplication.gameActivity = activity;
        String activityName = activity.getLocalClassName();
        PnSP.put("gameActivityName",activityName);
        PnLog.d(TAG,"signIn activity name:" + activityName);
        activity.startActivity(new Intent(activity, PnMainActivity.class));
    }

    public static void signOut(Activity activity) {

        PnLog.v(TAG,"signOut");
        Api.getInstance().signOut(activity);
    }

    /**
     * When extra is null, an empty string is sent as the ext JSON. The level value is converted
     * with String.valueOf and then Integer.valueOf, so 12 and "12" both work. A value such as
     * "12.5", or a null level that becomes "null", throws a NumberFormatException. That exception
     * is caught and printed, and the JSON is still built and sent.
     */
    public static void userCenter(Activity activity, String srvid, String nickname, String version, Map extra) {

        String ext = "";
        if(extra!=null) {
            if(extra.containsKey("level")){
                try{
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(extra.get("level"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ext = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"userCenter, srvid: " + srvid + " nickname: " + nickname + " version: " + version + " extra: " + ext);

        // The server id is recorded in DataHelper before navigation, so tracking done during the
        // page already has it. The route name "userCenter" selects the page inside Api.navigate.
        DataHelper.setServer(srvid);
        Api.getInstance().navigate(activity,"userCenter", srvid, nickname, version, ext);
    }

    /**
     * Same flow as userCenter but uses the route "bugReport". The extra JSON is logged once at
     * debug level and again in the verbose summary.
     */
    public static void bugReport(Activity activity, String srvid, String nickname, String version, Map extra) {

        String ext = "";
        if(extra!=null) {
            if(extra.containsKey("level")){
                try{
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(extra.get("level"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ext = new JSONObject(extra).toString();
            PnLog.d(TAG,"bugReport, extra: " + ext);
        }
        PnLog.v(TAG,"bugReport, srvid: " + srvid + " nickname: " + nickname + " version: " + version + " extra: " + ext);

        DataHelper.setServer(srvid);
        Api.getInstance().navigate(activity,"bugReport", srvid, nickname, version, ext);
    }

    /**
     * Forwards the event name to DataHelper with the flag set to true. No extra data or server id
     * is attached here.
     */
    public static void evtTrack(Activity activity, String evtName) {

        PnLog.v(TAG,"evtTrack, evtName: " + evtName);
        DataHelper.evtTrack(activity,evtName,true);
    }

    /**
     * Opens PnMainActivity directly with type "storereview". It does not go through Api.navigate,
     * which is the route appReview takes with "appreview".
     */
    @Deprecated
    public static void storeReview(final Activity activity) {

        PnLog.v(TAG,"storeReview");

        Intent i = new Intent(activity,PnMainActivity.class);
        i.putExtra("type","storereview");
        activity.startActivity(i);
    }

    /**
     * Same extra and server handling as userCenter. The route string passed to Api.navigate is the
     * lowercase "appreview".
     */
    public static void appReview(Activity activity, String srvid, String nickname, String version, Map extra) {

        String ext = "";
        if(extra!=null) {
            if(extra.containsKey("level")){
                try{
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(extra.get("level"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ext = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"appReview, srvid: " + srvid + " nickname: " + nickname + " version: " + version + " extra: " + ext);

        DataHelper.setServer(srvid);
        Api.getInstance().navigate(activity,"appreview", srvid, nickname, version, ext);
    }

    /**
     * Each sku is logged individually. A null or empty list is still passed on unchanged. A new
     * BillingManager is created for every query, with null as its second argument, so no billing
     * state carries over from one query to the next.
     */
    public static void queryWithProducts(Activity activity, List<String> skuList, ISkuDetailsResponseListener skuDetailsResponseListener) {

        PnLog.v(TAG,"queryWithProducts: skuList: " + (skuList != null ? skuList.toString() : ""));
        if (skuList != null && skuList.size()>0) {
            for (String item: skuList) {
                PnLog.d(TAG,"sku: " + item);
            }
        }

        new BillingManager(activity,null).queryWithProducts(skuList,skuDetailsResponseListener);
    }

    /**
     * Throttled on whole seconds taken from lastClick. A rejected call returns silently, with no
     * callback and no log beyond debug.
     */
    public static void payWithProductID(Activity activity, String productID, String srvid, String nonce, Map extra) {

        PnLog.d(TAG,"payWithProductID()");

        // Dividing by 1000 truncates milliseconds. With lastClick at 100 (a real time of 100.9 s),
        // a call at 102.0 s gives 102 - 100 = 2 and is dropped, while a call at 103.0 s gives 3
        // and passes even though only 2.1 s really elapsed.
        long now = System.currentTimeMillis() / 1000;
        if (now - lastClick < 3) {

            PnLog.d(TAG, "\u53d1\u8d77\u5145\u503c\u95f4\u8ddd\u5c0f\u4e8e2\u79d2\uff0creturn");
            return;
        }

        // The timestamp is updated only for accepted calls, so rejected taps do not extend the
        // window. It is also updated before the payment starts, so a payment that later fails
        // still blocks the next attempt for the full window.
        lastClick = now;

        String ext = "";
        if (extra != null) {

            if(extra.containsKey("level")){
                try{
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(extra.get("level"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ext = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"payWithProductID, product: " + productID
                                + " srvid: " + srvid
                                + " nonce: " + nonce
                                + " extra: " + ext);

        DataHelper.setServer(srvid);
        Api.getInstance().payment(activity, productID, srvid, nonce, ext);
    }

    /**
     * Builds a display price as the currency symbol immediately followed by the amount, with no
     * space. A null input gives "".
     */
    public static String formatPrice(SkuDetails skuDetails) {

        if(skuDetails == null) return "";

        PnLog.d(TAG,"formatPrice, SkuDetails: " + skuDetails.toString());

        // Play Billing reports prices in micros. For example, 990000 micros becomes 0.99 and
        // 1990000 becomes 1.99. The amount is then formatted to two decimals, so the result is
        // "$0.99" for a USD sku.
        double amount = ((double)skuDetails.getPriceAmountMicros()) / 1000000;
        // Pattern "0.00" always gives two decimals and a leading zero below one unit: 0.99 formats
        // as "0.99", and 1234.5 as "1234.50" with no grouping.
        DecimalFormat df = new DecimalFormat("0.00");
        String retPrice =  df.format(amount);
        String currencyCode = skuDetails.getPriceCurrencyCode();

        // Currency.getInstance throws IllegalArgumentException when the code is not an ISO 4217
        // code. getSymbol depends on the device's default locale, so USD may render as "US$"
        // outside the US.
        Currency currency = Currency.getInstance(currencyCode);
        String currencySymblol = currency.getSymbol();


        String result = currencySymblol + retPrice;
        PnLog.d(TAG,"formatPrice result: " + result);
        return result;
    }

    public static void facebookFeedWithImage(Activity activity, Bitmap image, IFeedListener feedListener) {

        PnLog.v(TAG,"facebookFeedWithImage");
        FacebookHelper.getInstance().facebookFeedWithImage(activity,image,feedListener);
    }

    /**
     * The extra map is only logged and is not forwarded to FacebookHelper.
     */
    public static void facebookFeedWithImage(Activity activity, Bitmap imageBitmap, Map extra, IFeedListener feedListener) {

        String extraStr = "";
        if (extra != null) {
            extraStr = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"facebookFeedWithImage() extra: " + extraStr);
        facebookFeedWithImage(activity,imageBitmap,feedListener);
    }

    /**
     * Shares the lastClick throttle with payWithProductID. A call within three whole seconds of
     * either action returns with no log and no feedback.
     */
    public static void instagramFeedWithImage(Activity activity, Bitmap imageBitmap) {

        PnLog.v(TAG,"instagramFeedWithImage");
        long now = System.currentTimeMillis() / 1000;
        if(now - lastClick < 3) return;

        lastClick = now;
        FacebookHelper.instagramFeed(activity,imageBitmap);
    }

    /**
     * The extra map is only logged. The call then goes through the throttled overload.
     */
    public static void instagramFeedWithImage(Activity activity, Bitmap imageBitmap, Map extra) {

        String extraStr = "";
        if (extra != null) {
            extraStr = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"instagramFeedWithImage() extra: " + extraStr);
        instagramFeedWithImage(activity,imageBitmap);
    }

    /**
     * Text, image URL and bitmap are passed through unchanged. Any validation happens in
     * TwitterHelper.
     */
    public static void twitterFeedWithImage(Activity activity, String text, URL imageUrl, Bitmap imageBitmap) {

        PnLog.v(TAG,"twitterFeedWithImage");
        TwitterHelper.feedWithImage(activity, text, imageUrl, imageBitmap);
    }

    /**
     * The extra map is only logged and is not passed to TwitterHelper.
     */
    public static void twitterFeedWithImage(Activity activity, String text, URL imageUrl, Bitmap imageBitmap, Map extra) {

        String extraStr = "";
        if (extra != null) {
            extraStr = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"twitterFeedWithImage() extra: " + extraStr);
        twitterFeedWithImage(activity, text,  imageUrl,  imageBitmap);
    }

    /**
     * The host activity must forward its onActivityResult here. FacebookHelper receives every
     * result. The permission requester receives only the request code, and only after
     * requestPermission has been called at least once.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        PnLog.v(TAG,"onActivityResult , requestCode: " + requestCode + " resultCode: " + resultCode);

        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (mRuntimePermissionsRequester != null) {
            mRuntimePermissionsRequester.onActivityResult(requestCode);
        }
    }

    /**
     * Starts a runtime permission request for the given permissions and reports the outcome to
     * listener. Three hooks show the same non-dismissable dialog layout with different texts:
     * before the first request, after a denial, and before sending the user to settings. In each
     * dialog, the "next" view continues the flow through executor.execute and the "close" view
     * aborts it through executor.cancel.
     */
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, String... permissions) {

        int contentViewId = R.layout.pn_permissions_dialog_before_request;
        if (PnUtils.isLandscape(activity)) {
            contentViewId = R.layout.pn_permissions_landscape_dialog_before_request;
        }

        // Show the explanation dialog only before the first permission request
        final boolean[] alerted = {false};

        // The anonymous classes below can only capture effectively final locals, and contentViewId
        // is reassigned for landscape. The value is therefore copied here, and the dialog flag is
        // kept in a one-element array so that the interceptor can change it.
        final int finalContentViewId = contentViewId;
        // The requester is stored in the static field so that onActivityResult can reach it. A
        // second call replaces the first requester.
        mRuntimePermissionsRequester = PnPermission.with(activity)
                .runtime(1)
                .permissions(permissions)
                .onBeforeRequest(new RequestInterceptor<String>() {
                    @Override
                    public void intercept(@NonNull String permission, @NonNull final RequestInterceptor.Executor executor) {
                        // The flag belongs to this requestPermission call. For that call, only the
                        // first permission gets the explanation dialog and later permissions go
                        // straight to the request, but the next requestPermission call shows the
                        // dialog again.
                        if (!alerted[0]) {
                            PnLayer.with(activity)
                                    .contentView(finalContentViewId)
                                    .backgroundColorRes(R.color.dialog_bg)
                                    .cancelableOnTouchOutside(false)
                                    .cancelableOnClickKeyBack(false)
                                    .bindData(new PnLayer.IDataBinder() {
                                        @Override
                                        public void bind(PnLayer layer) {
                                            TextView title = (TextView) layer.getView(R.id.tv_dialog_permission_title);
                                            TextView content = (TextView) layer.getView(R.id.tv_dialog_permission_description);
                                            TextView next = (TextView) layer.getView(R.id.tv_dialog_permission_next);
                                            next.setText(PnUtils.getTextTranslate("PERMISSIONS_TO_REQUEST"));
                                            title.setText(PnUtils.getTextTranslate("PERMISSIONS_TITLE"));
                                            String contentPer = PnUtils.getTextTranslate("PERMISSIONS_ALERT");
                                            // MessageFormat fills the {0} placeholder of the
                                            // translated template. Here it receives the raw
                                            // permission string, whereas the denial and settings
                                            // dialogs use the display name from PnPermission.name.
                                            contentPer = MessageFormat.format(contentPer, permission);
                                            content.setText(contentPer);
                                        }
                                    }).onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                @Override
                                public void onClick(PnLayer layer, View target) {
                                    executor.execute();
                                }
                            }, R.id.tv_dialog_permission_next).onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                @Override
                                public void onClick(PnLayer layer, View target) {
                                    executor.cancel();
                                }
                            }, R.id.tv_dialog_permission_close).show();

                            // Set right after show() rather than in a click handler. show()
                            // returns before the user responds, so any later permission skips the
                            // dialog regardless of which button is pressed.
                            alerted[0] = true;
                        } else {
                            executor.execute();
                        }
                    }
                }).onBeenDenied(new RequestInterceptor<String>() {
                    @Override
                    public void intercept(@NonNull String permission, @NonNull final RequestInterceptor.Executor executor) {
                        // Shown every time a permission is denied, without the once-only flag.
                        // "Next" is labelled as a retry and calls execute; "close" cancels.
                        PnLayer.with(activity)
                                .contentView(finalContentViewId)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(false)
                                .bindData(new PnLayer.IDataBinder() {
                                    @Override
                                    public void bind(PnLayer layer) {
                                        TextView title = (TextView) layer.getView(R.id.tv_dialog_permission_title);
                                        TextView content = (TextView) layer.getView(R.id.tv_dialog_permission_description);
                                        TextView next = (TextView) layer.getView(R.id.tv_dialog_permission_next);
                                        next.setText(PnUtils.getTextTranslate("PERMISSIONS_RETRY_REQUEST"));
                                        title.setText(PnPermission.with(activity).name(permission));
                                        String contentPer = PnUtils.getTextTranslate("PERMISSIONS_REFUSE_REQUEST");
                                        contentPer = MessageFormat.format(contentPer, PnPermission.with(activity).name(permission));
                                        content.setText(contentPer);
                                    }
                                }).onClickToDismiss(new PnLayer.OnLayerClickListener() {
                            @Override
                            public void onClick(PnLayer layer, View target) {
                                executor.execute();
                            }
                        }, R.id.tv_dialog_permission_next).onClickToDismiss(new PnLayer.OnLayerClickListener() {
                            @Override
                            public void onClick(PnLayer layer, View target) {
                                executor.cancel();
                            }
                        }, R.id.tv_dialog_permission_close).show();

                    }
                }).onGoSetting(new RequestInterceptor<String>() {
                    @Override
                    public void intercept(@NonNull String permission, @NonNull final RequestInterceptor.Executor executor) {
                        // Shown when the flow reaches the settings step. "Next" carries the
                        // to-settings label and calls execute, which continues toward settings;
                        // the result comes back through onActivityResult.
                        PnLayer.with(activity)
                                .contentView(finalContentViewId)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(false)
                                .bindData(new PnLayer.IDataBinder() {
                                    @Override
                                    public void bind(PnLayer layer) {
                                        TextView title = (TextView) layer.getView(R.id.tv_dialog_permission_title);
                                        TextView content = (TextView) layer.getView(R.id.tv_dialog_permission_description);
                                        TextView next = (TextView) layer.getView(R.id.tv_dialog_permission_next);
                                        next.setText(PnUtils.getTextTranslate("PERMISSIONS_TO_SETTING"));
                                        title.setText(PnPermission.with(activity).name(permission));
                                        String contentPer = PnUtils.getTextTranslate("PERMISSIONS_REFUSE_ALERT");
                                        contentPer = MessageFormat.format(contentPer, PnPermission.with(activity).name(permission));
                                        content.setText(contentPer);
                                    }
                                }).onClickToDismiss(new PnLayer.OnLayerClickListener() {
                            @Override
                            public void onClick(PnLayer layer, View target) {
                                executor.execute();
                            }
                        }, R.id.tv_dialog_permission_next).onClickToDismiss(new PnLayer.OnLayerClickListener() {
                            @Override
                            public void onClick(PnLayer layer, View target) {
                                executor.cancel();
                            }
                        }, R.id.tv_dialog_permission_close).show();
                    }
                })
                .request(listener);
    }

    /**
     * Passes the message and link straight to FacebookHelper.feedWithLink. The listener receives
     * the outcome.
     */
    public static void facebookFeedWithMessage(Activity activity, String titleStr, String linkStr, IFeedListener feedListener) {

        PnLog.v(TAG,"facebookFeedWithMessage, message: " + titleStr + "  url: " + linkStr);
        FacebookHelper.getInstance().feedWithLink(activity,titleStr,linkStr,feedListener);
    }

    /**
     * The extra map is only logged and does not reach FacebookHelper.
     */
    public static void facebookFeedWithMessage(Activity activity, String titleStr, String linkStr, Map extra, IFeedListener feedListener) {

        String extraStr = "";
        if (extra != null) {
            extraStr = new JSONObject(extra).toString();
        }
        PnLog.v(TAG,"facebookFeedWithMessage() extra: " + extraStr);
        facebookFeedWithMessage(activity,titleStr,linkStr,feedListener);
    }

    /**
     * Must be called from the host Application's onCreate. All application-level setup is
     * delegated to PnApplication.onCreate.
     */
    public static void onCreateApplication(Application application) {

        PnLog.v(TAG, "onCreatApplication");

        PnApplication.onCreate(application);
    }


    /**
     * Opens PnMainActivity with type "openUrl" and the URL under the "openUrl" key. The URL is
     * logged but not checked here.
     */
    public static void showWebContent(Activity activity, String url) {

        PnLog.v(TAG,"**--showWebContent()--** url : " + url);

        Intent i = new Intent(activity, PnMainActivity.class);
        i.putExtra("type","openUrl");
        i.putExtra("openUrl",url);
        activity.startActivity(i);
    }

    /**
     * Prefers the uid from the parsed JWT. When that uid is empty, it falls back to the GUID from
     * PnUtils.getGuid, so a signed-out user still gets an identifier.
     */
    public static String getDistinctID() {

        String guid = PnJwtUtil.parseJwt().getUid();

        if (TextUtils.isEmpty(guid)) {

            PnLog.d(TAG,"getDistinctID() parseJwt no have guid\uff0cObtain from self");
            guid = PnUtils.getGuid();
        }

        PnLog.v(TAG,"getDistinctID(),guid: " + guid);
        return guid;
    }
}
