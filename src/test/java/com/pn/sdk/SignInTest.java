/*
 * Drives sign-in the way the page does: each test calls login on the page's JavaScript bridge,
 * lets the provider answer, then reads the javascript: url the web view last loaded to see how the
 * promise was resolved. Providers that answer later through static listeners are checked by the
 * requestLogin screen they start and the loginType saved in PnSP. The other tests put a hand-built
 * token into PnSP and PnApplication.tempCache, read account info, the distinct id and sign-out
 * back from PnSDK, and remove those keys again because they outlive a test.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.tapsdk.bootstrap.TapBootstrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application app;
    private PnMainActivity screen;
    private WebView page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Facebook's SDK state lasts for the whole process, so it is initialized only once; the
        // executor set first throws away every task it is given.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setExecutor(r -> { });
            FacebookSdk.sdkInitialize(app);
        }
        // Clears any Facebook session left by an earlier test, so that login("facebook") starts
        // the sign-in activity instead of taking the saved-session path.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // The sign-in screen (no type: main.html), with the bridge its fragment registered.
        screen = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        // The page is the fragment placed in R.id.frameLayout, and its web view holds the bridge
        // that login() calls.
        page = ((BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).getPnWebview();
    }

    private void login(String provider) {
        // The bridge is looked up under the name the page's scripts use to reach it.
        JsApi api = (JsApi) shadowOf(page).getJavascriptInterface("PnSDKNative");
        // The promise id is fixed at "login-1", so every expected answer in this class repeats it.
        api.Method("{\"method\":\"login\",\"promiseId\":\"login-1\",\"provider\":\"" + provider + "\",\"extra\":\"\"}");
    }

    /**
     * The answer for a sign-in that ends with nothing carries only the promise id, with no result
     * and no error field.
     */
    private static final String EMPTY_ANSWER = "javascript:PnSDK.resolvePromise({\"promiseId\":\"login-1\"})";

    /** The provider's sign-in activity answers RESULT_CANCELED without data. */
    private void cancelStartedSignIn(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Each provider must start its sign-in screen with its own request code, and the test
        // checks that code here.
        assertEquals(requestCode, started.requestCode);
        // The result comes back through the screen's onActivityResult with null data, as a
        // cancelled screen would return it.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    private void assertRequestLoginOpened(String provider, String openid) {
        // A provider login that succeeds closes the sign-in screen, stores the provider as
        // loginType, and starts a new PnMainActivity of type requestLogin.
        assertTrue(screen.isFinishing());
        assertEquals(provider, PnSP.get("loginType", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("requestLogin", next.getStringExtra("type"));
        assertEquals(provider, next.getStringExtra("provider"));
        assertEquals(openid, next.getStringExtra("openid"));
        // loginType is kept in PnSP, so it is removed here to keep it out of later tests.
        PnSP.remove("loginType");
    }

    private static String jwt(String payload) {
        // URL-safe alphabet with no line breaks and no '=' padding, the form a JWT segment takes.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // Only the middle segment carries data; the header and signature segments are fixed
        // strings.
        return "e30." + Base64.encodeToString(payload.getBytes(), flags) + ".sig";
    }

    @Test
    public void facebookCanceledResolvesPromiseEmpty() {
        login("facebook");
        // Facebook's sign-in is expected under request code 64206, and cancelling it gives the
        // empty answer.
        cancelStartedSignIn(64206);
        assertEquals(EMPTY_ANSWER, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void facebookSavedSessionAnswersOpenid() {
        // A current token and profile for user "fb7" let login answer straight away, before any
        // result is sent back.
        AccessToken.setCurrentAccessToken(new AccessToken("t", FacebookSdk.getApplicationId(), "fb7",
                null, null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb7", null, null, null, "n", null));
        login("facebook");
        // On success the result holds the openid, and error is an empty string rather than
        // missing.
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"login-1\",\"result\":{\"openid\":\"fb7\"},\"error\":\"\"})",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("facebook", PnSP.get("loginType", ""));
        PnSP.remove("loginType");
    }

    @Test
    public void googleFailureResolvesPromiseEmptyAndShowsError() {
        login("google");
        cancelStartedSignIn(9001);
        assertEquals(EMPTY_ANSWER, shadowOf(page).getLastLoadedUrl());
        // A failed Google sign-in also shows a toast with non-empty text, besides the empty
        // answer.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void taptapNotAvailableThenListenerSuccessOpensRequestLogin() {
        login("taptap");
        // TapTap sign-in is not available here, so the promise is resolved empty at once, yet a
        // later success is still handled.
        assertEquals(EMPTY_ANSWER, shadowOf(page).getLastLoadedUrl());

        com.tds.common.entities.AccessToken token =
                new com.tds.common.entities.AccessToken("kid1", "tok1", "mac", "key1", "hmac-sha-1");
        // Success reported through TapBootstrap's static listener passes the token's JSON form on
        // as the openid.
        TapBootstrap.loginResultListener.loginSuccess(token);
        assertRequestLoginOpened("taptap", token.toJSON());
    }

    @Test
    public void atauthNotAvailableThenListenerSuccessOpensRequestLogin() {
        login("atauth");
        assertEquals(EMPTY_ANSWER, shadowOf(page).getLastLoadedUrl());
        // The toast text includes the helper's CODE_NOT_AVAILABLE code.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(PhoneNumberAuthHelper.CODE_NOT_AVAILABLE));

        // The listener gets the JSON result with code 600000, and the value of its "token" field
        // becomes the openid.
        PhoneNumberAuthHelper.getCurrentInstance().getAuthListener()
                .onTokenSuccess("{\"code\":\"600000\",\"token\":\"phone-tok\"}");
        assertRequestLoginOpened("atauth", "phone-tok");
    }

    @Test
    public void accountInfoAndDistinctIdComeFromSavedJwt() {
        String jwt = jwt("{\"uid\":\"u42\",\"guid\":\"g1\",\"age\":18,\"idmd5\":\"md5x\"}");
        PnSP.put("jwt", jwt);
        // Besides the saved jwt, privateSigned must be "true"; aa-status is taken from
        // privateAntiAStatus in the same cache.
        PnApplication.tempCache.put("privateSigned", "true");
        PnApplication.tempCache.put("privateAntiAStatus", "adult");
        try {
            Map<String, Object> info = PnSDK.getAccountInfo();
            assertEquals(jwt, info.get("jwt"));
            assertEquals("u42", info.get("uid"));
            // age comes back as an Integer (18), not as a string.
            assertEquals(18, info.get("age"));
            assertEquals("md5x", info.get("idmd5"));
            assertEquals("adult", info.get("aa-status"));
            // While signed in, the distinct id is the uid read from the token.
            assertEquals("u42", PnSDK.getDistinctID());
        } finally {
            PnSP.remove("jwt");
            PnApplication.tempCache.remove("privateSigned");
            PnApplication.tempCache.remove("privateAntiAStatus");
        }
    }

    @Test
    public void signedOutHasNoAccountAndDistinctIdIsGuid() {
        PnSP.remove("jwt");
        PnApplication.tempCache.remove("privateSigned");
        assertNull(PnSDK.getAccountInfo());
        // With no token and no privateSigned, account info is null and the distinct id falls back
        // to the device guid.
        assertEquals(PnUtils.getGuid(), PnSDK.getDistinctID());
    }

    @Test
    public void signOutClearsAccountLogsProviderOutAndSaysBye() {
        PnSP.put("jwt", jwt("{\"uid\":\"u42\"}"));
        PnSP.put("loginType", "facebook");
        PnApplication.tempCache.put("privateSigned", "true");
        AccessToken.setCurrentAccessToken(new AccessToken("t", FacebookSdk.getApplicationId(), "fb7",
                null, null, null, null, null, null, null));
        // Clearing PnMessage's static web view makes signOut build a new toast page, which is read
        // back below.
        ReflectionHelpers.setStaticField(PnMessage.class, "mPnWebView", null);

        PnSDK.signOut(screen);

        assertEquals("", PnSP.get("jwt", ""));
        assertEquals("", PnSP.get("loginType", ""));
        assertFalse(Api.isSigned());
        assertNull(AccessToken.getCurrentAccessToken());
        // Sign-out also sends a broadcast with the action PnSDKPassportNotification.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "PnSDKPassportNotification".equals(i.getAction())));
        // The toast page gets the key once it has loaded (the host's onPageFinished).
        WebView toast = ReflectionHelpers.getStaticField(PnMessage.class, "mPnWebView");
        assertEquals("file:///android_asset/pnsdk/ui/pages/toast.html", shadowOf(toast).getLastLoadedUrl());
        // The 'BYE' key is loaded only after the toast page's client has seen onPageFinished.
        shadowOf(toast).getWebViewClient().onPageFinished(toast, shadowOf(toast).getLastLoadedUrl());
        assertEquals("javascript:PnSDKEntry('BYE')", shadowOf(toast).getLastLoadedUrl());
    }
}
