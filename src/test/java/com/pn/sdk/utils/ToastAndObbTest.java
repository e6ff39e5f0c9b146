/*
 * Two checks. First, a translated toast must load the toast page and, once that page has loaded,
 * call PnSDKEntry with the key and the data as separate arguments. Second, verifyObbFileSize must
 * answer through its callback with a result chosen by whether the expansion file exists and how
 * its length compares with the expected size. The verify helper turns each callback into one "ok
 * msg" string.
 */
package com.pn.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ToastAndObbTest {

    /** A translated toast with data reaches the toast page as two arguments: PnSDKEntry(key, data). */
    @Test
    public void translatedToastWithDataPassesKeyAndDataApart() throws Exception {
        Field field = PnMessage.class.getDeclaredField("mPnWebView");
        field.setAccessible(true);
        // Clearing PnMessage's static web view makes showMessageTranslate create a new one, which
        // the test then reads back from the same field.
        field.set(null, null);

        PnMessage.showMessageTranslate("ERROR_INFO", "3");
        WebView webView = (WebView) field.get(null);
        String page = "file:///android_asset/pnsdk/ui/pages/toast.html";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // The call into the page is posted from onPageFinished, so it appears only once the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:PnSDKEntry('ERROR_INFO','3')", shadowOf(webView).getLastLoadedUrl());
    }

    /** OBB check: no file, equal size, within 1 MB either way (success), over 1 MB, no size. */
    @Test
    public void obbSizeIsVerifiedWithOneMegabyteTolerance() throws Exception {
        // The host has no external storage until one is added; the OBB folder lives on it.
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File obb = new File(activity.getObbDir(),
                "main." + PnUtils.getVersionCode() + "." + activity.getPackageName() + ".obb");
        // The file is deleted first, so a file left by an earlier run cannot affect the
        // missing-file case.
        obb.delete();
        long size = 5_000_000L;
        assertEquals("false Error Code:90002", verify(activity, size));

        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // setLength gives the file exactly 5,000,000 bytes without writing any data.
            file.setLength(size);
        }
        assertEquals("true Success, Consistent file size！", verify(activity, size));
        // Being 1000 bytes over or under is within the 1 MB tolerance, and each direction has its
        // own success message.
        assertEquals("true Success 90004", verify(activity, size + 1000));
        assertEquals("true Success 90005", verify(activity, size - 1000));
        // 2 MiB over is past the tolerance; only the first 22 characters are compared, because the
        // message continues after the code.
        assertEquals("false Error Code:90006", verify(activity, size + 2 * 1024 * 1024).substring(0, 22));
        // An expected size of 0 gives its own error even though the file exists.
        assertEquals("false Error Code:90001", verify(activity, 0));
    }

    private static String verify(Activity activity, long size) {
        StringBuilder answer = new StringBuilder();
        // The builder is read right after the call, which relies on the callback running before
        // verifyObbFileSize returns.
        PnUtils.verifyObbFileSize(activity, size, (ok, msg) -> answer.append(ok).append(' ').append(msg));
        return answer.toString();
    }
}
