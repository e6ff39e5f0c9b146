/*
 * Reads .properties files from the app's assets through the application context and serves their
 * values as strings. One constructor loads a single file, and a failed read leaves the table null.
 * The varargs one merges several files and skips any that fail to open or parse. getProperty
 * returns "" for an empty key, a missing table or a missing key, and the two-argument form swaps
 * that empty result for a default.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {

    private final String TAG = "PnSDK PropertiesLoader";

    /**
     * Null only when the single-file load failed; the multi-file load always returns a table,
     * possibly empty.
     */
    private final Properties properties;

    /**
     * 加载单个静态 property 文件 （资源文件）
     *
     * @param propertyFileName resource 路径
     */
    public PropertiesLoader(String propertyFileName) {
        // Java picks this overload over the varargs one when exactly one String is passed, e.g.
        // new PropertiesLoader("sdk.properties").
        PnLog.i(TAG, "loadProperties only one");
        properties = loadProperties(propertyFileName);
    }

    /**
     * 加载多个 property 文件 （资源文件）
     */
    public PropertiesLoader(String... propertyFileNames) {
        PnLog.i(TAG, "loadProperties");
        properties = loadProperties(propertyFileNames);
    }

    /*
     * 获取配置文件中的值，配置文件中缺少时返回空字符串
     */
    public String getProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            PnLog.w(TAG, "必须传入key值");
            return "";
        }

        if (properties == null) {
            PnLog.w(TAG, "sdk配置文件获取失败！");
            return "";
        }

        // containsKey tells a missing key apart from one present with an empty value; both still
        // return an empty string here.
        if (properties.containsKey(key)) {
            return properties.getProperty(key);
        }

        PnLog.e(TAG, "sdk配置文件中缺少：" + key + "配置");
        return "";
    }

    /**
     * 获取配置的值，没有时使用默认值
     */
    public String getProperty(String key, String defaultValue) {
        String result = getProperty(key);
        // A key present with an empty value also gets the default, e.g. "channel=" returns
        // defaultValue.
        if (TextUtils.isEmpty(result)) {
            PnLog.d(TAG, "get " + key + " isEmpty , return defaultValue");
            return defaultValue;
        }
        return result;
    }

    /**
     * 单个配置文件读取赋值
     */
    private Properties loadProperties(String propertyFileName) {
        PnLog.i(TAG, "loadProperties only file");

        Properties props = new Properties();
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream inputStream = PnApplication.mPnApplication.getAssets().open(propertyFileName)) {
            props.load(inputStream);
            return props;
        } catch (IOException e) {
            PnLog.d(e.toString());
            e.printStackTrace();
            // Returning null makes every later getProperty return "".
            return null;
        }
    }

    /**
     * 多个配置文件读取赋值
     */
    private Properties loadProperties(String... propertyFileNames) {
        PnLog.i(TAG, "loadProperties files");

        Properties props = new Properties();
        // Files load in argument order into one table, so a key in a later file overwrites the
        // same key from an earlier one.
        for (String propertyFileName : propertyFileNames) {
            PnLog.d(TAG, "资源配置名称: " + propertyFileName);
            InputStream inputStream = null;
            try {
                inputStream = PnApplication.mPnApplication.getAssets().open(propertyFileName);
                props.load(inputStream);
            } catch (IOException e) {
                PnLog.e(e.toString());
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    PnLog.e(e.toString());
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

}
