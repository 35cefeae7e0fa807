package gov.ralvonia.stepoutmacau.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
