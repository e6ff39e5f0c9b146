package com.pn.sdk.permissions;

import java.util.List;

/**
 * The outcome of one runtime request, heard once: every requested permission is in exactly one
 * of the two lists (a cancelled request puts the rest in denied).
 */
public interface IRequestPermissionsListener {
    /**
     * Both lists are fresh copies, so the listener may keep or change them.
     */
    void onRequestPermissionsResult(List<String> granted, List<String> denied);
}
