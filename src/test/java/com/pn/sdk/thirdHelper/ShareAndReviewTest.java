/*
 * Covers two ways out of the game. Sharing to Twitter chooses between the installed app and the
 * web share intent. The store-review page receives its message and seconds, and then opens the
 * store app or the store's web page. Results are read from the intents Robolectric records as
 * started and from the URL the shadow WebView last loaded. The review tests call the WebViewClient
 * callbacks and the JsApi bridge by hand, then idle the main looper so that posted work runs.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.wrappWebview.JsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ShareAndReviewTest {

    private Activity game;

    @Before
    public void setUp() {
        // A fresh activity for each test, so intents recorded by one test cannot be read by the
        // next.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void twitterShareWithoutTheAppOpensTheWebShareIntent() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The text contains '&' and the link has its own query, which checks that both are encoded
        // as separate parameters and decode back unchanged.
        PnSDK.twitterFeedWithImage(game, "Join me & play", new URL("https://example.com/invite?c=1"), image);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri web = intent.getData();
        // clearQuery separates the endpoint from its parameters so each can be compared alone.
        assertEquals("https://twitter.com/intent/tweet", web.buildUpon().clearQuery().build().toString());
        assertEquals("Join me & play", web.getQueryParameter("text"));
        assertEquals("https://example.com/invite?c=1", web.getQueryParameter("url"));
    }

    @Test
    public void twitterShareWithTheAppSendsTextAndImageToIt() throws Exception {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package named com.twitter.android switches the share from the web intent to
        // ACTION_SEND aimed at that package.
        shadowOf(game.getPackageManager()).installPackage(twitter);

        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        PnSDK.twitterFeedWithImage(game, "Join me", new URL("https://example.com/invite"), image);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.twitter.android", intent.getPackage());
        // The text and the link are joined with a single space.
        assertEquals("Join me https://example.com/invite", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", intent.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The image goes through the manifest's FileProvider, written in the external cache.
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority is the package name followed directly by "fileprovider", with no dot
        // between them.
        assertEquals(game.getPackageName() + "fileprovider", stream.getAuthority());
        File written = new File(game.getExternalCacheDir(), stream.getLastPathSegment());
        // The file named by the URI's last segment is non-empty, so the 4x4 bitmap was actually
        // written.
        assertTrue(written.length() > 0);
    }

    /** Opened with a message and seconds, the page gets both once loaded; its start hides the close button. */
    @Test
    public void storeReviewPageGetsItsMessageAndSeconds() {
        Intent page = new Intent(game, PnMainActivity.class).putExtra("type", "storereview")
                .putExtra("msg", "Rate us").putExtra("seconds", 3);
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, page).setup().get();
        // The review page lives in the fragment placed in R.id.frameLayout, and that fragment's
        // web view is where loads are recorded.
        WebView view = ((BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).getPnWebview();
        String url = shadowOf(view).getLastLoadedUrl();
        // The close button is made visible first, so the GONE check after onPageStarted proves
        // that the start hid it.
        screen.findViewById(R.id.btnLayout).setVisibility(View.VISIBLE);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        assertEquals(View.GONE, screen.findViewById(R.id.btnLayout).getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // The call into the page is posted, so the last loaded URL changes only after the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The seconds, given as an int extra, reach the page as the quoted string '3'.
        assertEquals("javascript:PnSDKEntry('Rate us','3')", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void storeReviewFromThePageOpensTheStoreAppOrTheWebPage() {
        Intent page = new Intent(game, PnMainActivity.class).putExtra("type", "storereview");
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, page).setup().get();
        BaseFragment review = (BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The bridge is fetched under the name the page uses, JsApi.PNSDK_NATIVE, so the test
        // calls it just as page script would.
        JsApi api = (JsApi) shadowOf(review.getPnWebview()).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        String pkg = screen.getPackageName();

        // No store app resolves market: links, so the store's web page opens.
        api.Method("{\"method\":\"storereview\"}");
        // The store is opened from posted work, so the looper must run before the intent is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web fallback is the Play store details page for this package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg), web.getData());

        Uri market = Uri.parse("market://details?id=" + pkg);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // Registering a resolver for the market: intent makes the next call open the store app
        // instead.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        api.Method("{\"method\":\"storereview\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent app = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(market, app.getData());
    }
}
