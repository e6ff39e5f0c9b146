/*
 * Wraps the TapTap bootstrap SDK for init, login, login-state checks and logout. Every public
 * method first calls isConfigTap, which reads the "tap_clientid" config entry; when it is empty
 * the method does nothing, and isLogining returns false. initTapTap hands the client id to the
 * bootstrap. login posts to the UI thread, registers a result listener and then starts login, and
 * the outcome reaches the caller's ILoginListener.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TapLoginResultListener;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapConfig;

public class TapHelper {
    private static final String TAG = "PnSDK TapTapHelper";

    public static void initTapTap(Activity mainActivity) {
        PnLog.d(TAG, "initTapTap()");
        //tap tap  初始化
        if(!isConfigTap()) return;

        String tapClientId = PnConfigParameterUtil.getConfig("tap_clientid");
        // Builds the config from the application context rather than the activity, with the
        // configured client id and region type 1.
        TapBootstrap.init(
                mainActivity,
                new TapConfig.Builder()
                        .withAppContext(mainActivity.getApplicationContext())
                        .withClientId(tapClientId)
                        .withRegionType(1).build());
    }

    private static void registerLoginResult(final ILoginListener listener) {
        PnLog.d(TAG, "registerLoginResult()");
        if(!isConfigTap()) return;
        // A new listener is registered on every login call; a success is forwarded as (true, json,
        // "") and a failure as (false, "", json).
        TapBootstrap.registerLoginResultListener(new TapLoginResultListener() {
            @Override
            public void loginSuccess(AccessToken accessToken) {
                PnLog.d(TAG, "onLoginSuccess: "+accessToken.toJSON());
                listener.onLoginResult(true, accessToken.toJSON(), "");
            }

            @Override
            public void loginFail(TapError error) {
                PnLog.d(TAG, "loginFail: "+error.toJSON());
                listener.onLoginResult(false, "", error.toJSON());
            }


            @Override
            public void loginCancel() {
                PnLog.d(TAG, "loginCancel");
                // A cancel is reported as a failure with both strings empty, so callers can tell
                // it apart from loginFail only by the empty error string.
                listener.onLoginResult(false, "", "");
            }
        });
    }

    /**
     * 用于判断是否已经登陆.
     *
     * @return 是否已经登陆
     */
    public static boolean isLogining() {
        PnLog.d(TAG, "isLogining()");
        if(!isConfigTap()) return false;

        // Login state is judged only by whether the bootstrap currently holds an access token.
        AccessToken res = TapBootstrap.getCurrentToken();
        if (res == null) {
            PnLog.d(TAG, "tap not login");
            return false;
        } else {
            PnLog.d(TAG, "tap is loging");
            return true;
        }
    }

    public static void login(final Activity activity, final ILoginListener listener) {
        PnLog.d(TAG, "login()");
        if(!isConfigTap()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is registered before login starts, so the result of this login has
                // a receiver.
                registerLoginResult(listener);
                TapBootstrap.login(activity, 0, new String[0]);
            }
        });
    }

    public static void logout() {
        PnLog.d(TAG, "logout()");
        if(!isConfigTap()) return;
        TapBootstrap.logout();
    }

    private static boolean isConfigTap(){
        PnLog.d(TAG, "isConfigTap()");
        // The id is read again on every check; a null or empty value means TapTap is treated as
        // not configured.
        String tapClientId = PnConfigParameterUtil.getConfig("tap_clientid");
        if (TextUtils.isEmpty(tapClientId)) {
            PnLog.d(TAG, "tapClientId is empty, not config tap");
            return false;
        }else {
            PnLog.d(TAG, "has tapClientId , config tap");
            return true;
        }
    }
}
