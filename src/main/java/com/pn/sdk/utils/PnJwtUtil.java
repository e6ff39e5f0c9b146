/*
 * Reads the stored JWT from PnSP and copies claims from its payload into a PnAccountInfo. decoded
 * picks the dot-separated segment at the given index, and getJson turns that segment from URL-safe
 * Base64 into UTF-8 text. parseJwt always passes index 1, which is the payload.
 */
package com.pn.sdk.utils;

import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Jwt相关的工具类
 */
public class PnJwtUtil {
    private static final String TAG = "PnSDK PnJwtUtil";

    /**
     * Always returns a PnAccountInfo, even on failure: a missing, malformed or non-JSON token is
     * caught and logged. Claims absent from the payload are simply left unset.
     */
    public static PnAccountInfo parseJwt() {
        PnAccountInfo pnAccountInfo = new PnAccountInfo();
        try {
            //获取jwt
            String jwtStr = (String) PnSP.get("jwt", "");
            // An empty stored token splits into a single element, so index 1 throws
            // ArrayIndexOutOfBoundsException, which the catch below handles.
            JSONObject jwtJSONObject = new JSONObject(decoded(jwtStr, 1));
            PnLog.d(TAG, "jwt passport json: " + jwtJSONObject.toString());
            // Set only after the payload has parsed, so a failed parse leaves jwt unset.
            pnAccountInfo.setJwt(jwtStr);
            //uid
            if (jwtJSONObject.has("uid")) {
                pnAccountInfo.setUid(jwtJSONObject.getString("uid"));
            }

            //iat
            if (jwtJSONObject.has("iat")) {
                pnAccountInfo.setIat(jwtJSONObject.getString("iat"));
            }

            //guid
            if (jwtJSONObject.has("guid")) {
                pnAccountInfo.setGuid(jwtJSONObject.getString("guid"));
            }

            //appid
            if (jwtJSONObject.has("appid")) {
                pnAccountInfo.setAppid(jwtJSONObject.getString("appid"));
            }

            //exp
            if (jwtJSONObject.has("exp")) {
                pnAccountInfo.setExp(jwtJSONObject.getString("exp"));
            }

            //vfp
            if (jwtJSONObject.has("vfp")) {
                pnAccountInfo.setVfp(jwtJSONObject.getString("vfp"));
            }

            //identifier
            if (jwtJSONObject.has("identifier")) {
                pnAccountInfo.setIdentifier(jwtJSONObject.getString("identifier"));
            }

            //provider
            if (jwtJSONObject.has("provider")) {
                pnAccountInfo.setProvider(jwtJSONObject.getString("provider"));
            }

            //age
            if (jwtJSONObject.has("age")) {
                // A value that cannot be read as an int throws here, which skips the claims after
                // it while keeping the ones already set.
                pnAccountInfo.setAge(jwtJSONObject.getInt("age"));
            }

            //idmd5
            if (jwtJSONObject.has("idmd5")) {
                pnAccountInfo.setIdmd5(jwtJSONObject.getString("idmd5"));
            }

        } catch (Exception e) {
            PnLog.e("解析JWT异常！");
            e.printStackTrace();
        }
        return pnAccountInfo;
    }

    private static String decoded(String jwtEncoded, int index) throws Exception {
        try {
            String[] split = jwtEncoded.split("\\.");
            return getJson(split[index]);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding expects '-' and '_' where standard Base64 uses '+' and '/', matching
        // how JWT segments are encoded.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
