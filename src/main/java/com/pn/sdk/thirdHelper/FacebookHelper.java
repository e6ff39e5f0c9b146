/*
 * Wraps the Facebook SDK for login, share dialogs for links and bitmaps, and app event logging,
 * plus an Instagram image share that makes no Facebook calls. A lazily created single instance
 * holds one CallbackManager. Login and both share dialogs register their callbacks on it, and they
 * fire only when the host activity forwards its onActivityResult here. The Facebook app id is read
 * once from a string resource, and every event-logging method returns early when that id is empty.
 * Login and share outcomes go back to callers through ILoginListener or IFeedListener rather than
 * return values.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FacebookHelper {

    private static final String TAG = "PnSDK FacebookHelper";

    private static FacebookHelper instance;
    /**
     * Shared by the login callback and by every share dialog's callback; onActivityResult feeds
     * results into it so that the matching FacebookCallback fires.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    /**
     * Assigned in the constructor; an empty value stops onActivityResult forwarding and all event
     * logging.
     */
    private String facebookAppId = "";

    /**
     * Builds the single instance on the first call. The constructor reads
     * PnApplication.mPnApplication, so that field must already be set.
     */
    public static FacebookHelper getInstance(){
        if(instance != null){
            return instance;
        }
        instance = new FacebookHelper();
        return instance;
    }

    private FacebookHelper() {
        // The resource id is looked up by the name facebook_appid and type string through
        // PnHelper.getIdentifier, so the host app has to provide that resource.
        facebookAppId = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("facebook_appid", "string"));
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Reports success at once, with no UI, only when a non-expired access token exists and a
     * current Profile is loaded. With a valid token but no Profile, it still runs the full login
     * flow. Otherwise it registers a callback on the shared CallbackManager and starts a
     * read-permission login for public_profile. The listener gets the user id on success, an error
     * message on failure, and empty strings on cancel.
     */
    public void login(Activity activity, final ILoginListener listener){
        PnLog.d(TAG, "facebook login");
        boolean isLogged = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
        if (isLogged) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                listener.onLoginResult(true, profile.getId(), "");
                return;
            }
        }

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                PnLog.d(TAG, "facebook login onSuccess");
                // A null result or token counts as failure. Logging out clears the session, so a
                // later login call does not take the cached-token shortcut above.
                if (loginResult == null || loginResult.getAccessToken() == null) {
                    PnLog.e(TAG, "loginResult is null ,return!");
                    listener.onLoginResult(false, "", "Facebook获取AccessToken异常！");
                    logout();
                    return;
                }
                String userId = loginResult.getAccessToken().getUserId();
                PnLog.d(TAG, "userId: " + userId);
                listener.onLoginResult(true, userId, "");
            }

            @Override
            public void onError(FacebookException error) {
                PnLog.e(TAG, "Fabcebook onError: " + error.toString());
                if (error == null) {
                    listener.onLoginResult(false, "", "Facebook 登录错误！");
                } else {
                    listener.onLoginResult(false, "", error.getMessage());
                }
                // Drops any leftover token, so the next login call does not report success from
                // it.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onCancel() {
                PnLog.d(TAG, "Facebook login onCancel");
                listener.onLoginResult(false, "", "");
            }

        });
        // The outcome arrives only after the host activity passes its result to onActivityResult
        // below.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }


    /**
     * Must be called from the host activity's onActivityResult. Results are dropped when the app
     * id is empty or the SDK is not initialized. Only the Facebook login and share request codes
     * reach the CallbackManager, which then runs the callback registered in login or in a share
     * method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "requestCode:" + requestCode);
        if (TextUtils.isEmpty(facebookAppId) || !FacebookSdk.isInitialized()) {
            PnLog.e(TAG, "onActivityResult facebookAppId is empty, or facebook not initialized! facebookAppId: " + facebookAppId);
            return;
        }

        if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                && requestCode != CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            PnLog.d("not facebook login or share ,return");
            return;
        }

        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        PnLog.d(TAG, "facebook logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Skips logging when PnEventHelper's trackedEvent returns true for this event name, so the
     * event is logged only as often as that helper allows.
     */
    public void completedRegistration(Context context) {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, completedRegistration return! ");
            return;
        }
        PnLog.d(TAG, "completedRegistration");
        if (PnEventHelper.getInstance(context).trackedEvent(context, "fb_mobile_complete_registration")) {
            PnLog.d(TAG, "completedRegistration>> 取消统计：fb_mobile_complete_registration");
            return;
        }
        final AppEventsLogger logger = AppEventsLogger.newLogger(context, facebookAppId, null);
        logger.logEvent("fb_mobile_complete_registration");
    }


    // 达到x级
    public void trackAccount(Activity activity, String svrId, Integer level) {
        // svrId is only written to the log. level is unboxed into the event's value-to-sum, so it
        // must not be null. Unlike the one-off events, there is no PnEventHelper check, so every
        // call logs.
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, trackAccount return! ");
            return;
        }
        PnLog.d(TAG, "trackAccount: svrId:" + svrId + " level:" + level);
        final AppEventsLogger logger = AppEventsLogger.newLogger(activity, facebookAppId, null);
        logger.logEvent("fb_mobile_level_achieved", level);
    }

    // 达到某级
    public void trackLevel(Context context, Integer level) {
        // Logs the same event and value as trackAccount but accepts any Context; level must be
        // non-null for the same unboxing reason.
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, trackLevel return! ");
            return;
        }
        PnLog.d(TAG,"trackAccount level:"+level);
        final AppEventsLogger logger = AppEventsLogger.newLogger(context, facebookAppId, null);
        logger.logEvent("fb_mobile_level_achieved", level);
    }


    /**
     * Logs tutorial completion with a value of 0, unless PnEventHelper reports the event as
     * already tracked.
     */
    public void evtCompletedTutorial(Activity activity) {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, evtCompletedTutorial return! ");
            return;
        }
        PnLog.d(TAG, "evtCompletedTutorial");
        if (PnEventHelper.getInstance(activity).trackedEvent(activity, "fb_mobile_tutorial_completion")) {
            PnLog.d(TAG, "evtCompletedTutorial>> 取消统计：fb_mobile_tutorial_completion");
            return;
        }
        final AppEventsLogger logger = AppEventsLogger.newLogger(activity, facebookAppId, null);
        logger.logEvent("fb_mobile_tutorial_completion", 0);
    }

    /**
     * Each call logs two events: the fixed achievement event, then the caller's eventName. There
     * is no PnEventHelper check, so repeated calls log repeatedly.
     */
    public void evtUnlockedAchievement(Activity activity, String eventName) {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, evtUnlockedAchievement return! ");
            return;
        }
        PnLog.d(TAG, "evtUnlockedAchievement: " + eventName);
        PnLog.d(TAG,"facebook evtUnlockedAchievement");
        final AppEventsLogger logger = AppEventsLogger.newLogger(activity, facebookAppId, null);
        logger.logEvent("fb_mobile_achievement_unlocked");
        logger.logEvent(eventName);
    }

    /**
     * Logs a caller-supplied event name, skipping it when PnEventHelper reports that exact name as
     * tracked.
     */
    public void evtTrackTransferred(Activity activity, String eventName) {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, evtTrackTransferred return! ");
            return;
        }
        PnLog.d(TAG, "evtTrackTransferred:" + eventName);
        if(PnEventHelper.getInstance(activity).trackedEvent(activity, eventName)){
            PnLog.d(TAG, "evtTrackTransferred>> 取消统计：" + eventName);
            return;
        }
        final AppEventsLogger logger = AppEventsLogger.newLogger(activity, facebookAppId, null);
        logger.logEvent(eventName);
    }

    /**
     * Shares a link with quote text; linkUrl becomes the content URL of the post. Listener
     * convention: onError(null) means success, "cancel" or "error" otherwise.
     */
    public void feedWithLink(final Activity activity, String shareText, final String linkUrl, final IFeedListener listener) {
        // 判断手机是否安装facebook客户端
        if (!PnUtils.isInstalled(activity, "com.facebook.katana")) {
            // Without the Facebook app, the user only sees a translated install prompt and the
            // listener is never called.
            PnLog.d("FacebookHelper", "Facebook no installed");
            PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
            return;
        }
        PnLog.d(TAG, "Facebook share link");
        // Initializes the SDK on demand before the dialog is built; the image share below has no
        // such step.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        // Any throwable from building or showing the dialog is caught and told to the listener as
        // "error".
        try{
            PnLog.d(TAG, "FacebookHelper---feedWithLink--- ");
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(shareText)
                    .setContentUrl(Uri.parse(linkUrl))
                    .build();

            ShareDialog shareDialog =new ShareDialog(activity);
            // Because this callback sits on the shared CallbackManager, its result arrives only
            // through onActivityResult with the share request code.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onError(null);
                    PnLog.d(TAG, "FacebookHelper-----share onSuccess---- ");
                }
                @Override
                public void onCancel() {
                    PnLog.d(TAG, "FacebookHelper-----share onCancel---- ");
                    listener.onError("cancel");
                }
                @Override
                public void onError(FacebookException error) {
                    if(error != null){
                        error.printStackTrace();
                        PnLog.d(TAG, "FacebookHelper-----share onError---- "  + "message" + error.toString());
                    } else {
                        PnLog.d(TAG, "FacebookHelper-----share onError---- ");
                    }
                    listener.onError("error");
                }

            });

            // AUTOMATIC lets the SDK choose which dialog form to show.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Throwable e){
            e.printStackTrace();
            listener.onError("error");
        }
    }

    /**
     * Same flow as feedWithLink for a single bitmap photo, with the same listener convention. The
     * SDK is not initialized here, and without the Facebook app the listener is not called.
     */
    public void facebookFeedWithImage(final Activity activity, Bitmap bitmap, final IFeedListener listener) {

        // 判断手机是否安装facebook客户端
        if (!PnUtils.isInstalled(activity, "com.facebook.katana")) {
            PnLog.d(TAG, "Facebook no installed");
            PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
            return;
        }
        PnLog.d(TAG, "Facebook share pic");
        try{
            SharePhoto smallImage = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(smallImage)
                    .build();

            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    PnLog.d(TAG, "FacebookHelper--share image onSuccess-- ");
                    listener.onError(null);
                }
                @Override
                public void onCancel() {
                    PnLog.d(TAG, "FacebookHelper--share image onCancel-- ");
                    listener.onError("cancel");
                }
                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    if(error != null){
                        PnLog.d(TAG, "FacebookHelper--share onError-- " + "message" + error.getMessage());
                    } else {
                        PnLog.d(TAG, "FacebookHelper--share onError-- ");
                    }
                    listener.onError("error");
                }
            });
            shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);
        } catch (Throwable e){
            e.printStackTrace();
            listener.onError("error");
        }
    }

    /**
     * Static, and shares no state with the Facebook code. It writes the bitmap as a JPEG at
     * quality 90 into the external cache directory, wraps the file in a FileProvider URI, and
     * offers it to Instagram through a chooser. Nothing happens when external storage is not
     * mounted, and no result callback exists.
     */
    public static void instagramFeed(Activity activity, Bitmap bitmap){
        // 保存图片到外部缓存目录后分享到Instagram
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String postfix = ".jpeg";
            String fixedDirectory = activity.getExternalCacheDir().toString();
            // Names the file by the current time in milliseconds, e.g. cacheDir + "/" +
            // 1234567890123 + ".jpeg", so shares made at different milliseconds get separate
            // files.
            String fileName = fixedDirectory + "/" + System.currentTimeMillis() + postfix;
            File file = new File(fileName);
            if (!file.getParentFile().exists()) {//如果父目录不存在，创建父目录
                // mkdir creates only the last directory level, not missing ancestors.
                file.getParentFile().mkdir();
            }
            PnLog.d(TAG, "instagramFeed-file:" + fileName);


            //压缩保存文件
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);//把位图的压缩信息写入到一个指定的输出流中
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The stream is flushed and closed only if it was opened.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // 生成uri
            String fileprovider = PnUtils.getFileproviderAuthorities();
            PnLog.d(TAG, "fileprovider Path: " + fileprovider);
            // FileProvider only maps files under paths configured for the authority returned by
            // PnUtils, so that provider must cover the external cache directory.
            Uri fileUri = FileProvider.getUriForFile(activity, fileprovider, file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");//从字符串设置MIME类型
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Pinning the intent to Instagram's package makes the resolveActivity check below work
            // as the installed check.
            shareIntent.setPackage("com.instagram.android");

            if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
                activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
            } else {
                PnLog.d(TAG, "instagram no installed");
                PnMessage.showMessageTranslate("ALERT_INSTALL_INSTAGRAM");
            }

        }

    }

    /**
     * Uses the application object instead of a caller context. It logs the rating event with value
     * 0 and no parameters, unless PnEventHelper reports it as already tracked.
     */
    public void appEventNameRated() {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, appEventNameRated return! ");
            return;
        }
        PnLog.d(TAG, "appEventNameRated");
        if (PnEventHelper.getInstance(PnApplication.mPnApplication).trackedEvent(PnApplication.mPnApplication, "fb_mobile_rate")) {
            PnLog.d(TAG, "appEventNameRated>> 取消统计：fb_mobile_rate");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
        logger.logEvent("fb_mobile_rate"
                , 0d
                , null);
    }

}
