/*
 * Named int codes for platform actions; no constant uses 4, so SERVICE_CENTER is 5.
 */
package com.torvinor.beetle.game.other;

public enum ApiCode {
    LOGOUT(0),
    EXIT(1),
    USER_CENTER(2),
    SWITCH_USER(3),
    SERVICE_CENTER(5);

    private final int code;

    ApiCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
