// Stand-in for the one-tap phone-number sign-in SDK, which no registry serves: the token result callback.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
