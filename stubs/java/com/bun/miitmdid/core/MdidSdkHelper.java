// Stand-in for the MSA OAID SDK, which no registry serves: no device supports it, so no OAID is ever given.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    /** Return code meaning "device not supported". */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Answers "not supported": the listener hears isSupport=false with no supplier, and the
     * "device not supported" code is returned.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
