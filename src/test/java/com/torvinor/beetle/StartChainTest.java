/*
 * Launches RequestPermissionActivity under Robolectric and follows each path to MainActivity. With
 * storage granted it starts MainActivity at once. Without it, the launcher asks after a timer; a
 * grant then starts MainActivity, while a refusal shows a dialog whose negative button does. The
 * last test checks that AppBackgroundManager counts started activities, so stopping the only one
 * puts the app in the background.
 */
package com.torvinor.beetle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torvinor.beetle.game.cocos2d.RequestPermissionActivity;
import com.torvinor.beetle.game.tools.AppBackgroundManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher: RequestPermissionActivity asks for storage when it is not granted and then starts
 * MainActivity; AppBackgroundManager follows the started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** A launch after the player left the game, in the same process, asks again. */
    @Test
    public void relaunchInTheSameProcessAsksAgain() throws Exception {
        askedLauncher();
        // A second launcher in the same process must make a new permission request, not reuse the
        // first one's answer.
        askedLauncher();
    }

    @Test
    public void grantedPermissionStartsGameAtOnce() {
        // With the permission already granted, no request is made and MainActivity starts straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        RequestPermissionActivity launcher = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        assertStartsGame(launcher);
    }

    @Test
    public void refusedPermissionIsAskedThenDialogLetsPlayerIn() throws Exception {
        RequestPermissionActivity launcher = askedLauncher();
        // Request code 2 matches the code askedLauncher checks. A denial shows the dialog and
        // starts nothing until the negative button is clicked.
        launcher.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, which starts MainActivity.
        ShadowLooper.idleMainLooper();
        assertStartsGame(launcher);
    }

    @Test
    public void permissionGrantedAfterAskingStartsGame() throws Exception {
        RequestPermissionActivity launcher = askedLauncher();
        launcher.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertStartsGame(launcher);
    }

    @Test
    public void backgroundFollowsStartedActivities() throws Exception {
        // The singleton keeps its count between tests, so it is zeroed first; otherwise activities
        // from earlier tests would keep the app in the foreground.
        setField(AppBackgroundManager.getInstance(), "startedCount", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<RequestPermissionActivity> launcher = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        assertFalse(AppBackgroundManager.getInstance().isBackground());
        assertEquals(RequestPermissionActivity.class.getName(), AppBackgroundManager.getInstance().getTopActivity());
        // Pausing and stopping the only started activity brings the count back to zero, which
        // isBackground reports as true.
        launcher.pause().stop();
        assertTrue(AppBackgroundManager.getInstance().isBackground());
    }

    /** Not granted: the launcher asks Android after its 1 s timer (a real thread). */
    private static RequestPermissionActivity askedLauncher() throws InterruptedException {
        RequestPermissionActivity launcher = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // The request comes from a real timer thread, not the looper, so this polls every 50 ms
        // for up to 10 s. If it runs out, the null request fails the test at the next line.
        long end = System.currentTimeMillis() + 10000;
        while (shadow.getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new String[]{STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        // Under Robolectric, a permission request also shows up as a started
        // ACTION_REQUEST_PERMISSIONS intent, which is drained here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        return launcher;
    }

    private static void assertStartsGame(RequestPermissionActivity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The game has started only when MainActivity was launched and the launcher is finishing.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }
}
