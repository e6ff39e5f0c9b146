// Stand-in for the one-tap phone-number sign-in SDK, which no registry serves: clicks on a view added to the page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {

    void onClick(Context context);
}
