// Stand-in for the Cocos2d-x engine's script bridge (the engine is not rebuilt): there is no
// script engine, so every string Java evaluates is kept for a test or runner to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Every script string handed to evalString, in order.
     */
    public static final List<String> evaluated = new ArrayList<>();

    public static void evalString(String value) {
        evaluated.add(value);
    }
}
