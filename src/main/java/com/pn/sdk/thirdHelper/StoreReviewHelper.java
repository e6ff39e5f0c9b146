/*
 * Builds a view intent for the app's store page and falls back to the web page when nothing
 * resolves the market scheme, then starts whichever intent remains.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pn.sdk.utils.PnLog;

/**
 * Opens this app's page in the store app, or in the browser when no store app handles it.
 */
public class StoreReviewHelper {

    private static final String TAG = "PnSDK StoreReviewHelper";

    public static void openStoreReview(Activity activity) {
        // With a null activity, the call logs and does nothing.
        if (activity == null) {
            PnLog.e(TAG, "openStoreReview activity is null, return!");
            return;
        }
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed app handles the market uri; for package
        // com.example.game the fallback opens the web details page with id=com.example.game.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            PnLog.d(TAG, "no store app, open store page in browser");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        PnLog.d(TAG, "openStoreReview: " + intent.getData());
        activity.startActivity(intent);
    }
}
