package com.pn.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read by init for screens built in code.
 */
public class PnLayout {

    private static final String TAG = "PnSDK PnLayout";

    /**
     * Both are 0 until init runs, and are read only once, so rotation does not update them.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        PnLog.d(TAG, "init screen: " + screenWidth + "x" + screenHeight);
    }
}
