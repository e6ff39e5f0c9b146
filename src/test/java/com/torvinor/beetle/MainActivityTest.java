/*
 * Drives MainActivity through its static callNative entry with JSON requests of the form
 * {"type":n,"data":"..."}. It checks three things: each reply's code and data, the intents that
 * open PnMainActivity or other apps, and the script messages collected in
 * Cocos2dxJavascriptJavaBridge.evaluated. createMainActivity resets the statics that survive
 * between tests and builds a fresh MainActivity before every test. The flows that end in a
 * broadcast are driven by sending the SDK's intents through the application. Their result is
 * decoded from the last evaluated script by lastMessage.
 */
package com.torvinor.beetle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.google.firebase.FirebaseApp;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.torvinor.beetle.game.cocos2d.PlatformGame;
import com.torvinor.beetle.game.tools.GameInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The script side's requests through MainActivity.callNative, and the SDK broadcasts that end in a
 * script message (cc.NativeBridge.onNativeMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A role JSON object whose quotes are escaped twice, so it can sit inside the quoted "data"
     * string that call builds. call(10, ROLE) sends
     * {"type":10,"data":"{\"serverid\":\"20001\",...}"}, and the JSON parser turns the data back
     * into {"serverid":"20001",...}.
     */
    private static final String ROLE = "{\\\"serverid\\\":\\\"20001\\\",\\\"roleid\\\":\\\"7\\\",\\\"rolelevel\\\":\\\"3\\\",\\\"rolename\\\":\\\"a\\\"}";

    private Application app;
    /**
     * Rebuilt for every test by createMainActivity, so no test sees another's activity.
     */
    private MainActivity activity;

    @Before
    public void createMainActivity() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Guarded so initializeApp runs only when the application has no FirebaseApp yet.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // The host's part for the providers Robolectric does not run (Firebase's and, on a
        // device, Facebook's init provider from the merged manifest).
        FacebookSdk.setExecutor(r -> { });
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }
        // Statics that outlive a test: the game bridge (kept with the first activity), the
        // payment throttle, the sign-in state and the script messages.
        setField(PlatformGame.getInstance(), "gameInstance", null);
        setField(PnSDK.class, "lastClick", 0L);
        PnApplication.tempCache.remove("privateSigned");
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs whatever start-up posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Empties Robolectric's queue of started intents, so each test's getNextStartedActivity
        // returns only what that test triggered.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what start-up opened
        }
    }

    @Test
    public void scriptRequestsAreAnswered() throws Exception {
        JSONObject init = new JSONObject(MainActivity.callNative("{\"type\":1}"));
        // Type 1 answers with code 400 and the app's version and device id, which must equal what
        // GameInfo holds.
        assertEquals(400, init.getInt("code"));
        assertEquals("1.0", init.getJSONObject("data").getString("versionName"));
        GameInfo info = PlatformGame.getInstance().gameInfo();
        assertFalse(info.getDeviceId().isEmpty());
        assertEquals(info.getDeviceId(), init.getJSONObject("data").getString("deviceID"));

        // Type 7 answers with code 1108 and no other checked content.
        assertEquals(1108, new JSONObject(MainActivity.callNative("{\"type\":7}")).getInt("code"));

        // Type 10 stores the role and replies with an empty string; serverid "20001" and rolelevel
        // "3" end up as the ints 20001 and 3.
        assertEquals("", call(10, ROLE));
        assertEquals("7", info.getRoleId());
        assertEquals(3, info.getRoleLevel());
        assertEquals("a", info.getRoleName());
        assertEquals(20001, info.getServerId());
        // A server id that is not a number changes nothing.
        call(10, ROLE.replace("20001", "x").replace("\\\"7\\\"", "\\\"8\\\""));
        // The rejected request also carried roleid 8, so an unchanged "7" shows that the whole
        // update was dropped, not only the server id.
        assertEquals("7", info.getRoleId());
        // The session token never reaches the log in full.
        info.setToken("t0k3n-" + System.nanoTime());
        // The token carries System.nanoTime(), so no log line written earlier can match it by
        // chance.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(info.getToken())));

        // An unknown type and text that is not JSON both get an empty reply, and the next check
        // shows that neither sent a script message.
        assertEquals("", MainActivity.callNative("{\"type\":99}"));
        assertEquals("", MainActivity.callNative("{type"));
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
    }

    @Test
    public void eventReachesAnalytics() {
        // The name is unique because AppLog.events is a static list that keeps the events of
        // earlier tests.
        String event = "beetle_event_" + System.nanoTime();
        assertEquals("", call(9, event));
        // The event reaches AppLog only after the main looper runs, so the looper is idled before
        // the list is searched.
        ShadowLooper.idleMainLooper();
        assertTrue(AppLog.events.stream().anyMatch(e -> e.name.equals(event)));
    }

    @Test
    public void loginEndsInSignedOrFailedMessage() throws Exception {
        // Type 2 replies with an empty string and opens PnMainActivity without a "type" extra.
        assertEquals("", MainActivity.callNative("{\"type\":2}"));
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), signIn.getComponent().getClassName());
        assertNull(signIn.getStringExtra("type"));

        // The sign-in page's part: a signed account, then the passport broadcast.
        String jwt = jwt("{\"uid\":\"u42\",\"guid\":\"g1\",\"appid\":\"10001\",\"iat\":\"1\",\"exp\":\"2\","
                + "\"provider\":\"guest\",\"identifier\":\"i\",\"age\":18,\"idmd5\":\"m5\"}");
        // The stored JWT and the privateSigned flag together stand for a finished sign-in.
        PnSP.put("jwt", jwt);
        PnApplication.tempCache.put("privateSigned", "true");
        JSONObject signed = broadcast(new Intent(PnSDK.ACTION_SDK_PASSPORT));
        // Code 300 carries the claims from the JWT payload (uid, age, idmd5) together with the JWT
        // itself.
        assertEquals(300, signed.getInt("code"));
        assertEquals("u42", signed.getJSONObject("data").getString("uid"));
        assertEquals(jwt, signed.getJSONObject("data").getString("jwt"));
        assertEquals(18, signed.getJSONObject("data").getInt("age"));
        assertEquals("m5", signed.getJSONObject("data").getString("idmd5"));

        PnApplication.tempCache.remove("privateSigned");
        // The JWT is still stored, so it is the missing privateSigned flag alone that turns the
        // answer into 301.
        assertEquals(301, broadcast(new Intent(PnSDK.ACTION_SDK_PASSPORT)).getInt("code"));
    }

    @Test
    public void logoutRepliesAndSignsOut() throws Exception {
        // Types 3 and 4 are both checked; each round signs in again because the previous round
        // signed out.
        for (int type : new int[]{3, 4}) {
            signIn();
            // Cleared so that lastMessage reads this round's broadcast and not one left from the
            // round before.
            Cocos2dxJavascriptJavaBridge.evaluated.clear();
            JSONObject reply = new JSONObject(MainActivity.callNative("{\"type\":" + type + "}"));
            assertEquals(200, reply.getInt("code"));
            assertFalse(Api.isSigned());
            assertEquals("", PnSP.get("jwt", ""));
            // Its passport broadcast tells the script side that no one is signed in.
            ShadowLooper.idleMainLooper();
            // The passport broadcast is delivered on the main looper, which is why the looper is
            // idled first.
            assertEquals(301, lastMessage().getInt("code"));
        }
    }

    @Test
    public void payEndsInPaidOrFailedMessage() throws Exception {
        signIn();
        // Type 6 maps the bill to the "nonce" extra, goodsId to "product" and serverid to "srvid";
        // roleid and rolelevel go into the "extra" JSON as roleid and level.
        call(6, "{\\\"bill\\\":\\\"0.99\\\",\\\"goodsId\\\":\\\"gem1\\\",\\\"roleid\\\":\\\"7\\\","
                + "\\\"rolelevel\\\":\\\"3\\\",\\\"serverid\\\":\\\"20001\\\"}");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("payment", pay.getStringExtra("type"));
        assertEquals("gem1", pay.getStringExtra("product"));
        assertEquals("20001", pay.getStringExtra("srvid"));
        assertEquals("0.99", pay.getStringExtra("nonce"));
        JSONObject extra = new JSONObject(pay.getStringExtra("extra"));
        assertEquals("7", extra.getString("roleid"));
        assertEquals("3", extra.getString("level"));

        Intent paid = new Intent(PnSDK.ACTION_PAYMENT).putExtra("productid", "gem1")
                .putExtra("nonce", "0.99").putExtra("orderid", "o1").putExtra("transactionid", "t1");
        JSONObject success = broadcast(paid);
        // A payment broadcast with orderid and transactionid gives code 100, and those ids are
        // echoed back in data.
        assertEquals(100, success.getInt("code"));
        assertEquals("t1", success.getJSONObject("data").getString("transactionid"));
        assertEquals("o1", success.getJSONObject("data").getString("orderid"));
        assertEquals("gem1", success.getJSONObject("data").getString("productid"));

        // With only productid the same action gives code 101.
        assertEquals(101, broadcast(new Intent(PnSDK.ACTION_PAYMENT).putExtra("productid", "gem1")).getInt("code"));
    }

    @Test
    public void rePurchaseBroadcastPaysWithStoredRole() throws Exception {
        signIn();
        // Stores the role that the re-purchase has to reuse, since the broadcast itself carries
        // only productid.
        call(10, ROLE);
        // Delivered as Android does, with the registering activity as the context (Robolectric
        // hands a receiver its ContextImpl).
        Intent rePurchase = new Intent(PnSDK.ACTION_REQUEST_PAYMENT).putExtra("productid", "gem2");
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(rePurchase);
        // Exactly one receiver is registered for ACTION_REQUEST_PAYMENT; it is called directly so
        // the activity can be passed as its context.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(activity, rePurchase);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("payment", pay.getStringExtra("type"));
        assertEquals("gem2", pay.getStringExtra("product"));
        // srvid and level come from the role stored by type 10, not from the intent.
        assertEquals("20001", pay.getStringExtra("srvid"));
        JSONObject extra = new JSONObject(pay.getStringExtra("extra"));
        assertEquals("7", extra.getString("roleid"));
        assertEquals(3, extra.getInt("level"));
    }

    @Test
    public void memberCenterCustomerServiceAndRatingOpenSdkScreens() throws Exception {
        call(10, ROLE);
        // Each case lists the request type, the expected "type" extra and the page file the SDK
        // screen loads.
        String[][] cases = {{"8", "userCenter", "navigate.html"}, {"5", "bugReport", "navigate.html"},
                {"15", "appreview", "appreview.html"}};
        for (String[] c : cases) {
            call(Integer.parseInt(c[0]), ROLE);
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(PnMainActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(c[1], screen.getStringExtra("type"));
            assertEquals("20001", screen.getStringExtra("srvid"));
            assertEquals("a", screen.getStringExtra("nickname"));
            // The "version" extra is the string "1" for all three screens.
            assertEquals("1", screen.getStringExtra("version"));
            JSONObject extra = new JSONObject(screen.getStringExtra("extra"));
            assertEquals("7", extra.getString("roleid"));
            assertEquals("3", extra.getString("level"));

            PnMainActivity sdk = Robolectric.buildActivity(PnMainActivity.class, screen).setup().get();
            ShadowLooper.idleMainLooper();
            com.pn.sdk.fragment.BaseFragment page =
                    (com.pn.sdk.fragment.BaseFragment) sdk.getSupportFragmentManager().getFragments().get(0);
            assertTrue(shadowOf(page.getPnWebview()).getLastLoadedUrl().endsWith("/pages/" + c[2]));
        }
    }

    @Test
    public void sharesGoToFacebookOrTwitter() throws Exception {
        String linkShare = "{\\\"url\\\":\\\"https://example.com/g\\\",\\\"msg\\\":\\\"hi\\\"}";
        // No Facebook app: link and image shares answer with empty data and a translated toast.
        setField(PnMessage.class, "mPnWebView", null);
        JSONObject link = new JSONObject(call(11, linkShare));
        // Without the Facebook app, a link share replies with an empty data object.
        assertEquals(0, link.getJSONObject("data").length());
        assertEquals("javascript:PnSDKEntry('ALERT_INSTALL_FB')", toastScript());

        setField(PnMessage.class, "mPnWebView", null);
        // A path that does not exist still gets the same empty reply and the same toast.
        JSONObject image = new JSONObject(call(12, "{\\\"path\\\":\\\"/no/such.png\\\"}"));
        assertEquals(0, image.getJSONObject("data").length());
        assertEquals("javascript:PnSDKEntry('ALERT_INSTALL_FB')", toastScript());

        // No Twitter app: Twitter's web share page with the text and the link.
        assertEquals("", call(13, "{\\\"url\\\":\\\"https://example.com/g\\\",\\\"path\\\":\\\"/no/such.png\\\",\\\"msg\\\":\\\"hi\\\"}"));
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        Uri uri = tweet.getData();
        assertEquals("twitter.com", uri.getHost());
        assertEquals("hi", uri.getQueryParameter("text"));
        assertEquals("https://example.com/g", uri.getQueryParameter("url"));

        // Facebook installed (and INTERNET, a normal permission, granted at install): its screen's
        // answer reaches the script as a PLUGINRESULT message.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering a package with this name makes the app see Facebook as installed.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // Clears queued starts so the next for-result start read is the one opened by the share.
        shadowOf(activity).clearNextStartedActivities();
        call(11, linkShare);
        // RESULT_OK with a result bundle gives success true; cancellation and an error both give
        // success false.
        assertFacebookAnswerReachesScript(Activity.RESULT_OK, new Bundle(), null, true);
        call(11, linkShare);
        assertFacebookAnswerReachesScript(Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException(), false);
        // A real 4x4 PNG on disk, so the image share reads the file and reaches Facebook instead
        // of stopping at a missing file.
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call(12, "{\\\"path\\\":\\\"" + shot.getPath() + "\\\"}");
        assertFacebookAnswerReachesScript(Activity.RESULT_CANCELED, null, new FacebookException("cannot show"), false);
    }

    /** Facebook's screen answers as it would, back through MainActivity.onActivityResult. */
    private void assertFacebookAnswerReachesScript(int resultCode, Bundle results, FacebookException error,
            boolean success) throws Exception {
        // Takes the share's for-result start, which must be FacebookActivity. It replies with a
        // result intent built by NativeProtocol from the given bundle or error. It expects exactly
        // one new script message, with code 1107.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        int before = Cocos2dxJavascriptJavaBridge.evaluated.size();
        shadowOf(activity).receiveResult(started.intent, resultCode,
                NativeProtocol.createProtocolResultIntent(started.intent, results, error));
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, Cocos2dxJavascriptJavaBridge.evaluated.size());
        JSONObject message = lastMessage();
        assertEquals(1107, message.getInt("code"));
        assertEquals(success, message.getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void checkVersionKeepsTheNewerManifest() throws Exception {
        // Started with no local bundle: the packaged manifest (version 1) was copied.
        File bundle = new File(activity.getFilesDir(), "bundle");
        // checkVersion compares the "version" of this manifest with the packaged one.
        File manifest = new File(bundle, "project.manifest");
        assertEquals(1, new JSONObject(read(manifest)).getInt("version"));

        // An older local bundle is dropped and the packaged manifest copied.
        File stale = new File(bundle, "stale.bin");
        write(stale, "x");
        // The version is written as a string; JSONObject.getInt still reads "0" and "5" as
        // numbers.
        write(manifest, "{\"version\": \"0\"}");
        PlatformGame.getInstance().game().checkVersion();
        assertEquals(1, new JSONObject(read(manifest)).getInt("version"));
        // The stray file is gone, so the whole local bundle was removed, not just the manifest.
        assertFalse(stale.exists());

        // A newer local one (a hot update) is kept.
        write(stale, "x");
        write(manifest, "{\"version\": \"5\"}");
        PlatformGame.getInstance().game().checkVersion();
        assertEquals(5, new JSONObject(read(manifest)).getInt("version"));
        // With local version 5 above packaged version 1, both the manifest and the stray file
        // stay.
        assertTrue(stale.exists());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String call(int type, String data) {
        // data is put between quotes without escaping, so callers must escape their quotes
        // beforehand, as ROLE does.
        return MainActivity.callNative("{\"type\":" + type + ",\"data\":\"" + data + "\"}");
    }

    /**
     * Decodes the newest script, which must have the form cc.NativeBridge.onNativeMessage(<string
     * literal>).
     */
    private static JSONObject lastMessage() throws Exception {
        String script = Cocos2dxJavascriptJavaBridge.evaluated.get(Cocos2dxJavascriptJavaBridge.evaluated.size() - 1);
        String prefix = "cc.NativeBridge.onNativeMessage(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        // The argument is a JSON string literal holding the message JSON.
        String literal = script.substring(prefix.length(), script.length() - 1);
        // Wrapping the literal as {"m": literal} lets JSONObject undo its escapes. For example,
        // "{\"code\":300}" gives the text {"code":300}, which is then parsed into the message
        // object.
        return new JSONObject(new JSONObject("{\"m\":" + literal + "}").getString("m"));
    }

    private JSONObject broadcast(Intent intent) throws Exception {
        int before = Cocos2dxJavascriptJavaBridge.evaluated.size();
        // Receivers run on the main looper. The looper is idled, and exactly one new script
        // message is then required, so this returns that broadcast's own answer.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, Cocos2dxJavascriptJavaBridge.evaluated.size());
        return lastMessage();
    }

    private static void signIn() {
        // A payload with only uid and age is enough for these flows to treat the player as signed
        // in.
        PnSP.put("jwt", jwt("{\"uid\":\"u1\",\"age\":20}"));
        PnApplication.tempCache.put("privateSigned", "true");
    }

    /** An unsigned-style JWT: base64url header, payload and a dummy signature. */
    private static String jwt(String payload) {
        // URL-safe Base64 without padding, as JWT segments use.
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /** The toast page's script: the page is loaded, then its finished load runs the call. */
    private static String toastScript() throws Exception {
        // Runs the posted work that creates the toast web view and loads its page.
        ShadowLooper.idleMainLooper();
        Field f = PnMessage.class.getDeclaredField("mPnWebView");
        f.setAccessible(true);
        // The field is static, so get(null) reads it.
        WebView toast = (WebView) f.get(null);
        assertNotNull(toast);
        assertEquals("file:///android_asset/pnsdk/ui/pages/toast.html", shadowOf(toast).getLastLoadedUrl());
        // Reporting the page as finished makes the toast run its call, which the view records as
        // its last loaded javascript: URL.
        shadowOf(toast).getWebViewClient().onPageFinished(toast, "file:///android_asset/pnsdk/ui/pages/toast.html");
        ShadowLooper.idleMainLooper();
        return shadowOf(toast).getLastLoadedUrl();
    }

    /**
     * Given a Class, sets a static field (null receiver). Otherwise it sets an instance field
     * declared on the owner's own runtime class; getDeclaredField does not search superclasses.
     */
    private static void setField(Object owner, String name, Object value) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }
}
