/*
 * Process-wide holder that links the game's Activity and GameInfo to a lazily built GameImp. init
 * must be called before game(), because the GameImp is created only once, on the first game()
 * call, from the activity and info current at that moment. Later init calls do not rebuild the
 * GameImp.
 */
package com.torvinor.beetle.game.cocos2d;

import android.app.Activity;

import com.torvinor.beetle.game.tools.GameImp;
import com.torvinor.beetle.game.tools.GameInfo;

public class PlatformGame {

    private PlatformGame() {
        System.out.println("Singleton has loaded");
    }

    /**
     * The holder class defers building the singleton until the first getInstance call.
     */
    private static class PlatformGameHolder {
        private static PlatformGame instance = new PlatformGame();
    }

    public static final PlatformGame getInstance() {
        return PlatformGameHolder.instance;
    }

    private static Activity mainActivity;
    private GameInfo gameInfo;
    private GameImp  gameInstance;

    public PlatformGame init(Activity activity, GameInfo info) {
        mainActivity = activity;
        gameInfo = info;
        return this;
    }
    public GameImp game() {
        if (gameInstance == null) {
            gameInstance = new GameImp(mainActivity, gameInfo);
        }

        return gameInstance;
    }

    public GameInfo gameInfo() {
        return gameInfo;
    }
}
