package com.pn.sdk.permissions;

import androidx.annotation.NonNull;

/**
 * Runs before a step of a request (e.g. to show a dialog); the step happens only when the
 * executor is told to go on.
 */
public interface RequestInterceptor<T> {

    /**
     * Call exactly one of execute or cancel; if neither is called the request waits and the
     * listener is never answered.
     */
    void intercept(@NonNull T data, @NonNull Executor executor);

    interface Executor {
        /** Go on with the step. */
        void execute();

        /** Stop the whole request. */
        void cancel();
    }
}
