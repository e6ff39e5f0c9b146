/*
 * Exercises PnSDK.requestPermission end to end: an explanation dialog, Android's request made for
 * one permission at a time, retry or settings dialogs after a denial, and a single final report of
 * granted and denied lists. setUp stores English dialog texts through the page bridge, so the
 * dialogs show known strings. The answer helper plays Android's part. It takes the next
 * activity-for-result that Robolectric recorded, checks that it names exactly one permission, and
 * returns a result for it. Every test ends by checking that the listener heard exactly one report.
 */
package com.pn.sdk.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Activity activity;
    /** Each report heard: {granted, denied}. */
    private final List<List<String>[]> reports = new ArrayList<>();
    /**
     * Reports are collected rather than asserted inside the callback, so a test can check both
     * that none has come yet and that exactly one came.
     */
    private final IRequestPermissionsListener listener = new IRequestPermissionsListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onRequestPermissionsResult(List<String> granted, List<String> denied) {
            // Creating a generic array is an unchecked operation, hence the suppression on this
            // method.
            reports.add(new List[]{granted, denied});
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What init.html does: hand the texts over through "tranlates" (language id -> JSON text).
        JSONObject en = new JSONObject()
                .put("PERMISSIONS_TITLE", "Permissions")
                .put("PERMISSIONS_TO_REQUEST", "Allow")
                .put("PERMISSIONS_ALERT", "The game needs these permissions to run: {0}")
                .put("PERMISSIONS_RETRY_REQUEST", "Ask again")
                .put("PERMISSIONS_REFUSE_REQUEST", "These permissions were refused: {0}. The game may not run properly, please allow them.")
                .put("PERMISSIONS_TO_SETTING", "Settings")
                .put("PERMISSIONS_REFUSE_ALERT", "These permissions are turned off: {0}. Please turn them on in the system settings.");
        // The tables map a language id to JSON text held as a string, so en is serialized first
        // and then embedded as a string value in the outer object.
        String tables = new JSONObject().put("en", en.toString()).toString();
        // The bridge's Method entry stores the tables the way the page's "tranlates" call does.
        new JsApi(new PnWebView(app), null)
                .Method(new JSONObject().put("method", "tranlates").put("json", tables).toString());
        PnSP.put("langid", "en");
        // The language is set and the translation cache is cleared, so later lookups read the
        // tables just stored and not texts cached by an earlier test.
        PnUtils.clearCacheTranslateText();
    }

    @Test
    public void alreadyGrantedPermissionReportsAtOnceWithoutDialog() {
        // Because the permission is already granted, no dialog and no request appear, and the
        // report arrives inside the requestPermission call itself.
        shadowOf(app).grantPermissions(PHONE);

        PnSDK.requestPermission(activity, listener, PHONE);

        assertReport(Collections.singletonList(PHONE), Collections.<String>emptyList());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void firstDialogShowsTranslatedTextsAndNextAsksAndroidOncePerCall() {
        PnSDK.requestPermission(activity, listener, PHONE, STORAGE);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permissions", text(dialog, R.id.tv_dialog_permission_title));
        assertEquals("Allow", text(dialog, R.id.tv_dialog_permission_next));
        // Only PHONE fills {0}, even though STORAGE was also asked for, because this first dialog
        // covers just the permission about to be requested.
        assertEquals("The game needs these permissions to run: " + PHONE,
                text(dialog, R.id.tv_dialog_permission_description));
        // Android is not asked until the dialog's button is pressed.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        dialog.findViewById(R.id.tv_dialog_permission_next).performClick();
        assertFalse(dialog.isShowing());
        // The shadow grant and the simulated answer agree, so the outcome is the same whichever of
        // the two the code reads.
        shadowOf(app).grantPermissions(PHONE);
        answer(PHONE, true);
        // The explanation comes only before the first request: the second goes straight to Android.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        shadowOf(app).grantPermissions(STORAGE);
        answer(STORAGE, true);

        // The granted list follows request order: PHONE, then STORAGE.
        assertReport(Arrays.asList(PHONE, STORAGE), Collections.<String>emptyList());
    }

    @Test
    public void denialThatMayBeAskedAgainShowsRetryDialogWhoseCloseCancelsTheRest() {
        PnSDK.requestPermission(activity, listener, PHONE, STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_permission_next).performClick();
        // With the rationale flag set, Android would let the app ask again, so the denial leads to
        // the retry dialog and not the settings one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        answer(PHONE, false);

        Dialog retry = ShadowDialog.getLatestDialog();
        // Two dialogs have been shown: the first explanation and the retry.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Ask again", text(retry, R.id.tv_dialog_permission_next));
        // The retry and settings dialogs name the permission: its label, or its short name when
        // the system has none (the case here).
        assertEquals("READ_PHONE_STATE", text(retry, R.id.tv_dialog_permission_title));
        assertEquals("These permissions were refused: READ_PHONE_STATE. The game may not run properly, please allow them.",
                text(retry, R.id.tv_dialog_permission_description));
        // No report is made while the retry dialog waits for a choice.
        assertTrue(reports.isEmpty());

        retry.findViewById(R.id.tv_dialog_permission_close).performClick();

        assertFalse(retry.isShowing());
        // Closing the retry ends the whole call, so PHONE and the never-asked STORAGE both land in
        // denied, and Android gets no further request.
        assertReport(Collections.<String>emptyList(), Arrays.asList(PHONE, STORAGE));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void permanentDenialOpensAppSettingsAndTheGrantThereIsReported() {
        PnSDK.requestPermission(activity, listener, PHONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_permission_next).performClick();
        // With no rationale flag, the denial counts as permanent, so the settings dialog follows.
        answer(PHONE, false);

        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("Settings", text(settings, R.id.tv_dialog_permission_next));
        settings.findViewById(R.id.tv_dialog_permission_next).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the code that PnSDK.onActivityResult is later called with on return
        // from the settings screen.
        assertEquals(1, opened.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), opened.intent.getData());
        assertTrue(reports.isEmpty());

        shadowOf(app).grantPermissions(PHONE);
        // RESULT_CANCELED still yields a grant, so on return from settings the result is taken
        // from the current permission state, not from the result code.
        PnSDK.onActivityResult(1, Activity.RESULT_CANCELED, null);

        assertReport(Collections.singletonList(PHONE), Collections.<String>emptyList());
    }

    /** Android's answer to the request the headless fragment made for this one permission. */
    private void answer(String permission, boolean granted) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("Android was not asked for " + permission, request);
        // Each request must carry exactly this one permission; a list, or a different name, fails
        // here.
        assertEquals(Collections.singletonList(permission), Arrays.asList(
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The result is sent back to whatever started the recorded request, just as Android would
        // deliver it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private void assertReport(List<String> granted, List<String> denied) {
        // A second callback for the same call would fail this count.
        assertEquals("reports heard", 1, reports.size());
        assertEquals(granted, reports.get(0)[0]);
        assertEquals(denied, reports.get(0)[1]);
    }

    private static String text(Dialog dialog, int id) {
        // The view under the id is cast to TextView, so a wrong id fails with an exception rather
        // than a mismatch.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
