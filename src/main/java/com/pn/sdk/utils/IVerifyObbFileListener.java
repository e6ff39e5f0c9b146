package com.pn.sdk.utils;

/**
 * OBB file check result with a message saying why it passed or failed.
 */
public interface IVerifyObbFileListener {
    /**
     * Branch on isSuccess; msg only explains the outcome.
     */
    void onVerifyFinish(boolean isSuccess, String msg);
}
