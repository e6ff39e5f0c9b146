/*
 * Holds key names for temporary values kept in PnApplication.tempCache, and removes entries from
 * that cache by key, logging each removal.
 */
package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

/**
 * 临时的数据暂存
 */
public class PnTemp {

    private static final String TAG = "PnSDK  PnTemp";

    /**
     * 私路接入标识
     */
    public static final String KEY_PRIVATE_SIGNED = "privateSigned";
    public static final String KEY_TEMP_PRIVATE_ANTI_STATUS = "privateAntiAStatus" ;

    /**
     * 移除临时数据
     */
    public static void remove(String key){
        PnLog.d(TAG, "移除临时数据： " + key);
        PnApplication.tempCache.remove(key);
    }

}
