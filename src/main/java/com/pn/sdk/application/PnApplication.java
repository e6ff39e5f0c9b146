/*
 * Sets up SDK state when the process starts, either as the app's Application class or through the
 * static onCreate(Application) for a host with its own Application. The setup loads the bundled
 * config JSON, starts AppsFlyer attribution and registers activity lifecycle callbacks. Those
 * callbacks count started activities to tell foreground from background. While in the foreground a
 * two-minute repeating task sends repurchase checks to the tracked game activity and, when
 * anti-addiction is on, loads the anti-addiction page in an off-screen PnWebView. Created
 * activities are held as weak references so exitApp can finish them all, and checkAntiAddiction
 * and checkRestartAntiAddiction pause and resume the task through a shared counter.
 */
package com.pn.sdk.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bun.miitmdid.core.JLibrary;
import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnApplication extends Application {
    private static final String TAG = "PnSDK PnApplication";

    /**
     * Read from the "appflyer" config entry; when it is empty AppsFlyer is never initialised.
     */
    private static String AF_DEV_KEY;

    /**
     * After setup the "config" key holds the raw text of the bundled config JSON.
     */
    public static Map<String, String> tempCache = new HashMap<>();
    /**
     * Stays null if the bundled config fails to parse, since the JSONException is only printed.
     */
    public static JSONObject configJSONObject;
    public static Application mPnApplication;
    /**
     * Set on resume when the activity's local class name equals the stored "gameActivityName", and
     * cleared when that activity is destroyed.
     */
    public static Activity gameActivity = null;
    /**
     * Number of pauses from checkAntiAddiction still waiting for a matching
     * checkRestartAntiAddiction call.
     */
    public static int disableFcmDialogNum = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class,
     * so the runnable runs on that thread.
     */
    private static Handler handler = new Handler();

    // Interval of the periodic repurchase / anti-addiction check, in ms
    private static final int time = 2 * 60 * 1000;
    /**
     * The task re-posts itself at the end of each run, so it repeats every two minutes until
     * removeCallbacks is called. It is started by onActivityStarted and restartDelayed.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            PnLog.v(TAG, "执行定时任务");

            // Repurchase checks are skipped until a game activity has been resumed.
            if (gameActivity != null) {
                Api.onRePurchases(gameActivity);
            }

            if (PnUtils.isAntiaddiction()) {
                PnLog.d(TAG, "防沉迷检查");

                // The web view uses the application context and is never attached to a layout. The
                // page reaches JsApi through the "PnSDKNative" JavaScript name.
                PnWebView webView = new PnWebView(mPnApplication);
                webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
                webView.loadUrl("file:///android_asset/pnsdk/ui/pages/antiaddiction.html");
            }

            handler.postDelayed(this, time);
        }
    };

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. For example, A starts (1), B
     * starts (2), A stops (1), and the app still counts as foreground.
     */
    private static int startedCount = 0;
    private static boolean isForground = false;

    /**
     * Cancels only the pending run and leaves isForground unchanged, so the next
     * background-to-foreground transition posts the task again.
     */
    public static void pauseDelayed() {
        PnLog.v(TAG, "**--pauseDelayed--**");
        if (handler != null) {
            PnLog.d(TAG, "pauseDelayed removeCallbacks");
            handler.removeCallbacks(runnable);
        }
    }

    public static void restartDelayed() {
        PnLog.v(TAG, "**--restartDelayed--**");
        // Works only while in the foreground. It removes the pending run before posting, so at
        // most one run is queued and the next run comes a full interval later.
        if (isForground && handler != null) {
            PnLog.d(TAG, "restartDelayed postDelayed");
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, time);
        }
    }

    @Override
    public void onCreate() {

        // Assigned before anything else because initAppFlyer and the checking task use
        // mPnApplication.
        mPnApplication = this;

        super.onCreate();

        // Preferences must be initialised before the config is written to them below.
        PnSP.init();

        initAppFlyer();

        // The same config text is stored in three places: tempCache "config", and the preference
        // keys "config" and "localConfigJson".
        String configJson = PnUtils.getAssetsJson("pnsdk/config.json");
        PnLog.d(TAG, "configJson: " + configJson);
        tempCache.put("config", configJson);
        PnSP.put("config", configJson);
        PnSP.put("localConfigJson", configJson);
        try {
            configJSONObject = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(getLifecycleCallbacks());

        // NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch.
        // Startup continues without the library.
        try {
            JLibrary.InitEntry(this);
        } catch (NoClassDefFoundError e) {
            PnLog.e(TAG, "JLibrary 空指针 检查是否缺少 msa_mdid_1.0.13.aar");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initAppFlyer() {
        AF_DEV_KEY = PnConfigParameterUtil.getConfig("appflyer");
        PnLog.d(TAG, "AF_DEV_KEY: " + AF_DEV_KEY);
        if (TextUtils.isEmpty(AF_DEV_KEY)) {
            PnLog.e(TAG, "appflyer key is empty , initAppFlyer return! ");
            return;
        }

        // The listener only logs attribution and conversion results; it stores nothing.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    PnLog.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                PnLog.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    PnLog.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PnLog.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, mPnApplication.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(mPnApplication);

        // Debug logging is switched on only after tracking has started.
        if (PnUtils.isPrivateTrackLog()) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
    }

    private static ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivityCreated: " + activity.getLocalClassName());
                add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivityStarted: " + activity.getLocalClassName());
                // Only the first start after the background flips isForground and posts the task.
                // Later starts just add to the count.
                startedCount++;
                if (!isForground) {
                    isForground = true;
                    PnLog.i(TAG, "app into forground ");
                    if (handler != null) {
                        handler.postDelayed(runnable, time);
                    }
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivityResumed: " + activity.getLocalClassName());

                // An empty default means no activity matches until "gameActivityName" has been
                // saved.
                if (activity.getLocalClassName().equals(PnSP.get("gameActivityName", ""))) {
                    gameActivity = activity;
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivityPaused: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivityStopped: " + activity.getLocalClassName());
                startedCount--;
                // When the count drops to zero the app is treated as backgrounded, and the pending
                // task is removed so it never runs in the background.
                if (!isForgroundAppValue()) {
                    isForground = false;
                    PnLog.e(TAG, "app into background ");
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }

                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivitySaveInstanceState: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                PnLog.d(TAG, "Lifecycle: ");
                PnLog.v(TAG, "onActivityDestroyed: " + activity.getLocalClassName());

                // Acts only when PnMainActivity is destroyed while no other activity is started.
                if (TextUtils.equals(activity.getLocalClassName(), "com.pn.sdk.activitys.PnMainActivity")) {
                    if (!isForgroundAppValue()) {
                        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                        if (fm != null) {
                            // The cast takes the fragment in R.id.frameLayout to be a
                            // BaseFragment.
                            BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.frameLayout);
                            if (fragment != null && fragment.isHiddenClose()) {
                                // A "restricted" anti-addiction status with a hidden-close
                                // fragment finishes every tracked activity through exitApp.
                                if (PnUtils.getAAStatus().equals("restricted")) {
                                    PnLog.d(TAG, "onActivityDestroyed ，防沉迷状态，退出app！");
                                    exitApp();
                                } else {
                                    PnLog.d(TAG, "onActivityDestroyed ，不是防沉迷状态");
                                }
                            } else {
                                if (fragment != null) {
                                    PnLog.d(TAG, "onActivityDestroyed , baseFragment.isHiddenClose(): " + fragment.isHiddenClose());
                                } else {
                                    PnLog.d(TAG, "onActivityDestroyed , baseFragment is null!");
                                }
                            }
                        }
                    }
                }

                // Clearing the reference stops the timer from sending repurchase checks to a
                // destroyed activity.
                if (activity == gameActivity) {
                    gameActivity = null;
                }
                remove(activity);
            }
        };
    }


    private static boolean isForgroundAppValue() {
        return startedCount > 0;
    }

    private static ArrayList<WeakReference<Activity>> sActivity = new ArrayList<>();

    /**
     * Each creation adds a new entry, and null is ignored.
     */
    private static void add(Activity activity) {
        if (activity != null) {
            sActivity.add(new WeakReference<>(activity));
        }
    }


    /**
     * Matches by identity and removes only the first matching entry. The loop stops right after
     * removing, so the shortened list is never indexed past its end.
     */
    private static void remove(Activity activity) {
        int num = sActivity.size();

        for (int i = 0 ; i < num ; i++) {
            WeakReference<Activity> temp = sActivity.get(i);
            Activity currentActivity = temp.get();
            if (currentActivity == activity) {
                sActivity.remove(temp);
                break;
            }
        }
    }


    /**
     * Finishes each activity that is still alive, then clears the list. The destroy callbacks that
     * follow call remove on the emptied list and find nothing.
     */
    public static void exitApp() {
        int num = sActivity.size();
        for (int i = 0 ; i < num ; i++) {
            WeakReference<Activity> temp = sActivity.get(i);
            Activity currentActivity = temp.get();
            if (currentActivity != null) {
                PnLog.d(TAG, "exitApp finish(): " + currentActivity.getLocalClassName());
                currentActivity.finish();
            }
        }
        if (sActivity != null && sActivity.size() > 0) {
            sActivity.clear();
        }
    }

    /**
     * Does the same setup as the instance onCreate, but for a host Application passed in. The
     * callbacks are registered on that application.
     */
    public static void onCreate(Application application) {
        PnLog.d(TAG, "api onCreate");
        mPnApplication = application;

        PnSP.init();

        initAppFlyer();

        String configJson = PnUtils.getAssetsJson("pnsdk/config.json");
        PnLog.d(TAG, "configJson: " + configJson);
        tempCache.put("config", configJson);
        PnSP.put("config", configJson);
        PnSP.put("localConfigJson", configJson);
        try {
            configJSONObject = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPnApplication.registerActivityLifecycleCallbacks(getLifecycleCallbacks());

        try {
            JLibrary.InitEntry(mPnApplication);
        } catch (NoClassDefFoundError e) {
            PnLog.e(TAG, "JLibrary 空指针 检查是否缺少 msa_mdid_1.0.13.aar");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages already counted. A repeated message adds no pause until the counter returns to zero
     * and the list is cleared.
     */
    private static List<String> addictionList = new ArrayList<>();

    /**
     * Returns true and pauses the timer when msg contains "disable_fcm_dialog" and is not in
     * addictionList, which then holds it until the timer restarts. Each true result raises
     * disableFcmDialogNum by one, and each must later be matched by one checkRestartAntiAddiction
     * call.
     */
    public static boolean checkAntiAddiction(String msg) {
        PnLog.v(TAG, "**--checkAntiAddiction--**");
        if (!TextUtils.isEmpty(msg) && msg.contains("disable_fcm_dialog")) {
            PnLog.d(TAG, "checkAntiAddiction contains: disable_fcm_dialog");
            if (!addictionList.contains(msg)) {
                addictionList.add(msg);
                PnLog.d(TAG, "checkAntiAddiction , pauseDelayed!");
                disableFcmDialogNum++;
                PnLog.d(TAG, "checkAntiAddiction , pauseDelayed , disableFcmDialogNum: " + disableFcmDialogNum);
                pauseDelayed();
                return true;
            }
        }
        return false;
    }

    public static void checkRestartAntiAddiction() {
        PnLog.v(TAG, "**--checkRestartAntiAddiction--**");
        // Does nothing at zero, so extra calls never push the counter below zero.
        if (disableFcmDialogNum <= 0) {
            PnLog.v(TAG, "checkRestartAntiAddiction donot need checkRestart! disableFcmDialogNum: " + disableFcmDialogNum);
            return;
        }
        disableFcmDialogNum--;
        PnLog.d(TAG, "checkRestartAntiAddiction , closed addiction, disableFcmDialogNum: " + disableFcmDialogNum);
        // Example: two different messages set the counter to 2. The first call here leaves 1 and
        // the task stays paused. The second leaves 0, clears addictionList and restarts the task
        // if the app is in the foreground.
        if (disableFcmDialogNum <= 0) {
            addictionList.clear();
            PnLog.d(TAG, "checkRestartAntiAddiction , restartDelayed!");
            restartDelayed();
        }
    }



}
