// Stand-in for the MSA OAID SDK, which no registry serves: there is no identifier library to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /** The real library loads its native part here; this stand-in has none, so nothing is done. */
    public static void InitEntry(Context context) {
    }
}
