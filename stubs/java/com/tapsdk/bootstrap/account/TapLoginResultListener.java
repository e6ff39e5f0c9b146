// Stand-in for the Tap sign-in SDK, which no registry serves: the sign-in result callback.
package com.tapsdk.bootstrap.account;

import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.AccessToken;

public interface TapLoginResultListener {

    void loginSuccess(AccessToken accessToken);

    void loginFail(TapError error);

    void loginCancel();
}
