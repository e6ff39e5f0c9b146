// Stand-in for the one-tap phone-number sign-in SDK, which no registry serves: there is no carrier
// service, so the environment is never available and every token request fails; never a token.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {

    /** Code of the failure answered: getting a token failed, another sign-in must be used. */
    public static final String CODE_NOT_AVAILABLE = "600011";

    private static PhoneNumberAuthHelper instance;

    /** The SDK's log switch. */
    public static class Reporter {
        private boolean loggerEnable;

        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }

        public boolean isLoggerEnable() {
            return loggerEnable;
        }
    }

    private final Reporter reporter = new Reporter();
    private final Map<String, AuthRegisterViewConfig> registerViewConfigs = new LinkedHashMap<>();
    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private String authSDKInfo;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call makes listener the registered one. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    /** The helper made by getInstance, or null; lets a test reach the registered listener. */
    public static PhoneNumberAuthHelper getCurrentInstance() {
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public TokenResultListener getAuthListener() {
        return authListener;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public String getAuthSDKInfo() {
        return authSDKInfo;
    }

    /** No carrier service here, so the environment is never available. */
    public boolean checkEnvAvailable(int serviceType) {
        return false;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public AuthUIControlClickListener getUIClickListener() {
        return uiClickListener;
    }

    /** Pre-fetching the number fails: there is no carrier service. */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (listener != null) {
            listener.onTokenFailed("", notAvailableJson());
        }
    }

    /** No page is shown and no token is made: the registered listener hears onTokenFailed. */
    public void getLoginToken(Context context, int timeout) {
        if (authListener != null) {
            authListener.onTokenFailed(notAvailableJson());
        }
    }

    /** No sign-in page is ever open, so there is nothing to close. */
    public void quitLoginPage() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public AuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
        registerViewConfigs.put(viewId, config);
    }

    public Map<String, AuthRegisterViewConfig> getAuthRegisterViewConfigs() {
        return registerViewConfigs;
    }

    public void removeAuthRegisterViewConfig() {
        registerViewConfigs.clear();
    }

    /** Only views are kept, never XML layouts, so there is nothing to remove. */
    public void removeAuthRegisterXmlConfig() {
    }

    private static String notAvailableJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", CODE_NOT_AVAILABLE);
            json.put("msg", "one-tap phone-number sign-in is not available");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
