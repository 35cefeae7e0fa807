package gov.ralvonia.stepoutmacau.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the app language to a context.
 */
public class LocaleManager {

    /**
     * Uses the language stored under "setLanguage". Application.attachBaseContext runs before
     * LanguageUtils.initLanguage fills the language map; then there is no locale yet and the
     * context is returned unchanged.
     */
    public static Context setLocale(Context context) {
        Locale locale = LanguageUtils.getLanguageByContent(context);
        return locale == null ? context : setLocale(context, locale);
    }

    /**
     * Sets the default locale and the locale of the context's resources. Returns a context
     * configured for the locale (the same context before API 17).
     */
    public static Context setLocale(Context context, Locale locale) {
        LanguageUtils.changeAppLanguage(locale, context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(context.getResources().getConfiguration());
        }
        return context;
    }
}
