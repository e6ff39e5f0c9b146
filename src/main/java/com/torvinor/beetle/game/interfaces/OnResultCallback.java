/*
 * Single-method callback that returns a result as a string.
 */
package com.torvinor.beetle.game.interfaces;

public interface OnResultCallback {
    void onResult(String result);
}
