/*
 * Static helpers used across the SDK. They read identifiers and settings kept in PnSP and
 * PnConfigParameterUtil, query the device and package through the application instance in
 * PnApplication.mPnApplication, and look up translated UI text. initDeviceId writes the "deviceId"
 * and "oaid" entries that getDeviceId and getOAID return, so those getters give empty strings
 * until it has stored values. Translation lookups share a static cache holding the parsed table of
 * one language. addSignActivity fills a static list of weakly held activities, and
 * finshSignActivity empties it. verifyObbFileSize compares an expected size with the expansion
 * file in the app's OBB directory and reports the result through a listener.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.firebase.FirebaseHelper;
import com.pn.sdk.fragment.BaseFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PnUtils {
    private static final String TAG = "PnSDK PnUtils";
    /**
     * Parsed key-to-text table of one language, filled by getTextTranslate and reset to null by
     * clearCacheTranslateText; null means the next lookup reparses the stored content.
     */
    private static JSONObject cacheContentJSONObj;
    /**
     * elapsedRealtime of the last click that isFastClick accepted. It starts at 0, so the first
     * click is never treated as fast.
     */
    private static long mClickTime;
    /**
     * Activities registered by addSignActivity. They are held weakly so the list does not keep
     * finished activities alive, and finshSignActivity finishes and clears them.
     */
    private static ArrayList<WeakReference<Activity>> tempActivity = new ArrayList<>();

    /**
     * 根据条件取，语言ID
     */
    public static final String getLanguage() {
        String currentLangId = "";
        String spLangId = (String) PnSP.get("langid", "");
        // An empty stored id counts as no choice, so the configured default_language is used
        // instead, with "cn" passed to getConfig as its fallback.
        boolean hasTranslate = !TextUtils.isEmpty(spLangId);
        if (hasTranslate) {
            currentLangId = spLangId;
        } else {
            currentLangId = PnConfigParameterUtil.getConfig("default_language", "cn");
        }
        PnLog.d(TAG, "getLanguage: " + currentLangId);
        return currentLangId;
    }

    public static String getDeviceId() {
        String deviceId = (String) PnSP.get("deviceId", "");
        PnLog.d(TAG, "getDeviceId: " + deviceId);
        return deviceId;
    }

    public static String getOAID() {
        String oaid = (String) PnSP.get("oaid", "");
        PnLog.d(TAG, "getOAID: " + oaid);
        return oaid;
    }

    /**
     * Starts two independent lookups and returns at once. The advertising id is fetched on a new
     * thread and reported to the listener. The OAID is requested through MdidSdkHelper and only
     * stored in PnSP, never passed to the listener.
     */
    public static final void initDeviceId(final Activity activity, final IDeviceIdListener listener) {

        // getAdvertisingIdInfo blocks, so it runs on its own thread. The listener is therefore
        // called on that worker thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                    deviceId = adInfo.getId();
                    // The id is saved before the listener is told, so a getDeviceId call made from
                    // inside the callback already sees the new value.
                    PnSP.put("deviceId", deviceId);
                    if (listener != null) {
                        listener.onDeviceId(deviceId);
                    }
                    PnLog.i(TAG, "AdvertisingIdClient deviceId : " + deviceId);
                } catch (IOException e) {
                    if (null != listener) {
                        listener.onDeviceId("");
                    }
                    PnLog.e(TAG, "获取deviceId失败1！");
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    if (null != listener) {
                        listener.onDeviceId("");
                    }
                    PnLog.e(TAG, "获取deviceId失败2！");
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    if (null != listener) {
                        listener.onDeviceId("");
                    }
                    PnLog.e(TAG, "获取deviceId失败3！");
                    e.printStackTrace();
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onDeviceId("");
                    }
                    PnLog.e(TAG, "获取deviceId失败4！");
                    e.printStackTrace();
                }
            }
        }).start();

        //获取oaid
        try {
            PnLog.d(TAG, "getOAID...");
            // InitSdk runs on the calling thread. The OAID itself arrives later through OnSupport,
            // which is the only place "oaid" is written.
            int result = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    // Both early returns leave any OAID stored by an earlier run in place.
                    if (idSupplier == null) {
                        PnLog.e(PnUtils.TAG, "idSupplier is null , canot get oaid ,return!");
                        return;
                    }

                    if (!idSupplier.isSupported()) {
                        PnLog.e(PnUtils.TAG, "idSupplier isSupported is false , canot get oaid ,return!");
                        return;
                    }
                    PnLog.d(PnUtils.TAG, "idSupplier.getOAID(): " + idSupplier.getOAID());
                    PnSP.put("oaid", idSupplier.getOAID());
                }
            });
            // Each of the five listed result values gets its own error log. Any other value is
            // logged as success, but the stored OAID still depends only on the OnSupport callback.
            if (result == 1008612) {
                PnLog.e(TAG, "获取OAID：不支持的设备");
            } else if (result == 1008613) {
                PnLog.e(TAG, "获取OAID：加载配置文件出错");
            } else if (result == 1008611) {
                PnLog.e(TAG, "获取OAID：不支持的设备厂商");
            } else if (result == 1008614) {
                PnLog.e(TAG, "获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (result == 1008615) {
                PnLog.e(TAG, "获取OAID：反射调用出错");
            } else {
                PnLog.d(TAG, "获取OAID：获取成功");
            }
        } catch (NoClassDefFoundError e) {
            PnLog.e(TAG, "获取OAID 发生空指针 检查是否缺少 msa_mdid_1.0.13.aar");
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getAppId() {
        return (String) PnSP.get("appid", "");
    }

    public static String getAppKey() {
        return (String) PnSP.get("appkey", "");
    }

    public static String getChannel() {
        return (String) PnSP.get("channel", "");
    }

    /**
     * 获取guid
     */
    public static String getGuid() {
        // Generated once as a random UUID and then persisted, so later calls return the same
        // 36-character string until the PnSP entry is removed.
        String guid = (String) PnSP.get("guid", "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            PnSP.put("guid", guid);
        }
        PnLog.d(TAG, "getGuid: " + guid);
        return guid;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentTimeStr() {
        // Integer division drops the milliseconds. For example, 1234567890999 ms becomes
        // "1234567890".
        long currentTime = System.currentTimeMillis()/1000;
        String time = String.valueOf(currentTime);
        return time;//时间戳，以秒为单位
    }


    /**
     * 过滤快速连续点击事件
     */
    public static boolean isFastClick() {
        // 使用SystemClock.elapsedRealtime()方法
        long currentTime = SystemClock.elapsedRealtime();

        // 两次点击间隔在500毫秒内视为快速点击
        long mTime = currentTime - mClickTime;

        // mClickTime is updated only when a click is accepted. With accepted clicks at 1000 ms, a
        // click at 1300 ms returns true and leaves mClickTime at 1000. A click at 1600 ms has a
        // gap of 600, so it returns false and becomes the new reference.
        if (mTime > 0 && mTime < 500) {
            return true;
        }

        // 设置上一次的时间为当前时间
        mClickTime = currentTime;

        return false;
    }

    public static String getDeviceInfo() {
        //"manufacturer" : "Arolla" , "model" : OnePlus 7 Pro" , "cpu" : "arm64-v8a"
        JSONObject deviceJSONObj = new JSONObject();
        try {
            // The result is a JSON string such as
            // {"manufacturer":"...","model":"...","cpu":"arm64-v8a"}. A put failure is only
            // printed, and the keys added before it are still returned.
            deviceJSONObj.put("manufacturer", Build.MANUFACTURER);
            deviceJSONObj.put("model", Build.MODEL);
            deviceJSONObj.put("cpu", Build.CPU_ABI);//CPU的应用二进制接口。
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String deviceInfo = deviceJSONObj.toString();
        PnLog.d(TAG, "deviceInfo: " + deviceInfo);
        return deviceInfo;
    }

    public static String getVersion() {
        String version = "";
        try {
            // Returns "" when the package lookup fails.
            String packageName = PnApplication.mPnApplication.getPackageName();
            PackageInfo packageInfo = PnApplication.mPnApplication.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
            PnLog.d(TAG, "versionName: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            PnLog.e(TAG, "versionName is empty");
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            String packageName = PnApplication.mPnApplication.getPackageName();
            PackageInfo packageInfo = PnApplication.mPnApplication.getPackageManager().getPackageInfo(packageName, 0);
            // Returns 0 when the package lookup fails. verifyObbFileSize uses this value to build
            // the OBB file name.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取分辨率
     */
    public static String getFbl() {
        WindowManager wm = (WindowManager) PnApplication.mPnApplication.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width_w = size.x;
        int height_h = size.y;
        // Width and height as reported by getSize, joined by an underscore, for example
        // "1080_2340". The fixed locale keeps the digits ASCII whatever the user's locale is.
        return String.format(Locale.CHINESE, "%d_%d", width_w, height_h);
    }

    /**
     * 获取系统版本
     */
    public static String getOSVersion() {
        // Release string followed by the codename in brackets, for example "13(REL)" on a release
        // build.
        return String.format(Locale.CHINESE, "%s(%s)", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
    }

    /**
     * 是否是json格式
     */
    public static boolean isJSONObject(String content) {
        try {
            // Any parse exception counts as not JSON, including text that is valid JSON but not an
            // object, such as "[1,2]".
            new JSONObject(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppName() {
        String appName = null;
        try {
            // If the app label is a literal string rather than a resource, labelRes is 0,
            // getString throws, and null is returned.
            int labelRes = PnApplication.mPnApplication.getPackageManager().getPackageInfo(PnApplication.mPnApplication.getPackageName(), 0).applicationInfo.labelRes;
            appName = PnApplication.mPnApplication.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getPackageName() {
        String packageName = null;
        try {
            // Returns null if the lookup fails.
            packageName = PnApplication.mPnApplication.getPackageManager().getPackageInfo(PnApplication.mPnApplication.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static String getSyslang() {
        Locale curLocale = null;
        // From Android N on, the first of the user's preferred locales is used. getLanguage then
        // yields a code such as "zh" or "en", without the region.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            curLocale = PnApplication.mPnApplication.getResources().getConfiguration().getLocales().get(0);
        } else {
            curLocale = PnApplication.mPnApplication.getResources().getConfiguration().locale;
        }
        return curLocale.getLanguage();
    }

    public static String getFirebaseToken() {
        String spFirebaseToken = (String) PnSP.get("firebaseToken", "");
        PnLog.d(TAG, "FirebaseToken: " + spFirebaseToken);
        return spFirebaseToken;
    }

    public static final String getHashKey() {
        // The hash is computed once and then served from PnSP. An empty stored value forces a new
        // computation.
        String spHashKey = (String) PnSP.get("hashkey", "");
        if (!TextUtils.isEmpty(spHashKey)) {
            PnLog.i_permission(TAG, "SP hashKey: " + spHashKey);
            return spHashKey;
        }

        try {
            PnLog.d(TAG, "getHashKey: bundleID: " + PnApplication.mPnApplication.getPackageName());
            PackageInfo packageInfo = PnApplication.mPnApplication.getPackageManager().getPackageInfo(PnApplication.mPnApplication.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing certificate is hashed.
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // "SHA" selects SHA-1. Base64.DEFAULT ends the output with a newline, which trim
                // removes before the value is stored and returned.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim();
                PnSP.put("hashkey", keyHash); //保存
                PnLog.i_permission(TAG, "hashKey: " + keyHash);
                return keyHash;
            }

        } catch (PackageManager.NameNotFoundException e) {
            PnLog.e(TAG, "getHashKey has exception: " + e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            PnLog.e(TAG, "getHashKey has exception: " + e.getLocalizedMessage());
        }
        // Failures and a missing signature return "" without storing anything, so the next call
        // tries again.
        return "";
    }

    /**
     * 获取推送权限是否开启
     */
    public static boolean fcmEnabled() {
        return FirebaseHelper.areNotificationsEnabled();
    }

    public static boolean isLandscape(Activity context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    public static Activity getActivityFromView(View view) {
        if (view != null) {
            Context context = view.getContext();
            // Walks down the wrapper chain, for example from a ContextThemeWrapper to the Activity
            // inside it. It returns null when the view is null or the chain contains no Activity.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    /**
     * 检查包是否存在
     */
    public static boolean isInstalled(Context context, String pkgName) {
        try {
            // A package that is not found lands in the first catch. Any other exception is
            // swallowed and also ends in false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 退出游戏
     */
    public static void exit(final Activity activity) {
        PnLog.d(TAG, "exit");
        PnApplication.exitApp();
    }

    /**
     * 清除缓存文本
     */
    public static void clearCacheTranslateText() {
        // Needed after the language or the stored translation content changes, because the cache
        // is not keyed by language.
        cacheContentJSONObj = null;
    }

    /**
     * 返回对应多语言的文本
     *
     * @param keyID Key
     * @return 文本
     */
    public static String getTextTranslate(String keyID) {
        /**
         * 获取当前多语言ID、获取当前多语言ID对应的文本
         */
        PnLog.d(TAG, "getTextTranslate key: " + keyID);
        // Answers come from the parsed table of the last language used. The cache is not keyed by
        // language, so after the language changes clearCacheTranslateText must be called or old
        // text is returned.
        if (cacheContentJSONObj != null && cacheContentJSONObj.has(keyID)) {
            try {
                // If reading the cached value fails, control falls through and the table is
                // reparsed from PnSP.
                String translateText = cacheContentJSONObj.getString(keyID);
                PnLog.d(TAG, "取缓存中的文本");
                return translateText;
            } catch (JSONException e) {
                PnLog.d(TAG, "获取缓存值失败！");
                e.printStackTrace();
            }
        }

        // This reads "langid" with the configured default_language as fallback, unlike
        // getLanguage, which also falls back to "cn".
        String currentLangId = (String) PnSP.get("langid", PnConfigParameterUtil.getConfig("default_language"));
        String spTranslateContent = (String) PnSP.get("translateContent", "");
        PnLog.d(TAG, "getTextTranslate>>translateContent: " + spTranslateContent);

        // Every failure path in this method returns the key itself, so callers always get a
        // displayable string.
        if (TextUtils.isEmpty(spTranslateContent)) {
            PnLog.e(TAG, "存储的多语言文本空值!");
            return keyID;
        }

        try {
            // Expected layout: a JSON object keyed by language id whose values are JSON object
            // text. For example, {"en":"{\"ok\":\"OK\"}"} with langid "en" turns key "ok" into
            // "OK", while key "cancel" comes back as "cancel".
            JSONObject translateJSONObj = new JSONObject(spTranslateContent);
            String currentTranslateText = translateJSONObj.getString(currentLangId);
            if (TextUtils.isEmpty(currentTranslateText)) {
                PnLog.e(TAG, "根据语言ID，没有获得文本 " + currentLangId);
                return keyID;
            }
            // The cache is replaced only after the language table parses. A key missing from the
            // table makes every later lookup of that key reparse the whole stored content.
            cacheContentJSONObj = new JSONObject(currentTranslateText);
            if (cacheContentJSONObj != null && cacheContentJSONObj.has(keyID)) {
                return cacheContentJSONObj.getString(keyID);
            } else {
                PnLog.e(TAG, "根据Key值，获得文本失败！");
                return keyID;
            }

        } catch (JSONException e) {
            PnLog.e(TAG, "解析SP失败！");
            e.printStackTrace();
        }
        PnLog.e(TAG, "解析文本失败！");
        return keyID;
    }

    /**
     * 返回对应多语言的文本，并填入占位参数
     */
    public static String getTextTranslate(String keyID, Object[] objs) {
        try {
            PnLog.d(TAG, "getTextTranslate(包含占位)：" + objs.toString());
            String strTranslate = getTextTranslate(keyID);
            // MessageFormat fills {0}, {1} and so on from objs, and treats single quotes in the
            // text as quoting characters. For example, "Hi {0}" with ["Ann"] gives "Hi Ann".
            return MessageFormat.format(strTranslate, objs);
        } catch (Exception e) {
            PnLog.e(TAG, "getTextTranslate(包含占位)：发生异常 " + e.toString());
        }
        // Unlike the one-argument version, an exception here yields an empty string rather than
        // the key.
        return "";
    }

    /**
     * 读取assets中的文件内容
     */
    public static String getAssetsJson(String fileName) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = PnApplication.mPnApplication.getAssets();
        //BufferedReader有缓冲的Reader
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined with no separator. An
                // IOException returns whatever was read up to that point, possibly "".
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 是否包含防沉迷
     */
    public static boolean isAntiaddiction() {
        PnLog.v(TAG, "isAntiaddiction ? ");
        String config = (String) PnSP.get("config", "");
        if (TextUtils.isEmpty(config)) {
            PnLog.e(TAG, "config is empty! 不执行防沉迷");
            return false;
        }

        try {
            JSONObject configObj = new JSONObject(config);
            // Only the presence of the key matters, so {"antiaddiction":false} still returns true.
            if (configObj.has("antiaddiction")) {
                PnLog.d(TAG, "has antiaddiction:" + configObj.get("antiaddiction") + " 执行防沉迷");
                return true;
            } else {
                PnLog.d(TAG, "not has antiaddiction , 不执行防沉迷");
                return false;
            }
        } catch (JSONException e) {
            PnLog.e(TAG, "解析config 发生异常， 不执行防沉迷");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取横竖屏模式
     */
    public static int getScreenOrientation(Context context) {
        // 判断竖横屏
        int orientation;
        // Every configuration other than portrait, including an undefined orientation, maps to
        // landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    /**
     * 返回对应的FileProviderAuthorities
     */
    public static String getFileproviderAuthorities() {
        String packageName = PnApplication.mPnApplication.getPackageName();
        // The suffix is appended with no dot, so the package "com.example.game" gives
        // "com.example.gamefileprovider".
        String authorities = packageName + "fileprovider";
        PnLog.d(TAG, "FileProviderAuthorities: " + authorities);
        return authorities;
    }

    /**
     * 是否包含某项功能
     * providers 属性不为空，且当前项在 providers 配置中
     *
     * @return true包含  false不包含
     */
    public static boolean containProvider(String providerItem) {
        if (TextUtils.isEmpty(providerItem)) {
            PnLog.e(TAG, "method containProvider, providerItem is empty, return false!");
            return false;
        }
        String providers = PnConfigParameterUtil.getConfig("providers");
        PnLog.d(TAG, "method containProvider , providers: " + providers + " providerItem: " + providerItem);
        // This is a substring test on the raw config string. For example, providers
        // "google,facebook" with item "face" returns true.
        if (!TextUtils.isEmpty(providers) && providers.contains(providerItem)) {
            PnLog.d(TAG, "method containProvider, 当前配置项包含：" + providerItem);
            return true;
        }
        return false;
    }

    public static void addSignActivity(Activity context) {
        if (null != context) {
            // A null activity is ignored, and the same activity can be added more than once.
            tempActivity.add(new WeakReference<>(context));
        }
    }

    public static void finshSignActivity() {
        int size = tempActivity.size();
        Activity activity = null;

        // Entries whose activity has already been collected are skipped. Live ones are finished
        // with the transition animation turned off.
        for (int i = 0; i < size; i++) {
            activity = tempActivity.get(i).get();
            if (activity != null) {
                PnLog.d(TAG, "finshSignActivity : " + activity.getLocalClassName() + "  toString:" + activity.toString());
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
        // The list is emptied even when every reference had been cleared, so each call starts the
        // next set of registrations from scratch.
        if (null != tempActivity && tempActivity.size() > 0) {
            tempActivity.clear();
        }

    }

    /**
     * 验证obb文件大小是否一致
     */
    public static void verifyObbFileSize(Activity context, final long valueSize, IVerifyObbFileListener listener) {
        PnLog.d(TAG, "*** verifyObbFileSize() ***");

        // The listener is used without a null check on every path, so callers must pass one. Each
        // path calls onVerifyFinish exactly once.
        if (valueSize <= 0) {//size无效，不验证
            PnLog.d(TAG, "verifyObbFileSize()-->  size is error!" + valueSize);
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_INCOMING_SIZE);
            return;
        }

        //1、获取obb文件路径
        String fileName = "main." + getVersionCode() + "." + context.getPackageName() + ".obb";//obb文件名
        String obbPath = context.getObbDir().getAbsolutePath() + "/" + fileName;
        PnLog.d(TAG, "verifyObbFileSize()-->  obbpath: " + obbPath);

        //2、获取obb文件
        File file = getFile(obbPath);

        //3、判断文件是否存在
        if (file == null) {//文件不存在
            PnLog.d(TAG, "verifyObbFileSize()-->  " + "file is null return empty!");
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_NO_OBB_FILE);
            return;
        }

        PnLog.d(TAG, "verifyObbFileSize()-->  " + "file exists");
        long sdFileLength = getFileSize(file);
        // A size of -1 means getFileSize could not open or measure the file.
        if (sdFileLength == -1) {//获取文件的大小失败
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_SD_OBB_FILE_SIZE_ERRO + getFileInfoStr(file, Long.toString(valueSize)));
            PnLog.d(TAG, "verifyObbFileSize()-->  " + "Failed to get file size");
            return;
        }

        //4、验证大小
        if (valueSize == sdFileLength) { //相同
            listener.onVerifyFinish(true, "Success, Consistent file size！");
            PnLog.d(TAG, "verifyObbFileSize()-->  " + "Success, Consistent file size！");
            return;
        } else if (valueSize > sdFileLength && (valueSize - sdFileLength) < 1024 * 1024) {//传来的大小 > obb文件大小
            listener.onVerifyFinish(true, "Success " + SUCCESS_CODE_INCOMING_SIZE_BIGER);
            PnLog.d(TAG, "verifyObbFileSize()-->  " + "传来的大小 > 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
            return;
        } else if (sdFileLength > valueSize && (sdFileLength - valueSize) < 1024 * 1024) {//传来的大小 < obb文件大小
            listener.onVerifyFinish(true, "Success " + SUCCESS_CODE_SD_OBB_SIZE_BIGER);
            PnLog.d(TAG, "verifyObbFileSize()-->  " + "传来的大小 < 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
            return;
        } else {
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_INCONSISTENT_SIZE + getFileInfoStr(file, Long.toString(valueSize)));
        }
    }

    /**
     * 获取File
     *
     * @return 文件不存在时返回null
     */
    private static File getFile(String path) {
        PnLog.d(TAG, "*** getFile() ***");
        // Returns null for an empty path, a missing path or a directory. Callers treat null as "no
        // file".
        if (TextUtils.isEmpty(path)) {
            PnLog.d(TAG, "getFile()-->文件路径是空值！");
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            PnLog.d(TAG, "getFile()-->文件存在");
            return file;
        } else {
            PnLog.d(TAG, "getFile()-->文件不存在！");
        }
        PnLog.d(TAG, "*** getFile() *** end");
        return null;
    }

    /**
     * 获取文件大小
     *
     * @return 失败 -1
     */
    private static long getFileSize(File file) {
        PnLog.d(TAG, "*** getFileSize() ***");
        FileChannel fileChannel = null;
        // -1 stays the result unless the channel size is read. That covers a missing file, a
        // non-file path and an IOException.
        long fileSize = -1;
        try {
            PnLog.d(TAG, "getFileSize()--> " + "开始获取文件大小");
            if (file.exists() && file.isFile()) {
                fileChannel = new FileInputStream(file).getChannel();
                fileSize = fileChannel.size();
                PnLog.d(TAG, "getFileSize()--> SD中obb文件大小：" + fileSize);
                PnLog.d(TAG, "getFileSize()--> " + "结束获取文件大小");
            } else {
                PnLog.d(TAG, "getFileSize()--> " + "file doesn't exist or is not a file");
            }
        } catch (IOException e) {
            PnLog.d(TAG, "getFileSize()--> " + "获得文件大小异常");
            e.printStackTrace();
        } finally {
            if (null != fileChannel) {
                try {
                    fileChannel.close();
                    PnLog.d(TAG, "getFileSize()--> " + "fileChannel close");
                } catch (IOException e) {
                    PnLog.d(TAG, "getFileSize()--> " + "fileChannel close has exception!");
                    e.printStackTrace();
                }
            }
        }
        return fileSize;
    }

    /**
     * 获取文件信息
     */
    private static String getFileInfoStr(File file, String incomingValue) {
        if (file == null) {
            return "file is null!";
        }
        if (!file.exists()) {
            return "file not exists!";
        }
        if (!file.isFile()) {
            return "file is no File!";
        }
        StringBuffer fileInfo = new StringBuffer("");
        fileInfo.append("\n" + "Incomming value：" + incomingValue + "\n");
        // The size is measured again here, so it can show -1 if the read fails.
        fileInfo.append("File size：" + getFileSize(file) + "\n");
        fileInfo.append("Can read：" + file.canRead() + "\n");
        fileInfo.append("File time：" + new Date(file.lastModified()));

        return fileInfo.toString();
    }

    /**
     * 检查是否包含enable_close_btn 或 disable_close_btn 关键字。 如果包含，则关闭按钮应该按照对应逻辑处理
     */
    public static void checkCloseBtnStatus(BaseFragment baseFragment, String url) {
        PnLog.v(TAG, "**--checkCloseBtnStatus--**");
        if (TextUtils.isEmpty(url)) {
            PnLog.e(TAG, "checkCloseBtnStatus , url is empty , return!");
            return;
        }

        if (baseFragment == null) {
            PnLog.e(TAG, "checkCloseBtnStatus , baseFragment is null , return!");
            return;
        }

        PnLog.d(TAG, "checkCloseBtnStatus baseFragment" + baseFragment.toString());

        PnLog.d(TAG, "checkCloseBtnStatus url: " + url);
        // The two checks are independent. If the URL contains both markers, enable_close_btn is
        // applied last, so the button stays visible.
        if (url.contains("disable_close_btn")) {//禁用关闭按钮
            PnLog.d(TAG, "checkCloseBtnStatus , disable_close_btn , baseFragment.setHiddenClose(true)");
            baseFragment.setHiddenClose(true);
        }
        if (url.contains("enable_close_btn")) {//启用关闭按钮
            PnLog.d(TAG, "checkCloseBtnStatus , enable_close_btn , baseFragment.setHiddenClose(false)");
            baseFragment.setHiddenClose(false);
        }
    }

    /**
     * 获取当前AAStatus状态
     */
    public static String getAAStatus(){
        PnLog.v(TAG, "**--getAAStatus()--**");
        if (PnApplication.tempCache == null) {
            PnLog.e(TAG, "getAAStatus() tempCache is null , return!");
            return "";
        }

        PnLog.d(TAG, "tempCache: " + PnApplication.tempCache.toString());

        for (Map.Entry<String, String> entry : PnApplication.tempCache.entrySet()) {
            PnLog.d(TAG, "key: " + entry.getKey() + " value: " + entry.getValue());
        }
        String aaStatus = "";
        // Map.getOrDefault exists only from API 24, so older devices use get and map a missing
        // entry to "".
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            aaStatus = PnApplication.tempCache.getOrDefault("privateAntiAStatus", "");
        } else {
            String tempAA = PnApplication.tempCache.get("privateAntiAStatus");
            if (tempAA != null) {
                aaStatus = tempAA;
            }
        }
        PnLog.d(TAG, "getAAStatus(), aaStatus: " + aaStatus);

        return aaStatus;
    }

    /**
     * 当前是否开启私有打点
     */
    public static boolean isPrivateTrackLog(){
        String privateTrackLog = (String) PnSP.get("privateTrackLog", "no");
        // Only the exact stored value "yes" enables it, and a missing entry defaults to "no".
        return TextUtils.equals(privateTrackLog, "yes");
    }

    /**
     * Codes appended to the verifyObbFileSize messages, for example "Error Code:90002" when the
     * OBB file is absent. 90004 and 90005 mark a success within tolerance, where the expected size
     * is larger or the file is larger.
     */
    public static final String ERRO_CODE_INCOMING_SIZE = "90001";
    private static final String ERRO_CODE_NO_OBB_FILE = "90002";
    private static final String ERRO_CODE_SD_OBB_FILE_SIZE_ERRO = "90003";
    private static final String SUCCESS_CODE_INCOMING_SIZE_BIGER = "90004";
    private static final String SUCCESS_CODE_SD_OBB_SIZE_BIGER = "90005";
    private static final String ERRO_CODE_INCONSISTENT_SIZE = "90006";
}
