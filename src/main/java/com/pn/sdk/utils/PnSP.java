/*
 * Stores SDK settings in the private SharedPreferences file "pn_shared" through static put, get
 * and remove. Each method builds the preferences handle itself if init() was not called first, so
 * the calls work in any order once PnApplication.mPnApplication is set. put chooses the typed
 * setter from the value's runtime class, and get chooses the typed getter from the default's
 * class. Every write ends with commit(), so it is saved before the call returns.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

public class PnSP {
    private static final String TAG = "PnSDK PnSP";

    // 常用名称定义
    private final static String FILE_NAME = "pn_shared";

    /**
     * Key names callers pass to put, get and remove; the class does not itself restrict keys to
     * these.
     */
    public static final String KEY_TRANSLATES_CONTENT = "translateContent";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_JWT = "jwt";
    public static final String KEY_LANG_ID = "langid";
    public static final String KEY_LOCAL_CONFIG_JSON = "localConfigJson";
    public static final String KEY_SERVER_CONFIG = "config";
    public static final String KEY_APPID = "appid";
    public static final String KEY_CHNNEL = "channel";
    public static final String KEY_APPKEY = "appkey";
    public static final String KEY_HASH_KEY = "hashkey";
    public static final String KEY_UID = "UID";
    public static final String KEY_GAMEACTIVITY_NAME = "gameActivityName";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_SHOW_TERMS = "showTerms";
    public static final String KEY_OPEN_TIME = "opentime";
    public static final String KEY_OAID = "oaid";
    public static final String KEY_FIREBASE_TOKEN = "firebaseToken";
    public static final String KEY_TERMS_MD5 = "termsMd5";

    /**
     * Set once by init or by the first put, get or remove, then reused by all of them.
     */
    private static SharedPreferences sharedPreferences;

    public static void init() {
        if (sharedPreferences == null) {
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 存值
     */
    public static void put(String key, Object value) {

        if (sharedPreferences == null) {
            PnLog.e("put PnSP not initial ! 重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value deletes the key instead of storing anything, so a later get returns the
        // default.
        if (value == null) {
            PnLog.d(TAG, "put , value is null , save （null字符串）");
            editor.remove(key);
            editor.commit();
            return;
        }

        // 处理JSONObject类型
        if (value != null && value instanceof JSONObject) {
            PnLog.d(TAG, "JSONObject.toString: " + value.toString());
            editor.putString(key, value.toString());
            editor.commit();
            return;
        }

        // Dispatch compares simple class names, e.g. Integer 5 goes to putInt, while a Double 1.5
        // falls to the else branch and is saved as the string "1.5".
        String type = value.getClass().getSimpleName();
        if ("String".equals(type)) {
            editor.putString(key, String.valueOf(value));
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        } else {
            try {
                PnLog.d(TAG, "未知类型，转换成字符串存储。");
                editor.putString(key, value.toString());
            } catch (Exception e) {
                PnLog.e(TAG, "未知类型，存储失败！");
                e.printStackTrace();
            }
        }
        // commit() writes synchronously, so the value is saved when put returns.
        editor.commit();
    }

    /**
     * 取值，如果没有，使用 defaultObject
     */
    public static Object get(String key, Object defaultObject) {

        if (sharedPreferences == null) {
            PnLog.e("get PnSP not initial ! 重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        // A null default is treated as "", so the key is read as a String.
        if (defaultObject == null) {
            PnLog.d(TAG, "get() , defaultValue is null");
            defaultObject = "";
        }
        // The default's class decides the getter, e.g. get(KEY_UID, 0) uses getInt.
        // SharedPreferences throws ClassCastException if the stored value has a different type,
        // such as a String saved under that key.
        String defaultValueType = defaultObject.getClass().getSimpleName();
        PnLog.d(TAG, "get() , key:" + key + " type:" + defaultValueType + " defaultValue:" + defaultObject.toString());

        if ("String".equals(defaultValueType)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(defaultValueType)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(defaultValueType)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(defaultValueType)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(defaultValueType)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        // Defaults of any other type (Double, JSONObject, ...) return null without reading the
        // file.
        return null;
    }

    /**
     * 清除key相应的数据
     */
    public static void remove(String key) {

        if (sharedPreferences == null) {
            PnLog.e("remove PnSP not initial ! 重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        // Also committed synchronously; removing a missing key does nothing.
        sharedPreferences.edit().remove(key).commit();
    }

}
