package com.torvinor.beetle;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torvinor.beetle.game.cocos2d.GameReceiver;
import com.torvinor.beetle.game.cocos2d.PlatformGame;
import com.torvinor.beetle.game.tools.GameInfo;
import com.torvinor.beetle.game.tools.PlatformLog;
import com.pn.sdk.PnSDK;
import com.pn.sdk.utils.PnConfigParameterUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * The game's activity: joins the engine's script side to GameImp and starts the SDK.
 * Script to Java: callNative(request); Java to script: sendMsgToJS(message).
 */
public class MainActivity extends Cocos2dxActivity {

    private static MainActivity instance;
    private GameReceiver gameReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so sendMsgToJS can reach this activity; onDestroy clears it only while it
        // still points here.
        instance = this;

        // init must come first: checkVersion and callNative both go through
        // PlatformGame.getInstance().game().
        PlatformGame.getInstance().init(this, new GameInfo().setAppVersionName(this).setAppVersionCode(this));
        PlatformGame.getInstance().game().checkVersion();

        gameReceiver = new GameReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PnSDK.ACTION_SDK_PASSPORT);
        filter.addAction(PnSDK.ACTION_PAYMENT);
        filter.addAction(PnSDK.ACTION_REQUEST_PAYMENT);
        // Paired with unregisterReceiver in onDestroy; the SDK's passport, payment and
        // payment-request broadcasts reach GameReceiver.
        registerReceiver(gameReceiver, filter);

        // config.json has no app key.
        PnSDK.startWithAppID(this,
                PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_APPID),
                "",
                PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_CHANNEL),
                PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_LANGUAGE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(gameReceiver);
        // A newer instance that set itself before this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Hands a message to the script side on the engine's thread, as
     * cc.NativeBridge.onNativeMessage("<message JSON as a string literal>").
     */
    public static void sendMsgToJS(JSONObject json) {
        // Read once into a local so a concurrent onDestroy cannot null it between the check and
        // the use.
        final MainActivity activity = instance;
        if (activity == null) {
            PlatformLog.e("sendMsgToJS: no MainActivity, dropped " + json);
            return;
        }
        // The JSON is quoted into a JS string literal, so the script receives a string: {"a":1} is
        // passed as "{\"a\":1}".
        final String script = "cc.NativeBridge.onNativeMessage(" + JSONObject.quote(json.toString()) + ")";
        // The script is posted to the engine's GL thread, whichever thread calls this.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * The script side's one entry into Java: request is the JSON of {type, data}, routed by
     * GameImp.eventDispatcher (which parses it); the reply is its JSON, or "" when there is none.
     */
    public static String callNative(String request) {
        JSONObject reply = PlatformGame.getInstance().game().eventDispatcher(request);
        // A null reply reaches the script side as "", never as null.
        return reply != null ? reply.toString() : "";
    }
}
