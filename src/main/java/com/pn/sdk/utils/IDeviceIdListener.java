package com.pn.sdk.utils;

/**
 * Device id result; the id is "" when none could be read.
 */
public interface IDeviceIdListener {
    /**
     * Test for an empty id, not for null.
     */
    void onDeviceId(String deviceId);
}
