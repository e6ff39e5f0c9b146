/*
 * Boots the application from the manifest under Robolectric. It checks that the application is
 * MainApplication, that the SDK config gives appid "10001", that the launcher intent opens
 * RequestPermissionActivity, and that app_name, read through the tw.phoenix.game.and.mxgl R class,
 * is "Beetle".
 */
package com.torvinor.beetle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.torvinor.beetle.game.cocos2d.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithManifestResourcesAndAssets() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertEquals("10001", PnConfigParameterUtil.getConfig("appid"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(RequestPermissionActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Beetle", app.getString(tw.phoenix.game.and.mxgl.R.string.app_name));
    }
}
