/*
 * Checks that each PnSDK screen call starts PnMainActivity with the right "type" and extras. It
 * also checks that the screen, built from that same intent, shows the matching fragment, whose web
 * view loads the expected url and gets the extras as its arguments. Other tests cover the web
 * view's settings, the three ways the screen closes, and a Google sign-in result that comes back
 * through the activity and reaches the page's promise. setUp marks the player signed in and resets
 * PnSDK's static lastClick; both would otherwise carry over between tests.
 */
package com.pn.sdk.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnAppReviewFragment;
import com.pn.sdk.fragment.PnLoginFragment;
import com.pn.sdk.fragment.PnNavigateFragment;
import com.pn.sdk.fragment.PnPaymentFragment;
import com.pn.sdk.fragment.PnRequestLoginFragment;
import com.pn.sdk.fragment.PnStorereviewFragment;
import com.pn.sdk.fragment.PnWebviewFragment;
import com.pn.sdk.wrappWebview.JsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PnMainActivityTest {

    /**
     * Every bundled page url begins with JsApi.HTML_BASE_PATH, and the expected urls below are
     * built from it.
     */
    private static final String PAGES = JsApi.HTML_BASE_PATH;

    private Activity game;

    @Before
    public void setUp() throws Exception {
        // A plain activity acts as the game: the SDK is called with it, and the intents it starts
        // are read from its shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // tempCache is static, so tearDown removes this flag again after each test.
        PnApplication.tempCache.put("privateSigned", "true");
        // lastClick is set to zero by reflection so that each test starts from the same click
        // time.
        Field lastClick = PnSDK.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        PnApplication.tempCache.remove("privateSigned");
    }

    /** One screen call: what the game calls, the intent it must start, the page it must show. */
    private static Object[] row(Consumer<Activity> call, String type, Class<?> fragment, String url, String... extras) {
        // Row layout: [0] is the call, [1] the expected type (null for sign-in), [2] the fragment
        // class, [3] the url, and [4] the extras as key, value, key, value.
        return new Object[]{call, type, fragment, url, extras};
    }

    @Test
    public void eachScreenCallOpensItsPageInPnMainActivity() {
        // Worked cases: the map {level=3} reaches the page as the JSON {"level":3}, while a null
        // map gives ""; showWebContent loads the given url itself; requestLogin's token travels as
        // "extra".
        Object[][] rows = {
                row(PnSDK::signIn, null, PnLoginFragment.class, PAGES + "main.html"),
                row(a -> PnSDK.userCenter(a, "s1", "Nick", "r1", Collections.singletonMap("level", 3)), "userCenter",
                        PnNavigateFragment.class, PAGES + "navigate.html",
                        "srvid", "s1", "nickname", "Nick", "version", "r1", "extra", "{\"level\":3}"),
                row(a -> PnSDK.bugReport(a, "s2", "Nick", "r2", null), "bugReport",
                        PnNavigateFragment.class, PAGES + "navigate.html", "srvid", "s2", "extra", ""),
                row(a -> PnSDK.appReview(a, "s3", "Nick", "r3", null), "appreview",
                        PnAppReviewFragment.class, PAGES + "appreview.html", "srvid", "s3", "version", "r3"),
                row(PnSDK::storeReview, "storereview", PnStorereviewFragment.class, PAGES + "storereview.html"),
                row(a -> PnSDK.showWebContent(a, "https://example.com/notice"), "openUrl",
                        PnWebviewFragment.class, "https://example.com/notice", "openUrl", "https://example.com/notice"),
                row(a -> PnSDK.payWithProductID(a, "gem_60", "s4", "n-1", null), "payment",
                        PnPaymentFragment.class, PAGES + "payment.html",
                        "product", "gem_60", "srvid", "s4", "nonce", "n-1", "extra", ""),
                row(a -> Api.getInstance().requestLogin(a, "wechat", "open-1", "tok"), "requestLogin",
                        PnRequestLoginFragment.class, PAGES + "requestlogin.html",
                        "provider", "wechat", "openid", "open-1", "extra", "tok"),
        };
        // Every row runs against the same game; getNextStartedActivity removes the intent it
        // returns, so each row reads only the intent its own call started.
        for (Object[] r : rows) {
            @SuppressWarnings("unchecked")
            Consumer<Activity> call = (Consumer<Activity>) r[0];
            call.accept(game);
            Intent intent = shadowOf(game).getNextStartedActivity();
            // The fragment class name is the assertion message, which shows which row failed.
            String what = String.valueOf(r[2]);
            assertEquals(what, PnMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(what, r[1], intent.getStringExtra("type"));
            String[] extras = (String[]) r[4];
            // Extras are read in pairs: index i is the key and i + 1 its value, so each extras
            // list must have an even length.
            for (int i = 0; i < extras.length; i += 2) {
                assertEquals(what + " " + extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
            }

            // Building the screen from the game's own intent covers the whole path from the SDK
            // call to the shown page.
            PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            assertEquals(r[2], shown.getClass());
            assertEquals(what, r[3], shadowOf(((BaseFragment) shown).getPnWebview()).getLastLoadedUrl());
            // The extras reach the page as the fragment's arguments.
            for (int i = 0; i < extras.length; i += 2) {
                assertEquals(what + " arg " + extras[i], extras[i + 1], shown.getArguments().getString(extras[i]));
            }
        }
    }

    @Test
    public void pagesRunInAWebViewWithScriptsAndStorage() {
        PnSDK.signIn(game);
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        BaseFragment page = (BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        WebSettings settings = page.getPnWebview().getSettings();
        // The bundled pages need scripts, DOM storage and file access, including universal access
        // from file: urls.
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void closeButtonBackOrAnUnknownTypeFinishesTheScreen() {
        // An intent with no type opens the sign-in screen, as in the signIn row above.
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, new Intent(game, PnMainActivity.class)).setup().get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.closeBtn).performClick();
        assertTrue(screen.isFinishing());

        // Back on a one-page screen closes it too.
        PnMainActivity userCenter = Robolectric.buildActivity(PnMainActivity.class,
                new Intent(game, PnMainActivity.class).putExtra("type", "userCenter")).setup().get();
        // On the one-page user center, back finishes the screen instead of going back a page.
        userCenter.onBackPressed();
        assertTrue(userCenter.isFinishing());

        Intent unknown = new Intent(game, PnMainActivity.class).putExtra("type", "nothing");
        PnMainActivity other = Robolectric.buildActivity(PnMainActivity.class, unknown).setup().get();
        // An unknown type finishes the screen during setup and leaves the frame with no fragment.
        assertTrue(other.isFinishing());
        assertNull(other.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
    }

    @Test
    public void googleSignInResultReachesThePageThroughOnActivityResult() {
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, new Intent(game, PnMainActivity.class)).setup().get();
        BaseFragment page = (BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The bridge is looked up under JsApi.PNSDK_NATIVE, the same name SignInTest uses as a
        // literal.
        JsApi api = (JsApi) shadowOf(page.getPnWebview()).getJavascriptInterface(JsApi.PNSDK_NATIVE);

        api.Method("{\"method\":\"login\",\"promiseId\":\"p7\",\"provider\":\"google\",\"extra\":\"\"}");
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The Google sign-in screen is expected under request code 9001.
        assertEquals(9001, signIn.requestCode);

        // Google's screen answers with no data: the pending listener hears a failure, and the page's
        // promise is resolved with no result.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The answer is read only after the main looper has run the tasks that were queued on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"p7\"})",
                shadowOf(page.getPnWebview()).getLastLoadedUrl());
    }
}
