/*
 * Mirrors the Android Activity lifecycle callbacks so they can be forwarded to a handler. Only
 * onCreate receives the Activity itself; the other calls carry just their own arguments.
 */
package com.torvinor.beetle.game.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface LifecycleInterface {
    void onCreate(Activity activity, Bundle bundle);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onRestart();
    void onSaveInstanceState(Bundle bundle);
    void onRestoreInstanceState(Bundle bundle);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);
    void onConfigurationChanged(Configuration newConfig);
}
