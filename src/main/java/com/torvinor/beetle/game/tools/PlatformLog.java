/*
 * Static wrappers over android.util.Log. The one-letter methods log only while debugLog is set;
 * the doubled-letter ones (dd, ee, ii) log regardless. Two-argument forms take their own tag, and
 * the rest use TAG. The exception overloads call printStackTrace, so traces go to standard error
 * rather than through Log with the tag.
 */
package com.torvinor.beetle.game.tools;

import android.util.Log;

public class PlatformLog {
    public final static String TAG = "PlatformGame";
    /**
     * Starts true and nothing in this class assigns it, so the one-letter methods behave like
     * their doubled-letter twins.
     */
    private static boolean debugLog = true;

    // Does not change the flag; debug logging stays on.
    public static void setDebugLog(boolean debugLog) {
    }

    public static void d(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (debugLog) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (debugLog) {
            Log.i(TAG, message);
        }
    }

    public static void e(Exception e) {
        if (debugLog) {
            e.printStackTrace();
        }
    }

    public static void e(Throwable e) {
        if (debugLog) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String message) {
        if (debugLog) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (debugLog) {
            Log.e(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (debugLog) {
            Log.i(tag, message);
        }
    }

    public static void dd(String message) {
        Log.d(TAG, message);
    }

    public static void ee(String message) {
        Log.e(TAG, message);
    }

    public static void ii(String message) {
        Log.i(TAG, message);
    }

    public static void ee(Exception e) {
        e.printStackTrace();
    }

    public static void ee(Throwable e) {
        e.printStackTrace();
    }

    public static void dd(String tag, String message) {
        Log.d(tag, message);
    }

    public static void ee(String tag, String message) {
        Log.e(tag, message);
    }

    public static void ii(String tag, String message) {
        Log.i(tag, message);
    }
}
