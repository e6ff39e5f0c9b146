/*
 * Tests WechatHelper against the real WeChat OpenSDK under Robolectric: sign-in and payment with
 * and without a WeChat package, and answers that come back through the entry activities. Requests
 * to WeChat are seen as activities started on the shadow application. Answers are sent with the
 * SDK's own MMessageActV2, so the entry activities parse them as they would in use. WechatHelper
 * keeps its api, sign-in listener and pending product in static fields. setUp therefore clears all
 * three by reflection before each test, and installWechat puts in an api built without signature
 * checking.
 */
package com.pn.sdk.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.phoenix.game.and.mxgl.wxapi.WXEntryActivity;
import tw.phoenix.game.and.mxgl.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class WechatHelperTest {
    /**
     * Order info in the JSON shape of WeChat's pay request; its prepayid is what the test later
     * finds in the outgoing intent.
     */
    private static final String ORDER_INFO = "{\"appid\":\"wx0123456789abcdef\",\"partnerid\":\"1900000109\","
            + "\"prepayid\":\"wx-prepay-1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n0nce\","
            + "\"timestamp\":\"1600000000\",\"sign\":\"S1GN\"}";

    private Application app;
    /**
     * Every listener callback as a string, in arrival order, so a test can assert the whole
     * sequence.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"api", "loginListener", "payProduct"}) {
            // Static state would otherwise carry over from one test to the next within the same
            // process.
            setStatic(name, null);
        }
    }

    @Test
    public void withoutWechatSignInFailsAndPaymentReportsNotInstalled() throws Exception {
        // Registration happens with no WeChat package installed.
        WechatHelper.regToWx(app); // as Api.init does
        PnMainActivity screen = screen(new Intent(app, PnMainActivity.class)
                .putExtra("type", "payment").putExtra("paytype", "weixin"));

        Api.getInstance().signIn(screen, "wechat", (ok, openId, error) -> heard.add(ok + "|" + openId + "|" + error));
        // Without WeChat, sign-in answers at once with false, an empty open id and the translated
        // install prompt.
        assertEquals("false||" + PnUtils.getTextTranslate("ALERT_INSTALL_WECHAT"), heard.get(0));

        // the payment page's "pay": onInstalled(false) only, nothing is sent to WeChat
        page(screen).Method("{\"method\":\"pay\",\"promiseId\":\"3\",\"productid\":\"gem_60\",\"data\":"
                + quote("{\"provider\":\"weixin\",\"orderid\":\"o-1\",\"info\":" + quote(ORDER_INFO) + ",\"price\":600}") + "}");
        // The payment screen finishes and shows the not-installed toast, and no activity is
        // started, so nothing was sent to WeChat.
        assertTrue(screen.isFinishing());
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void authAnswerReachesTheSignInListenerAsCode() throws Exception {
        installWechat();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Api.getInstance().signIn(activity, "wechat", (ok, openId, error) -> heard.add(ok + "|" + openId + "|" + error));
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The auth request targets the WeChat package and asks for the snsapi_userinfo scope,
        // rebuilt here from the intent extras.
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWechat.getExtras()).scope);
        // The listener stays silent until WeChat answers.
        assertTrue(heard.isEmpty());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = "login";
        // The entry activity finishes right after it hands the answer on.
        assertTrue(answerFromWechat(WXEntryActivity.class, resp).isFinishing());
        // The auth code arrives in the open-id position, with an empty error.
        assertEquals("true|wx-code-1|", heard.get(0));

        // a refusal answers false with WeChat's message
        Api.getInstance().signIn(activity, "wechat", (ok, openId, error) -> heard.add(ok + "|" + openId + "|" + error));
        // The second auth request is taken off the queue so it does not linger.
        shadowOf(app).getNextStartedActivity();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.errStr = "auth denied";
        answerFromWechat(WXEntryActivity.class, denied);
        // A denial gives false, an empty id and WeChat's errStr.
        assertEquals("false||auth denied", heard.get(1));
    }

    @Test
    public void pageLoginWithWechatOpensTheRequestLoginScreen() throws Exception {
        installWechat();
        PnMainActivity signIn = screen(new Intent(app, PnMainActivity.class));
        page(signIn).Method("{\"method\":\"login\",\"promiseId\":\"5\",\"provider\":\"wechat\",\"extra\":\"\"}");
        // The page's login call with provider wechat sends an auth request to WeChat.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-2";
        answerFromWechat(WXEntryActivity.class, resp);

        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("requestLogin", next.getStringExtra("type"));
        assertEquals("wechat", next.getStringExtra("provider"));
        assertEquals("wx-code-2", next.getStringExtra("openid"));
        // After the auth answer, the sign-in screen starts a requestLogin screen carrying the
        // provider and the code as "openid", and then finishes itself.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void payAnswersReachTheProductListener() throws Exception {
        installWechat();
        IWechatPaymentListener listener = new IWechatPaymentListener() {
            public void onPaymentSuccess(String code) { heard.add("success " + code); }
            public void onError() { heard.add("error"); }
            public void onCancel() { heard.add("cancel"); }
            public void onInstalled(boolean isInstalled) { heard.add("installed " + isInstalled); }
        };
        // The product carries the listener that the later answer must reach.
        WechatHelper.sendPayReq(ORDER_INFO, new PnProduct("gem_60", "o-1", 600, listener));
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The prepay id travels in the _wxapi_payreq_prepayid extra.
        assertEquals("wx-prepay-1", toWechat.getStringExtra("_wxapi_payreq_prepayid"));

        PayResp paid = new PayResp();
        paid.prepayId = "wx-prepay-1";
        // Success reports the prepayId from the answer.
        assertTrue(answerFromWechat(WXPayEntryActivity.class, paid).isFinishing());

        // A second order reuses the same listener, and each sendPayReq reports "installed true"
        // before sending.
        WechatHelper.sendPayReq(ORDER_INFO, new PnProduct("gem_60", "o-2", 600, listener));
        shadowOf(app).getNextStartedActivity();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answerFromWechat(WXPayEntryActivity.class, cancelled).isFinishing());

        // The full sequence shows each answer reaches the listener of the order that was pending.
        assertEquals(List.of("installed true", "success wx-prepay-1", "installed true", "cancel"), heard);
    }

    /**
     * WeChat present for the real SDK: the package (with the pay entry meta-data WeChat declares)
     * and an IWXAPI that skips the signature check, since WeChat's certificate is not faked here.
     */
    private void installWechat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.pay.EntryUI");
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // This api replaces whatever registration stored, so the real SDK calls that follow use
        // it.
        setStatic("api", WXAPIFactory.createWXAPI(app, WechatHelper.getAppId(), false));
    }

    /** WeChat's answer, sent to the entry activity the way the SDK's MMessageActV2 sends. */
    private <T extends Activity> T answerFromWechat(Class<T> entry, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + WechatHelper.getAppId();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send must succeed; it starts the entry activity, which is then built from that recorded
        // intent with only create() run, which is enough for it to deliver the answer and finish.
        assertTrue(MMessageActV2.send(app, args));
        return Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).create().get();
    }

    private static PnMainActivity screen(Intent intent) {
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        // The looper is idled so that work posted during the screen's startup has run before the
        // test drives it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static JsApi page(Activity screen) {
        WebView webView = screen.findViewById(R.id.pnWebview);
        // The page's bridge is fetched under JsApi.PNSDK_NATIVE from the screen's R.id.pnWebview.
        return (JsApi) shadowOf(webView).getJavascriptInterface(JsApi.PNSDK_NATIVE);
    }

    private static String quote(String s) {
        // JSONObject.quote wraps the text in quotes and escapes it, so a JSON document can be
        // nested as a string value.
        return org.json.JSONObject.quote(s);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = WechatHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field on WechatHelper itself.
        field.set(null, value);
    }
}
