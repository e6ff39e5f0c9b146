/*
 * Receives a sign-in outcome: success flag, account id, or error message.
 */
package com.pn.sdk.thirdHelper;

public interface ILoginListener {
    void onLoginResult(boolean isSuccess, String openId, String errMsg);
}
