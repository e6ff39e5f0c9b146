/*
 * Drives PnApplication's static anti-addiction timer on Robolectric's main-looper clock and counts
 * how often the check page loads, using a WebView shadow that records every loadUrl in the
 * process. The tests cover the 120-second period in the foreground, the pause in the background,
 * the config switch, notices that hold the timer through disableFcmDialogNum, and a restricted
 * player leaving a screen that has no close button. setUp puts all the static timer state back in
 * the background with no run pending.
 */
package com.pn.sdk.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.utils.PnSP;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.*;

/** The anti-addiction timer of PnApplication: every 120 s in the foreground, paused while a notice is open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AntiAddictionTest.RecordingWebView.class)
public class AntiAddictionTest {

    /**
     * Only loads of this url are counted as timer runs.
     */
    private static final String PAGE = "file:///android_asset/pnsdk/ui/pages/antiaddiction.html";

    /** Records the url each web view of the process loads (the timer builds a new one each run). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by all web views, so it is cleared in setUp and again
         * before each count.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps the shadow's own record of the last loaded url.
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() {
        // The timer state is static: start each test in the background with no pending run.
        PnApplication.pauseDelayed();
        TestHost.setStatic(PnApplication.class, "startedCount", 0);
        TestHost.setStatic(PnApplication.class, "isForground", false);
        PnApplication.disableFcmDialogNum = 0;
        PnApplication.gameActivity = null;
        PnApplication.tempCache.clear();
        // With "antiaddiction" set to true, each timer run loads the check page.
        PnSP.put("config", "{\"appid\":\"10001\",\"antiaddiction\":true}");
        RecordingWebView.loaded.clear();
    }

    private static int pageLoadsAfter(int seconds) {
        RecordingWebView.loaded.clear();
        // idleFor moves the clock forward and runs every task that falls due; only loads made
        // during that span are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return Collections.frequency(RecordingWebView.loaded, PAGE);
    }

    /**
     * Opens an openUrl screen; the query flags in the url decide how it acts on the timer and the
     * game.
     */
    private static ActivityController<PnMainActivity> notice(String url) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PnMainActivity.class)
                .putExtra("type", "openUrl").putExtra("openUrl", url);
        return Robolectric.buildActivity(PnMainActivity.class, open).setup();
    }

    @Test
    public void timerLoadsTheCheckPageEvery120SecondsInTheForegroundWhenConfigured() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

        // Worked times: at 119 s nothing has loaded, 1 s more brings the first load at 120 s, and
        // 240 s more brings two.
        assertEquals(0, pageLoadsAfter(119));
        assertEquals(1, pageLoadsAfter(1));
        assertEquals(2, pageLoadsAfter(240));

        game.pause().stop();
        // Once the game is stopped, 600 s pass with no load, and after a restart the next load
        // comes 120 s later.
        assertEquals(0, pageLoadsAfter(600));

        game.restart();
        assertEquals(1, pageLoadsAfter(120));

        // Without "antiaddiction" in the config the timer goes on but loads no page.
        PnSP.put("config", "{\"appid\":\"10001\"}");
        // The timer keeps running, but without the key it loads no page.
        assertEquals(0, pageLoadsAfter(600));
    }

    @Test
    public void openNoticesPauseTheTimerUntilTheLastOneCloses() {
        Robolectric.buildActivity(Activity.class).setup();
        // Only urls with disable_fcm_dialog=1 count as open notices, so the third notice, which
        // lacks it, leaves the count unchanged.
        String mark = "https://example.com/notice?disable_fcm_dialog=1";

        ActivityController<PnMainActivity> first = notice(mark);
        ActivityController<PnMainActivity> second = notice(mark + "&n=2");
        notice("https://example.com/news").pause().stop().destroy();
        assertEquals(2, PnApplication.disableFcmDialogNum);
        assertEquals(0, pageLoadsAfter(600));

        first.pause().stop().destroy();
        assertEquals(1, PnApplication.disableFcmDialogNum);
        assertEquals(0, pageLoadsAfter(600));

        second.pause().stop().destroy();
        assertEquals(0, PnApplication.disableFcmDialogNum);
        // When the last notice closes, the count reaches 0 and the timer loads the page again
        // after 120 s.
        assertEquals(1, pageLoadsAfter(120));

        // More closings than openings change nothing.
        PnApplication.checkRestartAntiAddiction();
        // An extra call when nothing is open leaves the count at 0 instead of going below it.
        assertEquals(0, PnApplication.disableFcmDialogNum);
    }

    @Test
    public void restrictedPlayerLeavingAScreenWithoutCloseButtonExitsTheGame() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<PnMainActivity> screen = notice("https://example.com/limit?disable_close_btn=1");
        PnApplication.tempCache.put("privateAntiAStatus", "normal");
        game.pause().stop();
        screen.pause().stop().destroy();
        // With status "normal", closing the screen while the game is in the background leaves the
        // game running.
        assertFalse(game.get().isFinishing());

        game.restart();
        screen = notice("https://example.com/limit?disable_close_btn=1");
        PnApplication.tempCache.put("privateAntiAStatus", "restricted");
        game.pause().stop();
        screen.pause().stop().destroy();
        // With status "restricted", the same steps finish the game activity.
        assertTrue(game.get().isFinishing());
    }
}
