package com.pn.sdk.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Entry point: PnPermission.with(activity).runtime(requestCode) or .name(permission).
 */
public class PnPermission {

    private final Activity mActivity;

    private PnPermission(Activity activity) {
        mActivity = activity;
    }

    public static PnPermission with(Activity activity) {
        return new PnPermission(activity);
    }

    /**
     * The system's label of the permission, or its short name (the part after the last dot)
     * when it has none.
     */
    public String name(String permission) {
        PackageManager pm = mActivity.getPackageManager();
        try {
            // Throws NameNotFoundException for a permission the system does not know.
            CharSequence label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            // loadLabel falls back to the full permission string when there is no label
            if (!TextUtils.isEmpty(label) && !permission.equals(label.toString())) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unknown to the system: use the short name
        }
        // "android.permission.CAMERA" gives "CAMERA"; with no dot, lastIndexOf is -1 and the whole
        // string is returned.
        return permission.substring(permission.lastIndexOf('.') + 1);
    }

    /**
     * The request code is used both for Android's permission request and for the app settings
     * screen, whose result comes back through RuntimePermissionsRequester.onActivityResult.
     */
    public RuntimePermissionsRequester runtime(int requestCode) {
        // Each call makes a new requester with its own state.
        return new RuntimePermissionsRequester(mActivity, requestCode);
    }
}
