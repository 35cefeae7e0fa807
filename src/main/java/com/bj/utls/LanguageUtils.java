/*
 * Keeps app-wide static language state: the key string for each of four languages, a map from each
 * enabled key to its Locale, a default key and a default Chinese key. One of the initLanguage
 * methods must run first, since it renames the keys and fills languageMap. After that, the key
 * stored in the default SharedPreferences under "setLanguage" (written by setLanguageKey) is
 * turned into a Locale by getLanguageByKey. A missing key falls back to defaultLanguage.
 * changeAppLanguage applies that Locale to the JVM default and to the Context's resources.
 * getKeyByLocale goes the other way, from a system Locale back to an enabled key.
 */
package com.bj.utls;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 语言类的工具
 *
 */
public class LanguageUtils {

    /**
     * 默认英文配置
     */
    public static String defaultLanguage = Language.EN;

    /**
     * Fallback that getKeyByLocale uses for Chinese locales whose own variant is not enabled; only
     * the three-argument initLanguage reassigns it.
     */
    public static String defaultCNLanguage = Language.CN;

    //葡萄牙文
    public static final Locale PT_LOCALE = new Locale("pt", "PT");
    /**
     * Key most recently passed to a changeAppLanguage(String) call that found a Locale; null until
     * such a call.
     */
    public static String LanguageKey;

    /**
     * 语言对象
     */
    public static class Language {
        /**
         * en
         */
        public static String EN = "en";
        /**
         * tc
         */
        public static String TC = "tc";
        /**
         * pt
         */
        public static String PT = "pt";
        /**
         * cn
         */
        public static String CN = "cn";
    }

    /**
     * 已启用的语言key与Locale的对应
     */
    public static Map<String, Locale> languageMap = new HashMap<>();


    /**
     * 每一项为 {key, 是否启用}，顺序为 简体、繁体、葡文、英文
     */
    public static void initLanguage(Object[] languages, String defaultKey, String defaultCNKey) {
        // Each element must be an Object[] of {String key, Boolean enabled}, or the casts throw
        // ClassCastException. Position 0 to 3 picks the Locale, and later positions are read but
        // ignored. languageMap is never cleared, so calling this again adds to the earlier
        // entries.
        for (int i = 0; i < languages.length; i++) {
            String key = (String) ((Object[]) languages[i])[0];
            boolean enabled = (boolean) ((Object[]) languages[i])[1];
//针对不同语言
            if (enabled) {
                // Example: {{"sc", true}, {"tc", false}, {"pt", false}, {"en", true}} sets
                // Language.CN to "sc" and the map to {sc→zh_CN, en→en}. Language.TC keeps its
                // previous value but is absent from the map.
                if (i == 0) {
                    Language.CN = key;
                    languageMap.put(Language.CN, Locale.SIMPLIFIED_CHINESE);
                } else if (i == 1) {
                    Language.TC = key;
                    languageMap.put(Language.TC, Locale.TRADITIONAL_CHINESE);
                } else if (i == 2) {
                    Language.PT = key;
                    languageMap.put(Language.PT, PT_LOCALE);
                } else if (i == 3) {
                    Language.EN = key;
                    languageMap.put(Language.EN, Locale.ENGLISH);
                }
            }
        }
        // Both defaults are stored as given and not checked against languageMap. If defaultKey is
        // not enabled, getLanguageByKey can return null for unknown keys.
        defaultLanguage = defaultKey;
        defaultCNLanguage = defaultCNKey;
        System.out.println(" Language.TC " + Language.TC);
        System.out.println(" Language.EN " + Language.EN);
        System.out.println(" Language.PT " + Language.PT);
        System.out.println(" Language.CN " + Language.CN);
        System.out.println(" Language.defaultLanguage " + defaultLanguage);
        System.out.println(" Language.defaultCNLanguage " + defaultCNLanguage);
    }

