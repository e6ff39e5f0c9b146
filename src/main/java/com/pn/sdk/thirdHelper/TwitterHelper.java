package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Shares to Twitter through Android's share intent: the Twitter app when installed, otherwise
 * Twitter's web share page (text and link only).
 */
public class TwitterHelper {

    private static final String TAG = "PnSDK TwitterHelper";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TWEET_WEB_URL = "https://twitter.com/intent/tweet";

    public static void feedWithImage(Activity activity, String text, URL url, Bitmap bitmap) {
        // A null text or url becomes "", so the rest never deals with null.
        String link = url == null ? "" : url.toString();
        String shareText = text == null ? "" : text;
        PnLog.d(TAG, "feedWithImage text: " + shareText + " url: " + link + " bitmap: " + (bitmap != null));

        if (PnUtils.isInstalled(activity, TWITTER_PACKAGE)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Setting the package sends the share straight to the Twitter app, with no chooser.
            intent.setPackage(TWITTER_PACKAGE);
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? shareText : shareText + " " + link);
            // If the image cannot be written, a text-only share is sent instead.
            Uri imageUri = bitmap == null ? null : saveImage(activity, bitmap);
            if (imageUri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the Twitter app read the FileProvider uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            activity.startActivity(intent);
            return;
        }

        // No app: the web share page takes text and link, not an image.
        PnLog.d(TAG, "twitter no installed, open web share page");
        // appendQueryParameter encodes the text, so "a b" is sent as "a%20b".
        Uri.Builder builder = Uri.parse(TWEET_WEB_URL).buildUpon().appendQueryParameter("text", shareText);
        if (!TextUtils.isEmpty(link)) {
            builder.appendQueryParameter("url", link);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /**
     * Writes the bitmap as a JPEG in the external cache directory (as FacebookHelper.instagramFeed
     * does) and returns its FileProvider uri, or null when it cannot be written.
     */
    private static Uri saveImage(Activity activity, Bitmap bitmap) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            PnLog.e(TAG, "saveImage external cache dir is null, share text only");
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds; the files are not removed here.
        File file = new File(dir, System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        PnLog.d(TAG, "saveImage file: " + file);
        // The authority must match a provider declared in the manifest that covers this directory;
        // otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity, PnUtils.getFileproviderAuthorities(), file);
    }
}
