/*
 * Robolectric tests that check the SDK's analytics reach the AppLog and TapDB test classes and
 * PnSP's "envent_tracked" record. Each test drives PnSDK, DataHelper or a sign-in through
 * PnMainActivity's page bridge, then reads back the recorded events, user fields and tracked
 * string.
 */
package com.pn.sdk;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.wrappWebview.JsApi;
import com.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** Analytics reach the stand-ins (Toutiao's AppLog, TapDB) and the once-only record. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Resets analytics state from earlier tests, and removing jwt keeps a previous sign-in
        // from leaking in.
        TestHost.freshAnalytics();
        PnSP.remove("jwt");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> appLogNames() {
        List<String> names = new ArrayList<>();
        for (AppLog.Event e : AppLog.events) {
            names.add(e.name);
        }
        return names;
    }

    private static JSONObject appLog(String name) {
        // Returns the params of the first event with this name; an absent name makes indexOf -1,
        // and the lookup then fails instead of returning null.
        return AppLog.events.get(appLogNames().indexOf(name)).params;
    }

    /** The names PnEventHelper recorded as sent once (Facebook, AppsFlyer and Firebase names too). */
    private static String tracked() {
        return (String) PnSP.get("envent_tracked", "");
    }

    @Test
    public void evtTrackSendsEachNameOnceAndStdEventsUnderEachPlatformsName() {
        // Sends each name twice: AppLog must see each one once, and the tracked record must also
        // hold the per-platform names checked below.
        for (String event : new String[]{"boss_killed", "boss_killed", "stdhour1", "stdhour1"}) {
            PnSDK.evtTrack(activity, event);
        }

        assertEquals(Arrays.asList("boss_killed", "stdhour1"), appLogNames());
        for (String name : new String[]{"boss_killed", "fb_mobile_add_payment_info", "af_add_payment_info", "add_payment_info"}) {
            // Names are matched inside quotes so a name cannot pass as part of a longer one, as
            // add_payment_info would inside af_add_payment_info.
            assertTrue(name, tracked().contains("\"" + name + "\""));
        }
    }

    /** main.html's signIn: the page saves the server's jwt, then notifies that the sign-in completed. */
    private static void signInThroughPage(String payload) throws Exception {
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        WebView page = ((BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).getPnWebview();
        JsApi api = (JsApi) shadowOf(page).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        // Saves the signed jwt with persistence, as the page does after the server answers; the
        // notify call then starts the sign-in reporting, which reads the account from that jwt.
        api.Method(new JSONObject().put("method", "save").put("key", "jwt")
                .put("value", TestHost.jwt(payload)).put("persistence", true).toString());
        api.Method("{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
    }

    @Test
    public void aCompletedSignInReportsTheAccountOfTheJwt() throws Exception {
        // identifier becomes the TapDB user and the AppLog unique id, uid becomes the TapDB name,
        // and provider becomes the registration method.
        signInThroughPage("{\"uid\":\"u1\",\"identifier\":\"id-9\",\"provider\":\"google\"}");

        assertEquals("id-9", TapDB.user);
        assertEquals("u1", TapDB.name);
        assertEquals("id-9", AppLog.userUniqueId);
        assertEquals(Arrays.asList("register", "log_in"), appLogNames());
        assertEquals("google", appLog("register").optString("method"));
        assertTrue(tracked().contains("fb_mobile_complete_registration"));

        // A token without identifier or provider: no user and no registration.
        TapDB.user = null;
        // Clears the events so that only the second sign-in's events are counted.
        AppLog.events.clear();
        signInThroughPage("{\"uid\":\"u2\"}");
        assertNull(TapDB.user);
        assertEquals(Collections.singletonList("log_in"), appLogNames());
    }

    @Test
    public void levelInTheExtraOfAScreenCallIsReportedWhenItIsANumber() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("level", "7");
        // The level arrives as the string "7" and is parsed to a number.
        PnSDK.appReview(activity, "s1", "nick", "role", extra);

        assertEquals(7, TapDB.level);
        assertEquals("s1", TapDB.server);
        assertEquals(7, appLog("update_level").optInt("level"));

        // A non-numeric level is skipped: the server still updates, but the level stays 7 and no
        // second update_level event is logged.
        extra.put("level", "seven");
        PnSDK.appReview(activity, "s2", "nick", "role", extra);
        assertEquals(7, TapDB.level);
        assertEquals("s2", TapDB.server);
        assertEquals(1, AppLog.events.size());
    }

    @Test
    public void trackAccountSetsServerAndLevel() {
        DataHelper.trackAccount(activity, "s3", 12);

        assertEquals("s3", TapDB.server);
        assertEquals(12, TapDB.level);
        assertEquals(12, appLog("update_level").optInt("level"));
    }

    @Test
    public void eventCompletedTutorialIsReportedOnce() {
        DataHelper.eventCompletedTutorial(activity);
        DataHelper.eventCompletedTutorial(activity);

        // The second call adds nothing, so AppLog sees one quest event.
        assertEquals(Collections.singletonList("quest"), appLogNames());
        for (String name : new String[]{"fb_mobile_tutorial_completion", "af_tutorial_completion", "tutorial_complete"}) {
            assertTrue(name, tracked().contains("\"" + name + "\""));
        }
    }
}
