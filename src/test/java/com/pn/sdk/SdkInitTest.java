/*
 * Robolectric tests of SDK start-up. They cover the application's config load and activity
 * tracking, and startWithAppID saving its settings, configuring TapDB, AppLog, Tracker and
 * TapBootstrap, and loading init.html. A WebView shadow collects each WebView that loads
 * init.html, and awaitInitPage polls until one appears, because the load is posted from a worker
 * thread. The loaded config's app id and channel win over the arguments; with an empty config
 * object the arguments are kept.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.google.firebase.FirebaseApp;
import com.kochava.base.Tracker;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.tapdb.sdk.TapDB;
import com.tapsdk.bootstrap.TapBootstrap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    /** Keeps each WebView that loads init.html: Api.init's page is held by nobody else. */
    @Implements(WebView.class)
    public static class ShadowInitPageWebView extends ShadowWebView {
        /**
         * Static so tests can read it, and cleared in setUp before each test.
         */
        static final List<WebView> initPages = new CopyOnWriteArrayList<>();
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Only the init page is kept here; other loads are recorded only by the base shadow.
            if (url.endsWith("pnsdk/ui/pages/init.html")) initPages.add(real);
        }
    }

    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Firebase is initialized once per application, so a repeat initialization is skipped.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        ShadowInitPageWebView.initPages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The device id is looked up on a worker thread, which then posts the page load. */
    private WebView awaitInitPage() throws InterruptedException {
        // Polls up to 200 rounds of 50 ms, about ten seconds, and idles the main looper each round
        // so the posted load can run.
        for (int i = 0; i < 200 && ShadowInitPageWebView.initPages.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one init page must load per start.
        assertEquals(1, ShadowInitPageWebView.initPages.size());
        return ShadowInitPageWebView.initPages.get(0);
    }

    @Test
    public void applicationCreateLoadsConfigAndTracksActivities() {
        // MainApplication.onCreate has run PnSDK.onCreateApplication for this test's application.
        String config = PnUtils.getAssetsJson("pnsdk/config.json");
        // The config is stored both in preferences and in the in-memory cache.
        assertEquals(config, PnSP.get("config", ""));
        assertEquals(config, PnApplication.tempCache.get("config"));
        assertEquals("international", PnConfigParameterUtil.getConfig("channel"));

        // Naming Activity as the game activity makes the next started Activity become
        // PnApplication.gameActivity, which exitApp then finishes.
        PnSP.put("gameActivityName", Activity.class.getName());
        Activity tracked = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(tracked, PnApplication.gameActivity);
        PnApplication.exitApp();
        assertTrue(tracked.isFinishing());
        // Removed so that other tests' activities are not tracked as the game.
        PnSP.remove("gameActivityName");
    }

    @Test
    @Config(shadows = ShadowInitPageWebView.class)
    public void startWithAppIdTakesConfigStartsThirdPartiesAndLoadsInitPage() throws Exception {
        // Set to null so that the non-null values below prove this start set them.
        TapDB.appId = null;
        AppLog.initConfig = null;
        Tracker.configuration = null;
        TapBootstrap.config = null;

        PnSDK.startWithAppID(game, "20002", "key1", "other", "en");

        // The config's app id and channel replace the 20002 and other that were passed in; the key
        // and language are kept.
        assertEquals("10001", PnSP.get("appid", ""));
        assertEquals("international", PnSP.get("channel", ""));
        assertEquals("key1", PnSP.get("appkey", ""));
        assertEquals("en", PnSP.get("langid", ""));
        assertEquals("sampleTapDbAppId", TapDB.appId);
        assertEquals("international", TapDB.channel);
        assertEquals("https://tapdb.example.com", TapDB.host);
        assertEquals("100001", AppLog.initConfig.getAid());
        assertEquals("kobeetle-sample", Tracker.configuration.getAppGuid());
        assertNotNull(TapBootstrap.config);
        // No advertising id here: the device id is "" and init.html still loads, with the bridge.
        WebView page = awaitInitPage();
        assertTrue(shadowOf(page).getJavascriptInterface("PnSDKNative") instanceof JsApi);
        assertEquals("", PnUtils.getDeviceId());
    }

    @Test
    @Config(shadows = ShadowInitPageWebView.class)
    public void startWithAppIdKeepsArgumentsWithoutConfig() throws Exception {
        // An empty config has nothing to replace the arguments with, so the app id and channel
        // passed in are saved.
        PnApplication.configJSONObject = new JSONObject("{}");
        try {
            PnSDK.startWithAppID(game, "20002", "key1", "other", "en");
            assertEquals("20002", PnSP.get("appid", ""));
            assertEquals("other", PnSP.get("channel", ""));
            awaitInitPage();
        } finally {
            PnApplication.configJSONObject = null;
        }
    }
}
