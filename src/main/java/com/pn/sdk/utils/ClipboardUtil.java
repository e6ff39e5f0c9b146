/*
 * Reads and writes plain-text clipboard content for the SDK. On Android Q and later, when an
 * activity is given, the work is posted to the activity's decor view and run later on the UI
 * thread, and reads come back through ClipboardCallback. Otherwise the clipboard is reached
 * through the application object and a read returns at once. Both paths read only the first item's
 * text and yield an empty string for no clip, no items or no text.
 */
package com.pn.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pn.sdk.application.PnApplication;

public class ClipboardUtil {
    private static final String TAG = "PnSDK ClipboardUtil";

    /**
     * 获取剪贴板
     */
    public static void  getClipboardText(Activity activity, ClipboardCallback cb) {
        // A null activity falls back to the older path even on Q and later, and cb is then invoked
        // before this method returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.d(TAG, "getClipboardText  >=Build.VERSION_CODES.Q");
            // Given cb, this reads; the result arrives later through cb, not synchronously.
            readOrWriteClipForAndroidQ(activity, cb, "");
        } else {
            PnLog.d(TAG, "getClipboardText  <Build.VERSION_CODES.Q");
            cb.invoke(readOrWriteClip(""));
        }
    }

    /**
     * 写剪贴板
     */
    public static void setClipboardText(Activity activity, String storeText) {
        // On the older path an empty storeText is taken as a read, so nothing is written and the
        // read result is dropped; the Q path writes it as an empty clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.d(TAG, "setClipboardText  >=Build.VERSION_CODES.Q");
            readOrWriteClipForAndroidQ(activity, null, storeText);
        } else {
            PnLog.d(TAG, "setClipboardText  <Build.VERSION_CODES.Q");
            readOrWriteClip(storeText);
        }

    }

    /**
     * Android Q 版本中剪切板的获取
     * @param activity 必须activity，需要等到activity窗口获取焦点
     * @param cb Q版本获取结果的回调，接口自定义
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static void readOrWriteClipForAndroidQ(@NonNull  Activity activity, ClipboardCallback cb, String storeText){
        // Runs on the UI thread when the decor view processes its queue; a missing clipboard
        // service still answers a read with an empty string, so a reader gets a reply.
        final Runnable runnable=new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if(cmb == null) {
                    if (cb != null){
                        cb.invoke("");
                    }
                    return;
                }
                // Reading and writing share one method: a callback selects reading, and without one
                // storeText is written as a plain-text clip.
                if (cb != null) {
                    if (cmb.hasPrimaryClip()) {
                        ClipData primaryClip = cmb.getPrimaryClip();
                        // Only item 0 is read; an empty clip, or an item without text such as an
                        // intent or URI item, gives "".
                        if (primaryClip == null || primaryClip.getItemCount() < 1) {
                            cb.invoke("");
                            return;
                        }
                        ClipData.Item item = primaryClip.getItemAt(0);
                        if (item == null) {
                            cb.invoke("");
                            return;
                        }
                        CharSequence text = item.getText();
                        if (TextUtils.isEmpty(text)) {
                            cb.invoke("");
                        } else {
                            cb.invoke(text.toString());
                        }
                        return;
                    } else {
                        cb.invoke("");
                        return;
                    }
                } else {
                    ClipData clipData = ClipData.newPlainText("pnsdk data", storeText);
                    cmb.setPrimaryClip(clipData);
                    return;
                }
            }
        };
        //activity销毁时移除尚未执行的任务
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Removing the posted runnable when this activity is destroyed keeps it from
                // reaching the clipboard through a dead activity if it has not yet run; each call
                // registers one more such callback on the activity.
                activity.getWindow().getDecorView().removeCallbacks(runnable);
            }
        });
        // Posting defers the clipboard access to a later turn of the UI thread, or until the view
        // is attached, instead of running it inside the caller's frame.
        activity.getWindow().getDecorView().post(runnable);
    }


    /**
     * 老版本中剪切板的获取
     */
    private static String readOrWriteClip(String storeText){
        // Uses the application instance held in PnApplication.mPnApplication, so no activity is
        // needed; a missing service gives "" for both reading and writing.
        ClipboardManager clipboard = (ClipboardManager) PnApplication.mPnApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null) return "";
        if (TextUtils.isEmpty(storeText)) {
            if (!clipboard.hasPrimaryClip())return "";

            ClipData clip = clipboard.getPrimaryClip();
            if(clip == null || clip.getItemCount() < 1) return "";

            ClipData.Item item = clip.getItemAt(0);
            if(item == null) return "";

            CharSequence text = item.getText();
            if (TextUtils.isEmpty(text)) return "";
            return text.toString();
        } else {
            ClipData clipData = ClipData.newPlainText("pnsdk data", storeText);
            clipboard.setPrimaryClip(clipData);
            return "";
        }
    }

    /**
     * Receives the read text, or "" when nothing could be read; on the Q path it is called on the
     * UI thread.
     */
    public interface ClipboardCallback {
         void invoke(String text);
    }

}
