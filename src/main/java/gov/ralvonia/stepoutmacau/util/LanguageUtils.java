/*
 * Maps short language codes to Locales and applies the chosen Locale to the app's resources.
 * initLanguage must run first: it fills languageMap and may rename the codes held in Language from
 * a table of code and supported pairs, and every later lookup depends on that map. getKeyByLocale
 * turns a device Locale into one of these codes, getLanguageByKey turns a code back into a Locale
 * with defaultLanguage as fallback, and changeAppLanguage applies it. The user's pick is kept in
 * default shared preferences under setLanguage, apart from the in-memory LanguageKey.
 */
package gov.ralvonia.stepoutmacau.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 多语言工具
 *
 */
public class LanguageUtils {

  /**
   * Codes are public and not final, and initLanguage overwrites them with the codes it is given,
   * so compare against these fields rather than literal strings.
   */
  public static class Language {
    // 中文
    public static String CN = "cn";
    // 繁體
    public static String TC = "tc";
    // 葡萄牙
    public static String PT = "pt";
    // 英文
    public static String EN = "en";
    // 日文
    public static String JA = "ja";
    // 韩文
    public static String KO = "ko";

  }

  //默认中文
  public static String defaultCNLanguage = Language.CN;

  // 默认英文
  public static String defaultLanguage = Language.EN;
  /**
   * Portuguese as used in Portugal, for the PT slot, since Locale has no constant for it.
   */
  public static final Locale PT_LOCALE = new Locale("pt", "PT");
  //放的语言列表
  public static Map<String, Locale> languageMap = new HashMap<>();
  /**
   * Code last applied by changeAppLanguage(String, Context); null until then and never saved to
   * storage.
   */
  public static String LanguageKey = null;

  /**
   * @param languages
   * @param defaultLanguage 默认的使用
   * @param defaultCNLanguage 中文使用哪国的
   */
  public static void initLanguage(Object languages[], String defaultLanguage, String defaultCNLanguage) {
    // Position in the table fixes the slot: index 0 is CN, 1 TC, 2 PT, 3 EN, 4 JA, 5 KO, and
    // entries past index 5 are ignored. Each entry must be an Object[] whose first item is a
    // String code and whose second is a non-null Boolean.
    for (int i = 0; i < languages.length; i++) {
      // 语言
      String language = (String) ((Object[]) languages[i])[0];
      // 是否支持
      Boolean supported = (Boolean) ((Object[]) languages[i])[1];
      // Unsupported entries leave the slot's code unchanged and add nothing to languageMap; the
      // map is never cleared, so a second call adds to what the first one put in.
      if (supported) {
        if (i == 0) {
          Language.CN = language;// 中文
          languageMap.put(Language.CN, Locale.SIMPLIFIED_CHINESE);
        } else if (i == 1) {
          Language.TC = language; // 繁體
          languageMap.put(Language.TC, Locale.TRADITIONAL_CHINESE);
        } else if (i == 2) {
          Language.PT = language; // 葡萄牙
          languageMap.put(Language.PT, PT_LOCALE);
        } else if (i == 3) {
          Language.EN = language; // 英文
          languageMap.put(Language.EN, Locale.ENGLISH);
        } else if (i == 4) {
          Language.JA = language;
          languageMap.put(Language.JA, Locale.JAPAN);
        } else if (i == 5) {
          Language.KO = language;
          languageMap.put(Language.KO, Locale.KOREA);
        }
      }
    }
    // Both defaults are stored as given, whether or not languageMap has them.
    LanguageUtils.defaultLanguage = defaultLanguage;
    // 中文使用哪一国的
    LanguageUtils.defaultCNLanguage = defaultCNLanguage;

    System.out.println(" Language.TC " + Language.TC);
    System.out.println(" Language.EN " + Language.EN);
    System.out.println(" Language.PT " + Language.PT);
    System.out.println(" Language.CN " + Language.CN);
    System.out.println(" Language.JA " + Language.JA);
    System.out.println(" Language.KO " + Language.KO);
    System.out.println(" Language.defaultLanguage " + defaultLanguage);
    System.out.println(" Language.defaultCNLanguage " + defaultCNLanguage);
  }

  /**
   * 直接初始化语言
   *
   * @param defaultLanguageIndex 标志的是默认的索引
   */
  public static void initLanguage(Object languages[], Integer defaultLanguageIndex) {
    for (int i = 0; i < languages.length; i++) {
      // 语言
      String language = (String) ((Object[]) languages[i])[0];
      // 是否支持
      Boolean supported = (Boolean) ((Object[]) languages[i])[1];
      if (supported) {
        if (i == 0) {
          Language.CN = language;// 中文
          languageMap.put(Language.CN, Locale.SIMPLIFIED_CHINESE);
        } else if (i == 1) {
          Language.TC = language; // 繁體
          languageMap.put(Language.TC, Locale.TRADITIONAL_CHINESE);
        } else if (i == 2) {
          Language.PT = language; // 葡萄牙
          languageMap.put(Language.PT, PT_LOCALE);
        } else if (i == 3) {
          Language.EN = language; // 英文
          languageMap.put(Language.EN, Locale.ENGLISH);
        } else if (i == 4) {
          Language.JA = language;
          languageMap.put(Language.JA, Locale.JAPAN);
        } else if (i == 5) {
          Language.KO = language;
          languageMap.put(Language.KO, Locale.KOREA);
        }
      }
    }
    // The default is the code at the given index, taken even if that entry is marked unsupported;
    // null keeps the current defaultLanguage. This overload leaves defaultCNLanguage unchanged.
    if(defaultLanguageIndex!=null){
      LanguageUtils.defaultLanguage = (String) ((Object[]) languages[defaultLanguageIndex])[0];
    }
    System.out.println(" Language.TC " + Language.TC);
    System.out.println(" Language.EN " + Language.EN);
    System.out.println(" Language.PT " + Language.PT);
    System.out.println(" Language.CN " + Language.CN);
    System.out.println(" Language.JA " + Language.JA);
    System.out.println(" Language.KO " + Language.KO);
    System.out.println(" Language.de " + defaultLanguage);
  }


