// Stand-in for the Cocos2d-x engine's activity base (the engine is not rebuilt): there is no GL
// surface, so work queued for the "GL thread" runs on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    /**
     * Runs the work on the main thread: at once when already there, otherwise posted to it.
     */
    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues this onto its GL render thread; this stub may run the work at once,
        // before runOnGLThread returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
