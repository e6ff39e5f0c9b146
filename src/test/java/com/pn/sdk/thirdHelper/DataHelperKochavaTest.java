/*
 * Checks that, with Kochava configured, DataHelper sets up the Kochava tracker and sends level,
 * sign-in and payment as three tracker events, in call order. Before the calls, the static
 * hasKochava flag is reset by reflection and the recorded Tracker events are cleared. This keeps
 * state left by other tests from changing the count.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.kochava.base.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataHelperKochavaTest {

    /** With kochava_android in config.json, sign-in, level and payment each send their Kochava event. */
    @Test
    public void configuredKochavaReceivesSignInLevelAndPaymentEvents() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The default FirebaseApp may already exist from an earlier test in this process, and
        // initializing it twice would throw.
        if (FirebaseApp.getApps(ctx).isEmpty()) {
            FirebaseApp.initializeApp(ctx);
        }
        // This executor drops every task, so no Facebook SDK background work runs during the test.
        FacebookSdk.setExecutor(r -> { });
        FacebookSdk.sdkInitialize(ctx);
        Field hasKochava = DataHelper.class.getDeclaredField("hasKochava");
        hasKochava.setAccessible(true);
        hasKochava.set(null, false);
        Tracker.events.clear();

        DataHelper.initialThirdParty("");
        // Seeing the GUID in Tracker.configuration shows the Kochava setup ran.
        assertEquals("kobeetle-sample", Tracker.configuration.getAppGuid());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataHelper.setLevel(7);
        DataHelper.didSignIn(activity);
        DataHelper.paymentSuccess(activity, "gems", 1.99f, "order-1", "USD", "");

        // Events are checked by position, so setLevel's event comes first because it was called
        // first.
        assertEquals(3, Tracker.events.size());
        assertEquals(5, Tracker.events.get(0).getEventType());
        assertEquals("7", Tracker.events.get(0).getLevel());
        assertEquals(8, Tracker.events.get(1).getEventType());
        Tracker.Event pay = Tracker.events.get(2);
        assertEquals(6, pay.getEventType());
        // The float 1.99f widens to a double that is not exactly 1.99, hence the 0.001 tolerance.
        assertEquals(1.99, pay.getPrice(), 0.001);
        assertEquals("USD", pay.getCurrency());
        assertEquals("gems", pay.getName());
    }
}
