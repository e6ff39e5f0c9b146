package com.torvinor.beetle.game.tools;

/**
 * Tracks the activity in front and whether the app is in the background, fed by MainApplication's
 * activity lifecycle callbacks (started minus stopped).
 */
public class AppBackgroundManager {

    private static final AppBackgroundManager instance = new AppBackgroundManager();

    /**
     * Goes up on each start and down on each stop; zero or below counts as background.
     */
    private int startedCount;
    private String topActivity;

    private AppBackgroundManager() {
    }

    public static AppBackgroundManager getInstance() {
        return instance;
    }

    public void onActivityStarted(String activityName) {
        startedCount++;
        // Not cleared on stop, so in the background this still names the last activity started.
        topActivity = activityName;
    }

    public void onActivityStopped() {
        startedCount--;
    }

    /**
     * True while no activity is started.
     */
    public boolean isBackground() {
        return startedCount <= 0;
    }

    /**
     * The local class name of the activity started last.
     */
    public String getTopActivity() {
        return topActivity;
    }
}
