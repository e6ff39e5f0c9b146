/*
 * Produces Context and Resources objects that resolve resources in a chosen locale without
 * changing the app's own configuration. getLocale turns the SDK's short language codes into a
 * Locale. wrapLocale copies the context's current Configuration, sets that locale on the copy and
 * builds a new context from it, and getLocaleResource returns that new context's Resources.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.Locale;

public class LocaleConfigurationWrapper {
    /**
     * Wrap context for given locale
     */
    public static Context wrapLocale(@NonNull Context context, @NonNull Locale locale) {
        // Copying first keeps the locale change off the Configuration object that the caller's
        // resources own.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return wrapConfiguration(context, configuration);
    }

    private static Context wrapConfiguration(Context context, Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }


    /**
     * 获取设置对应国家的语言resource
     *
     * @param context
     * @param locale
     * @return
     */
    public static Resources getLocaleResource(Context context, Locale locale) {
        return wrapLocale(context, locale).getResources();
    }

    /*
     * 获取传过来的切换语言的Locale对象
     */
    public static Locale getLocale(@NonNull String language) {
        // Some languages accept both a country-style code and an ISO code ("jp"/"ja", "kr"/"ko",
        // "in"/"id"), and each pair maps to the same Locale. Any unrecognised code falls back to
        // English, and a null argument throws NullPointerException.
        Locale locale;
        if (language.equals("tw")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (language.equals("jp")) {
            locale = Locale.JAPAN;
        } else if (language.equals("ja")) {
            locale = Locale.JAPAN;
        } else if (language.equals("kr")) {
            locale = Locale.KOREA;
        } else if (language.equals("ko")) {
            locale = Locale.KOREA;
        } else if (language.equals("vi")) {
            locale = new Locale("vi", "VN");
        } else if (language.equals("th")) {
            locale = new Locale("th", "TH");
        } else if (language.equals("cn")) {
            locale = Locale.CHINA;
        } else if (language.equals("es")) {
            locale = new Locale("es", "ES");
        } else if (language.equals("ru")) {
            locale = new Locale("ru", "RU");
        } else if (language.equals("tr")) {
            locale = new Locale("tr", "TR");
        } else if (language.equals("de")) {
            locale = new Locale("de", "DE");
        } else if (language.equals("fr")) {
            locale = new Locale("fr", "FR");
        } else if (language.equals("pt")) {
            locale = new Locale("pt", "PT");
        } else if (language.equals("in")) {
            locale = new Locale("in", "ID");
        } else if (language.equals("id")) {
            locale = new Locale("in", "ID");
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

}
