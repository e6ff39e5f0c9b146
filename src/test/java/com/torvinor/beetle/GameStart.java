package com.torvinor.beetle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.fragment.BaseFragment;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not a test: its name keeps it out of the suite). Boots the app as Android
 * does, then hands each script request of the system property "requests" (split on ';') to
 * MainActivity.callNative and prints the reply, the script messages and the SDK screen shown:
 *
 *     mvn -q test -Dtest=GameStart -Drequests='{"type":1};{"type":7}'
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private final PrintStream out = System.out;
    private int messagesShown;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part for the init providers that Robolectric does not run.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // This executor drops every task, so the Facebook SDK's background work never runs.
        FacebookSdk.setExecutor(r -> { });
        FacebookSdk.sdkInitialize(app);

        // The launcher intent's activity; answer its permission request (grant).
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        out.println("launch: " + launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        ShadowActivity launcherShadow = shadowOf(launcher);
        Intent next = launcherShadow.getNextStartedActivity();
        // When permissions are already granted, the launcher starts the next activity at once and
        // this block is skipped.
        if (next == null || next.getComponent() == null) {
            // Not granted: it asks after its 1 s timer (a real thread).
            long end = System.currentTimeMillis() + 10000;
            while (launcherShadow.getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            ShadowActivity.PermissionsRequest ask = launcherShadow.getLastRequestedPermission();
            String[] permissions = ask.requestedPermissions;
            out.println("permission asked: " + String.join(", ", permissions) + " -> granted");
            // The permission screen's start is drained first, so the next read yields the activity
            // started after the grant.
            while (launcherShadow.getNextStartedActivity() != null) {
                // the system's permission screen
            }
            shadowOf(app).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Robolectric shows no permission dialog, so the result is handed to the launcher
            // directly.
            launcher.onRequestPermissionsResult(ask.requestCode, permissions, granted);
            ShadowLooper.idleMainLooper();
            next = launcherShadow.getNextStartedActivity();
        }
        out.println("started: " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        showMessages();
        showScreens(main);

        String requests = System.getProperty("requests", "");
        // A request must not contain ';' itself, because it would be split. Blank pieces are
        // skipped.
        for (String request : requests.split(";")) {
            if (request.trim().isEmpty()) {
                continue;
            }
            out.println("request: " + request);
            String reply = MainActivity.callNative(request);
            // The main looper is idled so work the call posted runs before the results are
            // printed.
            ShadowLooper.idleMainLooper();
            out.println("reply: " + reply);
            showMessages();
            showScreens(main);
        }
        out.flush();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launch) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    }

    /** Every script string evaluated since the last call. */
    private void showMessages() {
        List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
        // messagesShown persists between calls, so each script string is printed once.
        for (; messagesShown < evaluated.size(); messagesShown++) {
            out.println("script: " + evaluated.get(messagesShown));
        }
    }

    /** The activities started since the last call; for the SDK's screen, its type and page. */
    private void showScreens(Activity main) {
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            // Activities other than the SDK screen are only printed, not started.
            if (started.getComponent() == null
                    || !PnMainActivity.class.getName().equals(started.getComponent().getClassName())) {
                out.println("started: " + started);
                continue;
            }
            out.println("sdk screen: type=" + started.getStringExtra("type"));
            // The SDK screen is built so its fragments load their pages, whose URLs are printed
            // below.
            PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, started).setup().get();
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getPnWebview() != null) {
                    out.println("sdk page: " + shadowOf(((BaseFragment) fragment).getPnWebview()).getLastLoadedUrl());
                }
            }
        }
    }
}
