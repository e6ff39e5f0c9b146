/*
 * Wraps android.util.Log in two forms. The single-argument methods are gated by isDebuggable(),
 * which returns false as written. When that check passes, they read the caller's file, method and
 * line from a fresh stack trace into shared static fields, then format the message with createLog,
 * so the capture must come right before the formatting. The two-argument methods pass the caller's
 * tag straight to Log. Every public logging method drops null or empty messages; c picks its level
 * from the device model, and i_permission prints only while isOutLog is set.
 */
package com.pn.sdk.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * log的封装
 */
public class PnLog {

    public static final String LOG_TAG = "PnSDK ";
    public static final String LOG_PERMISSIONS_TAG = "pnsdk.log";

    /**
     * Caller location shared by all single-argument methods: getMethodNames writes these fields
     * and createLog reads them right after, so each log line uses the most recent capture.
     */
    static String className;
    static String methodName;
    static int lineNumber;
    /**
     * Public switch read only by i_permission; other methods ignore it.
     */
    public static boolean isOutLog = false;

    private PnLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isDebuggable() {
        return false;
    }

    /**
     * Builds "method(File:line) -->> message" from the captured fields, e.g. onCreate,
     * MainActivity.java, 42 and "hi" give "onCreate(MainActivity.java:42) -->> hi".
     */
    private static String createLog(String log) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").append(lineNumber).append(")");
        buffer.append(" -->> " + log);

        return buffer.toString();
    }

    /**
     * Index 0 is the logging method that created the Throwable, so index 1 is the code that called
     * it; calling this through another helper would shift the frame and record the wrong caller.
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static void v(String message) {
        if (!isDebuggable())
            return;

        // Throwable instance must be created before any methods
        if (!TextUtils.isEmpty(message)) {
            getMethodNames(new Throwable().getStackTrace());
            // The tag is LOG_TAG plus the caller's file name, e.g. "PnSDK MainActivity.java".
            Log.v(LOG_TAG + className, createLog(message));
        }
    }

    public static void d(String message) {
        if (!isDebuggable())
            return;

        if (!TextUtils.isEmpty(message)) {
            getMethodNames(new Throwable().getStackTrace());
            Log.d(LOG_TAG + className, createLog(message));
        }
    }

    public static void i(String message) {
        if (!isDebuggable())
            return;

        if (!TextUtils.isEmpty(message)) {
            getMethodNames(new Throwable().getStackTrace());
            Log.i(LOG_TAG + className, createLog(message));
        }
    }

    public static void w(String message) {
        if (!isDebuggable())
            return;

        if (!TextUtils.isEmpty(message)) {
            getMethodNames(new Throwable().getStackTrace());
            Log.w(LOG_TAG + className, createLog(message));
        }
    }

    public static void e(String message) {
        if (!isDebuggable())
            return;

        if (!TextUtils.isEmpty(message)) {
            getMethodNames(new Throwable().getStackTrace());
            Log.e(LOG_TAG + className, createLog(message));
        }
    }

    public static void wtf(String message) {
        if (!isDebuggable())
            return;

        if (!TextUtils.isEmpty(message)) {
            getMethodNames(new Throwable().getStackTrace());
            Log.wtf(LOG_TAG + className, createLog(message));
        }
    }

    /**
     * Unlike the single-argument methods, these ignore isDebuggable() and log whenever the message
     * is non-empty, using the tag exactly as given.
     */
    public static void v(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.v(tag, message);
        }

    }

    public static void d(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.d(tag, message);
        }

    }

    public static void i(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.i(tag, message);
        }

    }

    public static void w(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.w(tag, message);
        }

    }

    public static void e(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }

    }

    public static void wtf(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.wtf(tag, message);
        }

    }

    /**
     * Nexus 5 上采用e的等级输出，其他设备采用d的等级输出
     */
    public static void c(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Build.MODEL must match "Nexus 5" exactly, case included; any other model, even a similar
        // name, logs at debug level.
        if (Build.MODEL.equals("Nexus 5")) {
            Log.e(tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    /**
     * isOutLog 开启时采用i的等级输出
     */
    public static void i_permission(String tag, String message) {
        // The empty check sits inside the flag test, so nothing is examined while isOutLog is
        // false.
        if (isOutLog) {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Log.i(tag, message);
        }
    }

}
