/*
 * Callback for a typed request: success with a result, failure with a message, then finish.
 */
package com.torvinor.beetle.game.interfaces;

public interface OnRequestListener<T> {
    void onSuccess(T result);
    void onFailed(String message);
    void onFinish();
}
