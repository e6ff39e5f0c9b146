/*
 * Drives the Firebase messaging service under Robolectric. Token callbacks must leave the latest
 * token readable through PnUtils, and incoming messages must post a notification only when they
 * carry notification keys. Each test starts the libraries and then builds a fresh service. Results
 * are read from the shadow NotificationManager, which records every posted notification in order.
 */
package com.pn.sdk.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.TestHost;
import com.pn.sdk.utils.PnUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: FCM's token is kept for the pages; a notification message is shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new instance for each test, so these references are taken again for each
     * test's Robolectric application.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    private PnFirebaseMessagingService service;

    @Before
    public void setUp() {
        TestHost.startLibraries();
        // setupService also runs the service's onCreate, so the libraries started on the line
        // above are already up when it does.
        service = Robolectric.setupService(PnFirebaseMessagingService.class);
    }

    @Test
    public void newTokenIsKeptForThePages() {
        service.onNewToken("fcm-token-1");
        // Two tokens arrive in a row, and only the later one may remain, so a new token overwrites
        // the stored one.
        service.onNewToken("fcm-token-2");

        assertEquals("fcm-token-2", PnUtils.getFirebaseToken());
    }

    @Test
    public void notificationMessageIsShownAndDataOnlyMessagesAreNot() {
        Bundle data = new Bundle();
        data.putString("from", "sender-1");
        data.putString("score", "10");
        service.onMessageReceived(new RemoteMessage(data));
        // A bundle with no gcm.notification keys is data only, and no notification may be posted
        // for it.
        assertEquals(0, shadowOf(manager).size());

        Bundle message = new Bundle();
        message.putString("from", "sender-1");
        message.putString("gcm.notification.e", "1");
        message.putString("gcm.notification.title", "Beetle");
        message.putString("gcm.notification.body", "Your energy is full");
        service.onMessageReceived(new RemoteMessage(message));
        // The same notification bundle is delivered twice on purpose.
        service.onMessageReceived(new RemoteMessage(message));

        // Two notifications remain, so each message is posted under its own id or tag rather than
        // replacing the previous one.
        assertEquals(2, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Beetle", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("pnsdk", shown.getChannelId());
        // The channel "pnsdk" must exist by the time the notification is posted to it.
        assertNotNull(manager.getNotificationChannel("pnsdk"));
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens the app's launcher activity: the PendingIntent's saved
        // intent has the same component as the package manager's launch intent.
        assertEquals(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent());
    }
}
