package com.pn.sdk.thirdHelper;

/**
 * Share result callback: onError(null) or an empty message means the share succeeded, otherwise
 * the message says why it did not ("cancel", "error").
 */
public interface IFeedListener {
    /**
     * Also called on success; check the message before treating the call as a failure.
     */
    void onError(String error);
}
