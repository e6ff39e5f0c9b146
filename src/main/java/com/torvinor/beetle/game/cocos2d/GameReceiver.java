/*
 * Turns PnSDK broadcasts into calls on the game, choosing the branch by the intent's action
 * string. Login and payment outcomes are packed into JSONObjects and passed to the GameImp held by
 * PlatformGame. A payment request reads server and role data from PlatformGame's GameInfo and
 * starts a purchase through PnSDK. PlatformGame.init must have run first, because the
 * payment-request branch uses the GameInfo directly and outside any try block.
 */
package com.torvinor.beetle.game.cocos2d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.beetle.MainActivity;
import com.torvinor.beetle.game.tools.PlatformLog;
import com.pn.sdk.PnSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameReceiver extends BroadcastReceiver {
    final String TAG = "MyBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.equals(action, "PnSDKPassportNotification")) {
            PlatformLog.d(TAG, "游戏接收到广播：PnSDKPassportNotification");

            //获取Uid
            Map<String, Object> accountInfo = PnSDK.getAccountInfo();
            // A null account map means no one is logged in. In that case the game gets loginFailed
            // with an empty object, and nothing further runs.
            if(accountInfo == null) {
                PlatformLog.d(TAG, "游戏接收到PnSDKPassportNotification广播，账户没登录不向下执行代码");
                try {
                    JSONObject object = new JSONObject();
                    PlatformGame.getInstance().game().loginFailed(object);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                return;
            }
            final String uid = (String)accountInfo.get("uid");
            final String jwt = (String) accountInfo.get("jwt");
            // The cast unboxes an Integer, so the map must hold an Integer under "age". A missing
            // or differently typed value throws here, outside the try block, and the exception
            // propagates out of onReceive.
            final int age = (int) accountInfo.get("age");
            final String idmd5 = (String) accountInfo.get("idmd5");
            final String aaStatus = (String) accountInfo.get("aa-status");
            //通知游戏中心
            PlatformLog.d(TAG, "PnAccountInfo ,uid: " + uid);
            try {
                JSONObject object = new JSONObject();
                object.put("uid", uid);
                object.put("jwt", jwt);
                object.put("age", age);
                object.put("idmd5", idmd5);
                object.put("aa-status", aaStatus);
                PlatformGame.getInstance().game().loginSuccess(object);
            } catch (Exception e) {
                PlatformLog.e(e);
            }
        } else if (TextUtils.equals(action, "PnSDKPaymentNotification")) {
            PlatformLog.d(TAG, "游戏接收到广播：PnSDKPaymentNotification");

            String productId = intent.getStringExtra("productid");
            String transactionid = intent.getStringExtra("transactionid");

            // A missing or empty transactionid counts as a failed payment, and the game receives
            // an empty object. Otherwise, all four extras are read again from the intent. Any
            // extra that is absent is null, and JSONObject.put drops that key.
            if (TextUtils.isEmpty(transactionid)) {
                PlatformLog.d(TAG, "游戏广播接收，充值失败，transactionid is empty!");
                try {
                    JSONObject object = new JSONObject();
                    PlatformGame.getInstance().game().payFailed(object);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
            }
            else{
                PlatformLog.d(TAG, "游戏广播接收，充值成功 " + productId);
                try {

                    JSONObject object = new JSONObject();
                    object.put("productid", intent.getStringExtra("productid"));
                    object.put("nonce", intent.getStringExtra("nonce"));
                    object.put("orderid", intent.getStringExtra("orderid"));
                    object.put("transactionid", intent.getStringExtra("transactionid"));
                    PlatformGame.getInstance().game().paySuccess(object);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
            }
        } else if (TextUtils.equals(action, "PnSDKRequestPaymentNotification")) {
            PlatformLog.d(TAG, "游戏接收到广播：PnSDKRequestPaymentNotification");
            String productId = intent.getStringExtra("productid");
            // The server id is sent as a string, while the role id and level travel in customData.
            // The fourth argument to payWithProductID is always "".
            String serverId = String.valueOf(PlatformGame.getInstance().gameInfo().getServerId());
            Map<String, Object> customData = new HashMap<String, Object>();
            customData.put("roleid", PlatformGame.getInstance().gameInfo().getRoleId());
            customData.put("level", PlatformGame.getInstance().gameInfo().getRoleLevel());
            PlatformLog.d(TAG, "需要发起购买的产品项ID: " + productId + ":" + customData.toString());
            // The context is cast to MainActivity, so this branch works only when the receiver was
            // registered from a MainActivity.
            PnSDK.payWithProductID((MainActivity)context, productId, serverId, "", customData);
        }
    }


}
