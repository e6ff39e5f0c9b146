// Stand-in for the Tap sign-in SDK, which no registry serves: a sign-in error with a code and a description.
package com.tapsdk.bootstrap.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class TapError extends Exception {

    public final int code;

    public TapError(int code, String message) {
        super(message);
        this.code = code;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("error_description", getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
