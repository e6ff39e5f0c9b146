// Stand-in for the one-tap phone-number sign-in SDK, which no registry serves: the pre-fetch result callback.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
