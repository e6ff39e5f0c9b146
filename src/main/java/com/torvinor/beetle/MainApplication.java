/*
 * Sets up process-wide services when the app starts and offers helpers that read device
 * identifiers and classify the current connection. onCreate registers lifecycle callbacks that
 * report activity starts and stops to AppBackgroundManager, initialises PnSDK with the
 * application, and then configures the WebView cache interceptor. The identifier and network
 * getters are separate from that startup path and can be called at any time. Each getter catches
 * exceptions and returns a fallback string such as "" or "Unknown" instead of throwing.
 */
package com.torvinor.beetle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torvinor.beetle.game.tools.AppBackgroundManager;
import com.pn.sdk.PnSDK;

import java.io.File;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Only start and stop are forwarded, and the other five callbacks do nothing. A start
        // passes the activity's class name relative to the package, while a stop passes no
        // argument, so AppBackgroundManager receives one start and one stop for every activity
        // that goes through both.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppBackgroundManager.getInstance().onActivityStarted(activity.getLocalClassName());
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppBackgroundManager.getInstance().onActivityStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        PnSDK.onCreateApplication(this);
        Log.e("beetle", "MainApplication . onCreate ");
        initCacheWebView();
    }

    /**
     * Returns "" when the telephony service is missing, when READ_PHONE_STATE is not granted, or
     * when any call throws. The catch block also covers platform versions where getDeviceId throws
     * a SecurityException for ordinary apps.
     */
    public String getImei() {
        String imei = "";

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                return "";
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            // The no-argument id is read first and kept as a fallback. On M and above, the slot 0
            // id is preferred, but a null slot 0 id or the fixed fifteen-zero value falls back to
            // the first one.
            String deviceId = tm.getDeviceId();
            imei = deviceId;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(0);
                if (null == imei || imei.equals("000000000000000")) {
                    imei = deviceId;
                }
            }
            // This final guard turns a null id from both reads into "", so a successful run never
            // returns null.
            if (null == imei) {
                imei = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imei;
    }

    public String getAndroidId() {
        String androidID = "";
        try {
            // A null result, or one fixed value compared case-insensitively, is mapped to "" so
            // that callers check a single empty value. If getString throws, the initial "" is
            // returned.
            androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            if (null == androidID || androidID.equalsIgnoreCase("9774d56d682e549c")) {
                androidID = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidID;
    }

    public String getSerial() {
        String serial = "";

        try {
            // Build.SERIAL is read through reflection. Any failure, including a null field value
            // on which toString throws, is caught and leaves the result as the initial "".
            serial = Build.class.getField("SERIAL").get(null).toString();

            if (null == serial) {
                serial = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * Returns "Wi-Fi", "Ethernet", "Bluetooth", "VPN", a generation label from
     * mobileNetworkType2Name, "None" or "Unknown". "None" means there is no connectivity service
     * or no active network, or that the cellular path lacks the telephony service or permission.
     * "Unknown" means no transport matched or an exception was caught.
     */
    public String getNetwork() {
        String network = "Unknown";
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "None";
            }

            // On O and above, transports are checked in a fixed order: Wi-Fi, cellular, Ethernet,
            // Bluetooth, then VPN, and the first match wins. For example, a VPN running over Wi-Fi
            // has both transports and reports "Wi-Fi".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities == null) {
                    return "None";
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    network = "Wi-Fi";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "None";
                    }
                    // getDataNetworkType needs the permission checked just above. The subtype name
                    // passed is empty, so any code not in the switch becomes "Unknown" instead of
                    // being matched by name.
                    int networkInt = tm.getDataNetworkType();
                    network = mobileNetworkType2Name(networkInt, "");
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    network = "Ethernet";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    network = "Bluetooth";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    network = "VPN";
                }
            } else {
                // Below O, the deprecated NetworkInfo API is used, and the active network must be
                // both available and connected. Otherwise the method returns "None".
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
                    return "None";
                }

                int netType = netInfo.getType();
                // The range from TYPE_MOBILE_MMS to TYPE_MOBILE_HIPRI covers the MMS, SUPL, DUN
                // and HIPRI mobile variants, so they are classified like plain mobile. The subtype
                // name is passed along so that unrecognised codes can still be matched by name.
                if (netType == ConnectivityManager.TYPE_MOBILE
                        || (ConnectivityManager.TYPE_MOBILE_MMS <= netType && netType <= ConnectivityManager.TYPE_MOBILE_HIPRI)) {
                    network = mobileNetworkType2Name(netInfo.getSubtype(), netInfo.getSubtypeName());
                } else if (netType == ConnectivityManager.TYPE_WIFI) {
                    network = "Wi-Fi";
                } else if (netType == ConnectivityManager.TYPE_ETHERNET) {
                    network = "Ethernet";
                } else if (netType == ConnectivityManager.TYPE_BLUETOOTH) {
                    network = "Bluetooth";
                } else if (netType == ConnectivityManager.TYPE_VPN) {
                    network = "VPN";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }

    /**
     * Maps a TelephonyManager network type code to a generation label, and counts IWLAN as 4G.
     * Codes outside the switch are matched on the subtype name instead: for example, an unlisted
     * code with the name "wcdma" gives "3G", and anything else gives "Unknown". subTypeName must
     * not be null, because the default branch calls equalsIgnoreCase on it.
     */
    private static String mobileNetworkType2Name(int networkType, String subTypeName) {
        String name;

        switch (networkType) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                name = "2G";
                break;
            // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                name = "3G";
                break;
            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                name = "4G";
                break;
            // 5G
            case TelephonyManager.NETWORK_TYPE_NR:
                name = "5G";
                break;
            default:
                if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                        || subTypeName.equalsIgnoreCase("WCDMA")
                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                    name = "3G";
                } else {
                    name = "Unknown";
                }
                break;
        }
        return name;
    }

    /**
     * Configures the cache under the app cache directory in "CacheWebViewCache". The size limit is
     * 1024*1024*1024 = 1,073,741,824 bytes, with 20-second connect and read timeouts. The listed
     * extensions are added to the cacheable set, and "static" is given as the assets directory.
     */
    private void initCacheWebView() {

        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        builder.setCachePath(new File(getCacheDir(), "CacheWebViewCache"))
                .setCacheSize(1024 * 1024 * 1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .setCacheExtensionConfig(new CacheExtensionConfig()
                        .addExtension("json").addExtension("mp3").addExtension("mp4").addExtension("ttf").addExtension("dbbin").addExtension("bin"))
                .setAssetsDir("static");

        Log.e("beetle", "MainApplication . 初始化 ");
        // The builder is handed to the process-wide interceptor instance. Only this call applies
        // the settings above, because up to this point they exist only on the builder.
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

}
