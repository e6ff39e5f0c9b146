/*
 * UI helpers: a time-based guard against repeated taps, lookup of string resources in a chosen
 * language, and toasts posted to the main thread. isDoubleClick shares the static lastClickTime,
 * which initLastClickTime resets to 0. The language lookups delegate to
 * LocaleConfigurationWrapper.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pn.sdk.application.PnApplication;

public class PnHelper {

    private static final String TAG = "SDK XDHelper";
    private static long lastClickTime;
    private static final int SPACE_TIME = 500;// 500ms

    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    /**
     * Returns true when this call comes no more than 500 ms after the previous call: calls at
     * t=1000 and t=1400 give true, while t=1000 and t=1501 give false. The time is stored on every
     * call, so steady taps 400 ms apart all count as double clicks. synchronized makes the read
     * and update of lastClickTime atomic across threads.
     */
    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean doubleClick;
        if (currentTime - lastClickTime > SPACE_TIME) {
            doubleClick = false;
        } else {
            doubleClick = true;
        }
        lastClickTime = currentTime;
        return doubleClick;
    }

    /**
     * 通过语言获取字符串
     * @param activity .
     * @param name .
     * @param language .
     * @return .
     */
    public static String getStringByLanguage(Activity activity, String name, String language) {
        // Takes the identifier from the app's default resources and the text from the
        // locale-wrapped copy. A name with no string resource gives identifier 0, and getString
        // then throws Resources.NotFoundException.
        return LocaleConfigurationWrapper.getLocaleResource(activity, LocaleConfigurationWrapper.getLocale(language)).getString(getIdentifier(activity, name, "string"));
    }

    /**
     * 通过语言获取字符串
     *
     * @param context .
     * @param name .
     * @param language .
     * @return .
     */
    public static String getStringByLanguage(Context context, String name, String language) {
        return LocaleConfigurationWrapper.getLocaleResource(context, LocaleConfigurationWrapper.getLocale(language)).getString(getIdentifier(context, name, "string"));
    }
    public static int getIdentifier(String name,String type) {
        // Goes through the application singleton, so PnApplication.mPnApplication must already be
        // set.
        return PnApplication.mPnApplication.getResources().getIdentifier(name, type, PnApplication.mPnApplication.getPackageName());
    }

    public static int getIdentifier(Context context, String name,String type) {
        return context.getApplicationContext().getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static void showToast(final String msg, final int duration) {
        PnLog.d(TAG, "showToast msg: " + msg);

        // getMainExecutor exists only from API 28 (P), so older versions post through a Handler on
        // the main Looper. Either way, showMessage runs on the main thread whichever thread
        // called.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(msg, duration);
                }
            });

        } else {
            PnApplication.mPnApplication.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(msg, duration);
                }
            });
        }
    }

    public static void showToast(final String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }



}
