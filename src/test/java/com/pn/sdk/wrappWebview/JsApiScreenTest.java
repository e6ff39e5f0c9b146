/*
 * Drives the SDK screen's page bridge under Robolectric. Each test starts PnMainActivity with type
 * "appreview", takes the fragment in R.id.frameLayout, and calls the JsApi that fragment's WebView
 * registered under JsApi.PNSDK_NATIVE with the JSON a page would send. The bridge posts its work,
 * so send idles the main looper before a test reads the fragment stack, the last loaded URL,
 * started intents or toasts. top() is read again after each call, because open, wait, close and
 * homepage change which fragment is on top.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnLoginFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.PnWebviewFragment;
import com.pn.sdk.utils.PnMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The pages' screen calls (JsApi.Method with the JSON a page sends) on a PnMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class JsApiScreenTest {

    private PnMainActivity screen;
    /**
     * The first fragment shown. Later checks compare top() with it to tell whether the stack has
     * returned to the starting page.
     */
    private BaseFragment review;

    @Before
    public void setUp() {
        // The "type" extra picks the first page. "appreview" gives the fragment every test starts
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PnMainActivity.class).putExtra("type", "appreview");
        // setup() runs create, start and resume, so the first fragment is attached and its WebView
        // has its bridge before any test calls it.
        screen = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        review = top();
    }

    private BaseFragment top() {
        // Reads whichever fragment the frame container holds now. The cast expects every page the
        // bridge adds to be a BaseFragment.
        return (BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static String url(Fragment page) {
        // The shadow records loadUrl calls without loading anything, so this is the URL the
        // fragment last asked its WebView for, or null if it asked for none.
        return shadowOf(((BaseFragment) page).getPnWebview()).getLastLoadedUrl();
    }

    /** The page's call through the JsApi its fragment registered, then the posted work. */
    private static void send(BaseFragment page, String json) {
        // The bridge is looked up through the given page's WebView, so the call acts for that
        // fragment. For example, close sent to the opened page removes that page and not review.
        JsApi api = (JsApi) shadowOf(page.getPnWebview()).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        api.Method(json);
        // Without idling, the posted work would still be queued and the assertions would see the
        // state from before the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openLoadsInPlaceInANewScreenOrInTheBrowser() throws Exception {
        // 301 from the page's bridge thread: posted to the main thread, then loaded in the same view.
        JsApi api = (JsApi) shadowOf(review.getPnWebview()).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        // A separate thread stands in for the page's bridge thread. join only waits for Method to
        // return; the load itself runs later, when the main looper is idled.
        Thread bridge = new Thread(() -> api.Method("{\"method\":\"open\",\"url\":\"https://example.com/a\",\"target\":\"301\"}"));
        bridge.start();
        bridge.join();
        // Before idling, the URL must still differ. This shows the load was posted rather than run
        // on the calling thread.
        assertNotEquals("https://example.com/a", url(review));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/a", url(review));

        // Target 302 pushes a PnWebviewFragment holding the URL on top of review, which gives two
        // fragments.
        send(review, "{\"method\":\"open\",\"url\":\"https://example.com/b\",\"target\":\"302\"}");
        assertEquals(PnWebviewFragment.class, top().getClass());
        assertEquals("https://example.com/b", url(top()));
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());

        // Target 303 starts an ACTION_VIEW intent whose data is the URL.
        send(review, "{\"method\":\"open\",\"url\":\"https://example.com/c\",\"target\":\"303\"}");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/c"), browser.getData());
    }

    @Test
    public void closeRemovesThePageAndTheLastOneFinishesTheScreen() {
        send(review, "{\"method\":\"open\",\"url\":\"https://example.com/b\",\"target\":\"302\"}");
        BaseFragment opened = top();

        // close removes the page whose bridge got it. review is on top again and the activity
        // keeps running.
        send(opened, "{\"method\":\"close\"}");
        assertEquals(review, top());
        assertFalse(screen.isFinishing());

        // Closing the last fragment empties the manager and finishes PnMainActivity.
        send(review, "{\"method\":\"close\"}");
        assertEquals(0, screen.getSupportFragmentManager().getFragments().size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void waitShowsTheWaitPageUntilSecondsIsZero() {
        // A wait with nonzero seconds pushes a PnWaitFragment that loads the local wait.html, with
        // msg passed in its arguments.
        send(review, "{\"method\":\"wait\",\"msg\":\"Loading\",\"seconds\":5}");
        assertEquals(PnWaitFragment.class, top().getClass());
        assertEquals(JsApi.HTML_BASE_PATH + "wait.html", url(top()));
        assertEquals("Loading", top().getArguments().getString("msg"));
        // Its page starting (a local page) hides the close button that a web page had shown.
        screen.findViewById(R.id.btnLayout).setVisibility(View.VISIBLE);
        WebView page = top().getPnWebview();
        // onPageStarted is called by hand because Robolectric loads no page. The URL passed is the
        // local wait.html one.
        shadowOf(page).getWebViewClient().onPageStarted(page, url(top()), null);
        assertEquals(View.GONE, screen.findViewById(R.id.btnLayout).getVisibility());

        // seconds 0 removes the wait page and returns to review without finishing the screen.
        send(top(), "{\"method\":\"wait\",\"msg\":\"\",\"seconds\":0}");
        assertEquals(review, top());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void homepageReplacesEveryPageWithSignIn() {
        send(review, "{\"method\":\"open\",\"url\":\"https://example.com/b\",\"target\":\"302\"}");
        // homepage, sent from the opened page, leaves a single PnLoginFragment loading main.html
        // in place of both pages.
        send(top(), "{\"method\":\"homepage\"}");
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertEquals(PnLoginFragment.class, top().getClass());
        assertEquals(JsApi.HTML_BASE_PATH + "main.html", url(top()));
    }

    @Test
    public void hideCloseHidesAndShowsTheCloseButton() {
        View buttons = screen.findViewById(R.id.btnLayout);
        // The close button's layout follows review's isHiddenClose flag: hidden true gives GONE,
        // false gives VISIBLE.
        send(review, "{\"method\":\"hideClose\",\"hidden\":true}");
        assertTrue(review.isHiddenClose());
        assertEquals(View.GONE, buttons.getVisibility());

        send(review, "{\"method\":\"hideClose\",\"hidden\":false}");
        assertFalse(review.isHiddenClose());
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void fcmOpensTheAppNotificationSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The settings intent comes from the application context, so it is read from the
        // application's shadow. A start outside an activity needs FLAG_ACTIVITY_NEW_TASK, which is
        // checked below.
        send(review, "{\"method\":\"fcm\"}");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void toastShowsTheTextOrSendsTheKeyToTheToastPage() throws Exception {
        // androidToast shows msg as a native toast.
        send(review, "{\"method\":\"androidToast\",\"msg\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // PnMessage keeps its toast WebView in a static field. Nulling it by reflection means the
        // WebView read back afterwards is one set by this toast call.
        Field toastView = PnMessage.class.getDeclaredField("mPnWebView");
        toastView.setAccessible(true);
        toastView.set(null, null);
        send(review, "{\"method\":\"toast\",\"msg\":\"REPORT_SENT\"}");
        WebView page = (WebView) toastView.get(null);
        assertEquals(JsApi.HTML_BASE_PATH + "toast.html", shadowOf(page).getLastLoadedUrl());
        // Once the page has loaded, the key is handed to it (CallJsThread).
        page.getWebViewClient().onPageFinished(page, JsApi.HTML_BASE_PATH + "toast.html");
        // The key reaches the page as a quoted argument to PnSDKEntry, in a javascript: URL.
        assertEquals("javascript:PnSDKEntry('REPORT_SENT')", shadowOf(page).getLastLoadedUrl());
    }
}