    /**
     * Same setup as the overload above, but the default is chosen by position, and
     * defaultCNLanguage is left unchanged.
     */
    public static void initLanguage(Object[] languages, Integer defaultIndex) {
        for (int i = 0; i < languages.length; i++) {
            String key = (String) ((Object[]) languages[i])[0];
            boolean enabled = (boolean) ((Object[]) languages[i])[1];
//针对不同语言
            if (enabled) {
                if (i == 0) {
                    Language.CN = key;
                    languageMap.put(Language.CN, Locale.SIMPLIFIED_CHINESE);
                } else if (i == 1) {
                    Language.TC = key;
                    languageMap.put(Language.TC, Locale.TRADITIONAL_CHINESE);
                } else if (i == 2) {
                    Language.PT = key;
                    languageMap.put(Language.PT, PT_LOCALE);
                } else if (i == 3) {
                    Language.EN = key;
                    languageMap.put(Language.EN, Locale.ENGLISH);
                }
            }
        }
        // Takes the key of that entry even if the entry is disabled. An index outside the array
        // throws, and null keeps the previous defaultLanguage.
        if (defaultIndex != null) {
            defaultLanguage = (String) ((Object[]) languages[defaultIndex])[0];
        }
        System.out.println(" Language.TC " + Language.TC);
        System.out.println(" Language.EN " + Language.EN);
        System.out.println(" Language.PT " + Language.PT);
        System.out.println(" Language.CN " + Language.CN);
        System.out.println(" Language.de " + defaultLanguage);
    }


    /**
     * 切换所得fragment与activity中文字
     *
     * @param key 语言
     */
    public static void changeAppLanguage(String key, Context context) {
        System.out.println(" LanguageUtils changeAppLanguage " + key);
        // This is null when neither key nor defaultLanguage is in languageMap. Then nothing is
        // switched and LanguageKey keeps its value.
        Locale locale = getLanguageByKey(key);
        if (locale == null) return;
        System.out.println(" LanguageUtils locale " + locale.toString());
        changeAppLanguage(locale, context);
        // Records the requested key even when the applied Locale came from the defaultLanguage
        // fallback.
        LanguageKey = key;
    }

    /**
     * Locale.setDefault affects the whole JVM. The fresh Configuration carries only the locale
     * before updateConfiguration is applied to this Context's resources.
     */
    private static void changeAppLanguage(Locale locale, Context context) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources()
                .getDisplayMetrics());
    }

    /*
     * 获取SharedPreferences中存储的languageKey，然后从languageMap中取出对应的Locale
     */
    public static Locale getLanguageByContent(Context context) {
        // 读取SharedPreferences中需要设置的语言
        String key = PreferenceManager.getDefaultSharedPreferences(context).getString("setLanguage", defaultLanguage);
        // Two fallbacks: with nothing stored the preference read returns defaultLanguage, and with
        // an unknown stored key getLanguageByKey falls back to defaultLanguage as well.
        return getLanguageByKey(key);
    }

    /**
     * 获取选中的key值
     */
    public static String getLanguageKey(Context context) {
        // Unlike getLanguageByContent, this returns null when no language has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "setLanguage", null);
    }

    public static void setLanguageKey(Context context, String key) {
        // commit() writes synchronously, so a read right after this call sees the new key.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setLanguage", key).commit();
    }

    /**
     * Matches on Locale.toString() prefixes. A bare "pt" or "en" locale has no "_" and so falls
     * through to defaultLanguage. Example: zh_TW returns TC if it is enabled, else
     * defaultCNLanguage if enabled, else defaultLanguage.
     */
    public static String getKeyByLocale(Locale locale) {
        System.out.println(" Language.locale " + locale);
        if (locale == null) return defaultLanguage;
        if (locale.toString().startsWith("pt_")) {
            if (languageMap.containsKey(Language.PT)) return Language.PT;
            return defaultLanguage;
        }
        if (locale.toString().startsWith("en_")) {
            if (languageMap.containsKey(Language.EN)) return Language.EN;
            return defaultLanguage;
        }
        if (locale.toString().startsWith("zh")) {//判断中文
            if (locale.toString().startsWith("zh_HK")
                    || locale.toString().startsWith("zh_TW")) {
                if (languageMap.containsKey(Language.TC)) return Language.TC;
                if (languageMap.containsKey(defaultCNLanguage)) return defaultCNLanguage;
                return defaultLanguage;
            } else if (locale.toString().startsWith("zh_CN")) {
                if (languageMap.containsKey(Language.CN)) return Language.CN;
                if (languageMap.containsKey(defaultCNLanguage)) return defaultCNLanguage;
                return defaultLanguage;
            }
            // Any other Chinese form, such as a bare "zh" or another region, goes to the Chinese
            // default when it is enabled.
            if (languageMap.containsKey(defaultCNLanguage)) return defaultCNLanguage;
            return defaultLanguage;
        }
        return defaultLanguage;
    }

    /**
     * 根据key获取Locale对象
     *
     * @param key value值
     * @return Locale
     */
    public static Locale getLanguageByKey(String key) {
        // A null or unmapped key yields null from the HashMap, which triggers the default lookup.
        Locale locale = languageMap.get(key);
        if (locale == null) locale = languageMap.get(defaultLanguage);
        return locale;
    }
}
