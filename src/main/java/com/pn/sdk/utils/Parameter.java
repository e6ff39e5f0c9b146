/*
 * A sorted string map used to build request parameters. As a TreeMap it keeps keys in ascending
 * order, so toParameterString gives a stable result, e.g. {b=2, a=1} becomes "a=1&b=2", and an
 * empty map gives "". add and addEncode return this so calls can be chained. Only addEncode
 * URL-encodes the value; keys are never encoded.
 */
package com.pn.sdk.utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class Parameter extends TreeMap<String ,String> {
    public Parameter add(String key, String val) {
        this.put(key, val);
        return this;
    }

    public Parameter addEncode(String key, String val) {
        String val_encode = CometUtility.urlencode(val);
        this.put(key, val_encode);
        return this;
    }

    public String toParameterString() {
        String res = "";
        Set<Map.Entry<String, String>> entrys = this.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            res += entry.getKey() + "=" + entry.getValue() + "&";
        }
        if (res.endsWith("&")) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }

    public String toParameterJson() {
        return new JSONObject(this).toString();
    }
}
