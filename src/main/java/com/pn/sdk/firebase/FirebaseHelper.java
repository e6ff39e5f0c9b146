package com.pn.sdk.firebase;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

/**
 * Push notification settings of this app.
 */
public class FirebaseHelper {

    private static final String TAG = "PnSDK FirebaseHelper";

    /**
     * Opens the system notification settings of this app (from the application context, so in a
     * new task).
     */
    public static void goNotifactionSetting() {
        // PnApplication.mPnApplication must already be set before either method here is called.
        String packageName = PnApplication.mPnApplication.getPackageName();
        PnLog.d(TAG, "goNotifactionSetting: " + packageName);
        // This action and EXTRA_APP_PACKAGE are defined from API 26.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PnApplication.mPnApplication.startActivity(intent);
    }

    public static boolean areNotificationsEnabled() {
        // The app-wide switch only; channels turned off one by one are not reflected.
        return NotificationManagerCompat.from(PnApplication.mPnApplication).areNotificationsEnabled();
    }
}
