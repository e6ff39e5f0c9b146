package com.pn.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;

import androidx.core.content.FileProvider;

import com.facebook.*;
import com.facebook.internal.NativeProtocol;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

/** Sharing to Facebook and Instagram, with and without their apps. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String INSTAGRAM = "com.instagram.android";
    private final Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    /**
     * Every answer the share listeners get, in order; a finished share adds null, as the first
     * entry checked below shows.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.startLibraries();
        // No toast page yet, so the first toastScript of a test reads the page that test's share
        // built.
        TestHost.setStatic(PnMessage.class, "mPnWebView", null);
        // Zero counts as no earlier click, so a test's first share is not dropped as a repeat of
        // one from an earlier test.
        TestHost.setStatic(PnSDK.class, "lastClick", 0L);
        // FileProvider keeps each authority's folders for the process; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The host's part: storage mounted, and INTERNET (a normal permission) granted at install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * A bare PackageInfo under the name is enough for the SDK to find the app; tests that skip
     * this take the install-it path.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The script the toast page runs once it has loaded (the host's part: the load finishes). */
    private static String toastScript() throws Exception {
        Field f = PnMessage.class.getDeclaredField("mPnWebView");
        f.setAccessible(true);
        PnWebView page = (PnWebView) f.get(null);
        // Cleared so the next share has to build its own page; if a share shows none, page is null
        // and the test fails on the next line.
        f.set(null, null);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("file:///android_asset/pnsdk/ui/pages/toast.html", shadow.getLastLoadedUrl());
        // The page gets its script only after onPageFinished, and that script is then the last
        // loaded url.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        return shadow.getLastLoadedUrl();
    }

    /** Facebook's screen answers as it would, and the game forwards the result to the SDK. */
    private void finishFacebookScreen(int resultCode, Bundle results, FacebookException error) {
        // Each call takes one started activity, so every Facebook share must be followed by
        // exactly one call.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The result intent is built the way Facebook's protocol builds it, and it reaches the SDK
        // through onActivityResult as the game's activity would pass it.
        PnSDK.onActivityResult(started.requestCode, resultCode,
                NativeProtocol.createProtocolResultIntent(started.intent, results, error));
    }

    @Test
    public void facebookShareWithTheAppOpensTheShareDialogAndTellsItsAnswer() {
        install("com.facebook.katana");

        PnSDK.facebookFeedWithMessage(activity, "Come play", "https://example.com/beetle", heard::add);
        finishFacebookScreen(Activity.RESULT_OK, new Bundle(), null);
        PnSDK.facebookFeedWithMessage(activity, "Come play", "https://example.com/beetle", heard::add);
        finishFacebookScreen(Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException());
        // A photo needs the native app's dialog: Facebook's screen passes back that it cannot show it.
        PnSDK.facebookFeedWithImage(activity, image, heard::add);
        finishFacebookScreen(Activity.RESULT_CANCELED, null, new FacebookException("cannot show"));

        // A success answers null, a cancel answers "cancel", and a FacebookException answers
        // "error".
        assertEquals(Arrays.asList(null, "cancel", "error"), heard);
    }

    /** A photo share that fails before Facebook's screen opens (here the SDK not initialized) still answers. */
    @Test
    public void photoShareThatCannotStartTellsItsListener() throws Exception {
        install("com.facebook.katana");
        // Facebook's share dialog class was loaded while the SDK was initialized, as in the game.
        new com.facebook.share.widget.ShareDialog(activity);
        Field f = FacebookSdk.class.getDeclaredField("sdkInitialized");
        f.setAccessible(true);
        AtomicBoolean initialized = (AtomicBoolean) f.get(null);
        // Cleared only around the share and restored in finally, because the flag is static and
        // later tests need Facebook initialized.
        initialized.set(false);
        try {
            PnSDK.facebookFeedWithImage(activity, image, heard::add);
        } finally {
            initialized.set(true);
        }
        // Exactly one answer, even though no Facebook screen opened.
        assertEquals(Collections.singletonList("error"), heard);
    }

    @Test
    public void shareWithoutTheAppTellsToInstallIt() throws Exception {
        PnSDK.facebookFeedWithMessage(activity, "Come play", "https://example.com/beetle", heard::add);
        assertEquals("javascript:PnSDKEntry('ALERT_INSTALL_FB')", toastScript());
        PnSDK.facebookFeedWithImage(activity, image, heard::add);
        assertEquals("javascript:PnSDKEntry('ALERT_INSTALL_FB')", toastScript());
        PnSDK.instagramFeedWithImage(activity, image);
        assertEquals("javascript:PnSDKEntry('ALERT_INSTALL_INSTAGRAM')", toastScript());

        // None of the three shares started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void instagramShareSendsTheImageThroughTheFileProvider() throws Exception {
        install(INSTAGRAM);
        ComponentName share = new ComponentName(INSTAGRAM, INSTAGRAM + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);

        PnSDK.instagramFeedWithImage(activity, image);

        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(INSTAGRAM, send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().startsWith("content://tw.phoenix.game.and.mxglfileprovider/"));
        // The host's part: the manifest's provider, as declared, answers for the uri.
        Robolectric.buildContentProvider(FileProvider.class).create(activity.getPackageManager()
                .resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA));
        // With no projection, FileProvider answers the display name first, then the size. The file
        // is looked for directly in the external cache folder and must be non-empty, with the size
        // the provider reports.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            File jpeg = new File(activity.getExternalCacheDir(), c.getString(0));
            assertTrue(jpeg.length() > 0);
            assertEquals(jpeg.length(), c.getLong(1));
        }

        // A second share within three seconds is dropped.
        PnSDK.instagramFeedWithImage(activity, image);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
