// Stand-in for the Tap sign-in SDK, which no registry serves: a sign-in token. The stand-in never makes
// one itself; a test builds one to try a success through the registered listener.
package com.tds.common.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {

    public final String kid;
    public final String accessToken;
    public final String tokenType;
    public final String macKey;
    public final String macAlgorithm;

    public AccessToken(String kid, String accessToken, String tokenType, String macKey, String macAlgorithm) {
        this.kid = kid;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("kid", kid);
            json.put("access_token", accessToken);
            json.put("token_type", tokenType);
            json.put("mac_key", macKey);
            json.put("mac_algorithm", macAlgorithm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