  /**
   * 設置appLanguage爲用戶選擇的語言
   *
   */
  public static void changeAppLanguage(String language, Context context) {
    System.out.println(" LanguageUtils changeAppLanguage " + language);
    // 本地语言设置
    Locale myLocale = getLanguageByKey(language);
    System.out.println(" LanguageUtils locale " + myLocale.toString());
    changeAppLanguage(myLocale, context);
    // LanguageKey is set only after the configuration update.
    LanguageKey = language;
  }

  static void changeAppLanguage(Locale locale, Context context) {
    // Changes the JVM-wide default Locale as well as the given context's resources, so formatting
    // that uses Locale.getDefault() follows the same language.
    Locale.setDefault(locale);
    Configuration configuration = new Configuration();
    // setLocale exists from API 17; older versions assign the public locale field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLocale(locale);
    } else {
      configuration.locale = locale;
    }
    // 更新配置
    context.getResources().updateConfiguration(configuration,
            context.getResources().getDisplayMetrics());
  }

  public static Locale getLanguageByContent(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The saved code under setLanguage, or defaultLanguage when nothing is saved, is converted
    // with the same fallback as getLanguageByKey.
    String language = preferences.getString("setLanguage", defaultLanguage);
    return getLanguageByKey(language);
  }

  // 得到语言的key
  public static String getLanguageKey(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // No default here, so null means no choice has been saved yet.
    String language = preferences.getString("setLanguage", null);
    return language;
  }

  // 设置语言key
  public static void setLanguageKey(Context context, String languageKey) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // commit writes synchronously and blocks until the value is stored.
    preferences.edit().putString("setLanguage", languageKey).commit();
  }

  /**
   * 根据当前的语言，得到key
   *
   * @param locale
   * @return
   */
  public static String getKeyByLocale(Locale locale) {
    System.out.println(" Language.locale " + locale);
    // Languages are tested in the order pt, en, ja, ko, then zh; a matching language whose code is
    // missing from languageMap returns defaultLanguage instead of going on.
    if (locale == null) {
      return defaultLanguage;
    }
    if (locale.getLanguage().equals(new Locale("pt").getLanguage())) {
      if (languageMap.containsKey(Language.PT)) {
        return Language.PT;
      } else {
        return defaultLanguage;
      }
    } else if (locale.getLanguage().equals(new Locale("en").getLanguage())) {
      if (languageMap.containsKey(Language.EN)) {
        return Language.EN;
      } else {
        return defaultLanguage;
      }
    } else if (locale.getLanguage().equals(new Locale("ja").getLanguage())) {
      if (languageMap.containsKey(Language.JA)) {
        return Language.JA;
      } else {
        return defaultLanguage;
      }
    } else if (locale.getLanguage().equals(new Locale("ko").getLanguage())) {
      if (languageMap.containsKey(Language.KO)) {
        return Language.KO;
      } else {
        return defaultLanguage;
      }
    }
    // Android 5.0 or higher require Checking getScript() before getCountry()
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and up a zh Locale that has a script is decided by the script alone: Hans gives
      // CN and any other script gives TC, before the country is looked at.
      if (StringUtils.isNotEmpty(locale.getScript())
              && locale.getLanguage().equals(new Locale("zh").getLanguage())) {
        switch (locale.getScript()) {
          case "Hans":
            return Language.CN;
          case "Hant":
            return Language.TC;
          default:
            return Language.TC;

        }
      }
    }
    // Without a script, country CN gives CN and TW, MO or HK give TC; e.g. zh_HK gives TC while
    // zh_SG falls through to defaultLanguage. CN and TC are returned even when languageMap lacks
    // them.
    if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
      if (locale.getCountry().equals(new Locale("zh", "CN").getCountry())) {
        return Language.CN;
      } else if (locale.getCountry().equals(new Locale("zh", "TW").getCountry())
              || locale.getCountry().equals(new Locale("zh", "MO").getCountry())
              || locale.getCountry().equals(new Locale("zh", "HK").getCountry())) {
        return Language.TC;
      }
    }
    return defaultLanguage;
  }


  public static Locale getLanguageByKey(String language) {
    // Returns null when neither the code nor defaultLanguage has an entry, e.g. before
    // initLanguage has run.
    Locale selectLanguage = languageMap.get(language);
    if (selectLanguage == null) {
      selectLanguage = languageMap.get(defaultLanguage);
    }
    return selectLanguage;
  }


}
