/*
 * Firebase Cloud Messaging calls onNewToken with each new registration token, which is saved to
 * PnSP under "firebaseToken". It calls onMessageReceived with each incoming message. Only messages
 * with a notification payload produce output. The optional image is downloaded with
 * getBitmapfromUrl, then sendNotification builds a notification whose tap opens the app's launch
 * activity and whose small icon comes from getIconResource. The static counter nId is shared by
 * every notification posted in the process, and scheduleJob can hand follow-up work to PnWorker
 * through WorkManager.
 */
package com.pn.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 监听token 更新并保存，接收FCM推送并显示通知
 */
public class PnFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "PnSDK PnFirebaseMessagingService";


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        PnLog.d(TAG, "Firebase token update: " + token);
        PnSP.put("firebaseToken",token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Logged for every message; for a message with no notification block, such as a data-only
        // message, this line is the only effect.
        PnLog.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            String notifyText = remoteMessage.getNotification().getBody();
            String notifyTitle = remoteMessage.getNotification().getTitle();
            Uri url = remoteMessage.getNotification().getImageUrl();
            Bitmap imageBitmap= null;
            // The download blocks until it finishes, which Firebase allows because this callback
            // runs off the main thread. A failed download leaves imageBitmap null, and the
            // notification is shown without a large icon.
            if (url!=null){
                String imageUrl = url.toString();
                imageBitmap= getBitmapfromUrl(imageUrl);
                PnLog.d(TAG, "Message Notification imageUrl:" +imageUrl );
            }

            PnLog.d(TAG, "Message Notification notifyTitle: " + notifyTitle + "  Body: " + notifyText);

            sendNotification(notifyTitle, notifyText,imageBitmap);
        }
    }

    /**
     * Incremented after each post, so each notification gets its own id and does not replace the
     * one before it. Because it is static, it is shared across service instances and restarts from
     * 0 with the process.
     */
    private static int nId = 0;
    /**
     * 在后台处理数据载荷 【也可以更新其他service或者代办事项）
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PnWorker.class)
                .build();
        WorkManager.getInstance(PnApplication.mPnApplication).beginWith(work).enqueue();
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     * 短期处理：
     */
    private void handleNow() {
        PnLog.d(TAG, "Short lived task is done.");
    }

    /**
     * Persist token to third-party servers.
     *
     * Modify this method to associate the user's FCM InstanceID token with any server-side account
     * maintained by your application.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageTitle, String messageBody,Bitmap iconBitmap) {
         PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
        // With CLEAR_TOP, a tap brings an existing instance of the launch activity forward and
        // closes the activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        int smallIcon = getIconResource(packageManager, intent);

        String channelId = "pnsdk";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(iconBitmap)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)//这里可以设置sound 势如播放本地或者服务器音乐 mp3
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(nId /* ID of notification */, notificationBuilder.build());
        nId++;
    }


    //获取自研icon ，有meta data ，就用，没有，取默认app应用图标
    private int getIconResource(PackageManager packageManager, Intent intent) {
        // -1 marks "not found" both for a missing meta-data entry and for a missing package.
        int icon_id = -1;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                icon_id = info.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to resolving the launch intent to its activity and using that match's icon,
        // which in turn falls back to the application icon when neither the match nor the activity
        // sets one.
        if (icon_id == -1) {
            PnLog.d(TAG, "获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            icon_id = resolveInfo.getIconResource();
            PnLog.d(TAG, "AndroidManifest中没有配置meta data ，,使用AppIcon");
        }

        return icon_id;
    }



    /**
     * Any failure, whether a bad URL, an I/O error or a bad image, returns null. The stream is
     * closed and the connection released once the image is read.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
