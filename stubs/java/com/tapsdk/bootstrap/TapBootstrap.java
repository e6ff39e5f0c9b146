// Stand-in for the Tap sign-in SDK, which no registry serves: there is no service, so sign-in always
// answers "not available" and there is never a token.
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TapLoginResultListener;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapConfig;

public class TapBootstrap {

    /** Code of the error that login answers. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    /** The config given to init, null before init. */
    public static TapConfig config;
    /** The listener last registered; a test may call it to try a result. */
    public static TapLoginResultListener loginResultListener;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
    }

    public static void registerLoginResultListener(TapLoginResultListener listener) {
        loginResultListener = listener;
    }

    /** Always fails: there is no Tap service behind this stand-in. */
    public static void login(Activity activity, int loginType, String[] permissions) {
        if (loginResultListener != null) {
            loginResultListener.loginFail(new TapError(ERROR_NOT_AVAILABLE, "Tap sign-in is not available"));
        }
    }

    /** Nobody is ever signed in, so there is no token. */
    public static AccessToken getCurrentToken() {
        return null;
    }

    /** Nobody is signed in, so there is nothing to sign out. */
    public static void logout() {
    }
}
