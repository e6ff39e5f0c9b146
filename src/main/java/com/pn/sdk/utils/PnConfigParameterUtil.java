/*
 * Reads settings from the SDK's bundled config JSON through getConfig, with the key names kept as
 * constants. The parsed object is stored in PnApplication.configJSONObject and built on first use.
 * Its raw text is also cached in PnSP, so once that cache holds text, later loads read the cached
 * copy instead of the asset.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PnConfigParameterUtil {
    private static final String TAG = "PnSDK PnConfigParameterUtil";
    //渠道
    public static final String CONFIG_KEY_CHANNEL = "channel";//渠道
    public static final String CONFIG_KEY_CHANNEL_VALUE_INTERNATIONAL = "international";//国际版
    //app相关
    public static final String CONFIG_KEY_APPID = "appid";//Android游戏的APPID

    //默认的语言
    public static final String CONFIG_KEY_LANGUAGE = "default_language";

    //TapDB的域名
    public static final String CONFIG_KEY_TAPDB_DOMAIN = "tapdb_host";
    //TapDB的APPID
    public static final String CONFIG_KEY_TAPDB_APPID = "tapdb";

    //facebook的APPID
    public static final String CONFIG_KEY_FACEBOOK_APPID = "facebook_appid";

    //微信的APPID
    public static final String CONFIG_KEY_WECHAT_APPID = "wx_appid";
    /**
     * Uses the same key string as CONFIG_KEY_WECHAT_APPID, so both constants read the same entry.
     */
    public static final String CONFIG_KEY_WX_APPID = "wx_appid";
    public static final String CONFIG_KEY_WX_UNIVERSAL_LINK = "wx_universal_link";//微信Universal Link

    //twitter的Key
    public static final String CONFIG_KEY_TWITTER_KEY = "twitter_key";
    //twitter的密钥
    public static final String CONFIG_KEY_TWITTER_SECRET = "twitter_secret";

    //google
    public static final String CONFIG_KEY_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";

    public static final String CONFIG_KEY_KOCHAVA_GUID = "kochava_android";


    //字节跳动的APPID
    public static final String CONFIG_KEY_TOUTIAO_APPID = "toutiao_appid";

    //appflyer
    public static final String CONFIG_KEY_AF_DEV = "appflyer";

    //tap login 的client id
    public static final String CONFIG_KEY_TAP_CLIENTID = "tap_clientid";

    //tap login 的认证
    public static final String CONFIG_KEY_ATAUTH = "atauth";

    /**
     * 获取config.json文件中的元素
     *
     * @param key
     * @return
     */
    public static String getConfig(String key) {
        return getConfig(key ,"");
    }

    /**
     * 获取config.json文件中的元素
     *
     * @param key
     * @return
     */
    public static String getConfig(String key, String defaultValue) {
        // Tries the text cached in PnSP first, then falls back to the asset file and caches it.
        // Once the cache holds text, a changed asset is not read again until that cache entry is
        // cleared.
        if (PnApplication.configJSONObject == null) {
            String result = (String) PnSP.get("localConfigJson", "");//缓存起来
            if (TextUtils.isEmpty(result)) {
                result = PnUtils.getAssetsJson("pnsdk/config.json");
                PnSP.put("localConfigJson", result);
            }
            try {
                PnApplication.configJSONObject = new JSONObject(result);
            } catch (JSONException e) {
                PnLog.d(TAG, "获取pnsdk/config.json中的内容失败");
                e.printStackTrace();
                // Parsing failed, for example because the text was empty or not JSON. The field
                // stays null, so the next call repeats the whole load.
                return defaultValue;
            }
        }

        // A missing key and a value that getString cannot read both fall through to defaultValue.
        if (PnApplication.configJSONObject.has(key)) {
            try {
                return PnApplication.configJSONObject.getString(key);
            } catch (JSONException e) {
                PnLog.d(TAG, "获取" + key + "的值失败");
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}
