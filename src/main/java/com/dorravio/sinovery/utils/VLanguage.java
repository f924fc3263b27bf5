package com.dorravio.sinovery.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.Locale;

/**
 * The app language: "zh" is Simplified Chinese, anything else English. The choice is kept under
 * "language".
 */
public class VLanguage {

    /**
     * The saved choice, or else the language of the current locale.
     */
    public static String localLanguage(Context context) {
        String current = context.getResources().getConfiguration().locale.getLanguage();
        return (String) VMSPUtil.get("language", current);
    }

    /**
     * Switches the locale of the given context and of the application, and keeps the choice.
     */
    public static void changeAppLanguage(Context context, String language) {
        Locale locale = language.equals("zh") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        VMSPUtil.put("language", language);
    }
}
