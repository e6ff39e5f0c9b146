package com.pn.sdk;

import android.content.Context;
import android.util.Base64;

import com.bytedance.applog.AppLog;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.PnEventHelper;
import com.pn.sdk.utils.PnSP;
import com.tapdb.sdk.TapDB;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** The host's part shared by the SDK tests: libraries started once, static state reset. */
public final class TestHost {

    /** Firebase and Facebook, as their manifest providers would start them (Facebook without network work). */
    public static void startLibraries() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Initializing the default FirebaseApp a second time throws, so only the first test in a
        // process does it.
        if (FirebaseApp.getApps(ctx).isEmpty()) {
            FirebaseApp.initializeApp(ctx);
        }
        // Set on every call, before the init check, so Facebook's queued work never runs in any
        // test.
        FacebookSdk.setExecutor(r -> { });
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(ctx);
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test where it is set, not later.
            throw new AssertionError(e);
        }
    }

    /** Analytics from scratch: nothing tracked yet, empty stand-ins, platforms set up from config.json. */
    public static void freshAnalytics() {
        // Order matters: libraries first, then the static records cleared, and setup from config
        // last, so it runs on the cleared state.
        startLibraries();
        setStatic(PnEventHelper.class, "instance", null);
        PnSP.remove("envent_tracked");
        AppLog.events.clear();
        AppLog.userUniqueId = null;
        TapDB.charges.clear();
        TapDB.user = TapDB.name = TapDB.server = null;
        TapDB.level = 0;
        DataHelper.initialThirdParty("tap-channel");
    }

    /** A token as the SDK's server signs it; only the payload is read on the device. */
    public static String jwt(String payload) {
        // UTF-8, so the payload bytes do not depend on the host's default charset.
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2ln";
    }
}
