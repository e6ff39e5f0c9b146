package com.pn.sdk.wrappWebview;

import android.os.Handler;
import android.os.Looper;

public class JsUtils {

    private static Handler mainHandler;

    /**
     * Runs the runnable on the main thread: at once when already there, otherwise posted.
     */
    public static void executeMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // Built lazily, once, under the class lock so concurrent background callers share one
        // handler on the main looper.
        synchronized (JsUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
