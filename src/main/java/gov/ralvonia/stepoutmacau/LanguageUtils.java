/*
 * Maps short language keys to Locale objects and switches the app's resources to the chosen
 * locale. One of the initLanguage overloads must run first. It fills languageMap from a
 * configuration array and overwrites the mutable keys in Language. Afterwards getLanguageByKey and
 * getKeyByLocale recognise only keys present in that map. setLanguageKey stores the chosen key in
 * the "setLanguage" preference, and getLanguageByContent or getLanguageKey read it back;
 * changeAppLanguage applies a key to the running resources and records it in LanguageKey, and all
 * of this state is static and shared across the process.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *   
* 类描述：语言切换
 */
public class LanguageUtils {

    /**
     * Fallback key that getKeyByLocale uses for Chinese locales whose specific variant is not
     * enabled; only the first initLanguage overload changes it.
     */
    public static String defaultCNLanguage = Language.CN;
    
    /**
     * Fallback key used when a requested key or device locale has no enabled match;
     * getLanguageByKey looks it up in turn, so it should name a key present in languageMap.
     */
    public static String defaultLanguage = Language.EN;
    
    /**
     * Key most recently applied by the public changeAppLanguage; it stays null until that method
     * is called.
     */
    public static String LanguageKey = null;
    
	public static final Locale PT_LOCALE = new Locale("pt", "PT");
	
	/**
	 * Holds the enabled keys and their locales; a key appears here only if initLanguage found its
	 * entry switched on.
	 */
	public static Map<String, Locale> languageMap = new HashMap<String, Locale>();

	/**
	 * Default key strings that initLanguage replaces with the keys the configuration supplies, so
	 * compare against these fields rather than literal strings.
	 */
	public static class Language {
		public static String TC = "tc";
		public static String PT = "pt";
		public static String EN = "en";
		
		public static String CN = "cn";
		
		public static String JA= "ja";
		
		public static String KO = "ko";
	}

	/**
	 * Each element of languageKey must itself be an Object[] of {String key, Boolean enabled}, and
	 * its position fixes the locale: 0 simplified Chinese, 1 traditional Chinese, 2 Portuguese, 3
	 * English, 4 Japanese, 5 Korean, with later positions ignored. A disabled entry keeps the old
	 * Language key and adds no map entry. Both defaults are overwritten with the arguments as
	 * given, without checking that they are enabled.
	 */
	public static void initLanguage(Object[] languageKey, String defaultLanguage, String defaultCNLanguage) {
				for ( int i = 0; i < languageKey.length; i++) {
					String key = (String) ((Object[]) languageKey[i])[0];// 语言的key
					Boolean isOpen = (Boolean) ((Object[]) languageKey[i])[1];// 是否启用该语言
					if (isOpen) {
						if (i == 0) {
							Language.CN = key;
							languageMap.put(Language.CN,
									Locale.SIMPLIFIED_CHINESE);
						} else if (i == 1) {
							Language.TC = key;
							languageMap.put(Language.TC,
									Locale.TRADITIONAL_CHINESE);
						} else if (i == 2) {
							Language.PT = key;
							languageMap.put(Language.PT, PT_LOCALE);
						} else if (i == 3) {
							Language.EN = key;
							languageMap.put(Language.EN, Locale.ENGLISH);
						}else if (i == 4) {
							Language.JA = key;
							languageMap.put(Language.JA, Locale.JAPAN);
						}else if (i == 5) {
							Language.KO = key;
							languageMap.put(Language.KO, Locale.KOREA);
						}
					}
				}
		LanguageUtils.defaultLanguage=defaultLanguage;
		LanguageUtils.defaultCNLanguage=defaultCNLanguage;
		System.out.println(" Language.TC "+Language.TC);
		System.out.println(" Language.EN "+Language.EN);
		System.out.println(" Language.PT "+Language.PT);
		System.out.println(" Language.CN "+Language.CN);
		System.out.println(" Language.JA "+Language.JA);
		System.out.println(" Language.KO "+Language.KO);
		System.out.println(" Language.defaultLanguage "+defaultLanguage);
		System.out.println(" Language.defaultCNLanguage "+defaultCNLanguage);
	}
	/**
	 * Same table format and position rules as the other overload, but the default is given as an
	 * index into languageKey. For {{"sc",true},{"tc",true},{"pt",false},{"en",true}} with index 3,
	 * defaultLanguage becomes "en" and "pt" gets no locale. The index is used even if that entry
	 * is disabled, a null index keeps the current default, and defaultCNLanguage is not changed.
	 */
	public static void initLanguage(Object[] languageKey, Integer languagedefault) {
		for ( int i = 0; i < languageKey.length; i++) {
			String key = (String) ((Object[]) languageKey[i])[0];// 语言的key
			Boolean isOpen = (Boolean) ((Object[]) languageKey[i])[1];// 是否启用该语言
			if (isOpen) {
				if (i == 0) {
					Language.CN = key;
					languageMap.put(Language.CN,
							Locale.SIMPLIFIED_CHINESE);
				} else if (i == 1) {
					Language.TC = key;
					languageMap.put(Language.TC,
							Locale.TRADITIONAL_CHINESE);
				} else if (i == 2) {
					Language.PT = key;
					languageMap.put(Language.PT, PT_LOCALE);
				} else if (i == 3) {
					Language.EN = key;
					languageMap.put(Language.EN, Locale.ENGLISH);
				}else if (i == 4) {
					Language.JA = key;
					languageMap.put(Language.JA, Locale.JAPAN);
				}else if (i == 5) {
					Language.KO = key;
					languageMap.put(Language.KO, Locale.KOREA);
				}
			}
		}
		if(languagedefault!=null){
			String key = (String) ((Object[]) languageKey[languagedefault])[0];
			defaultLanguage = key;
		}

		System.out.println(" Language.TC "+Language.TC);
		System.out.println(" Language.EN "+Language.EN);
		System.out.println(" Language.PT "+Language.PT);
		System.out.println(" Language.CN "+Language.CN);
		System.out.println(" Language.JA "+Language.JA);
		System.out.println(" Language.KO "+Language.KO);
		System.out.println(" Language.de "+defaultLanguage);
	}
    /***
     * * @Function: changeAppLanguage   
     *  更改当前多语言的方式
     * @param key  
     * @return void   
     */
	public static void changeAppLanguage(String key,Context context) {

		System.out.println(" LanguageUtils changeAppLanguage "+key);
		// An unknown or disabled key resolves to the default language's locale instead.
		Locale locale = getLanguageByKey(key);
		System.out.println(" LanguageUtils locale "+locale.toString());
		changeAppLanguage(locale, context);
		
		// Recorded only after the configuration update; this does not persist the key, which is
		// setLanguageKey's job.
		LanguageKey=key;
		
    }

    private static void changeAppLanguage(Locale locale,Context context) {
    	
    	// Setting the JVM default as well keeps Locale-dependent formatting in step with the
    	// resources.
    	Locale.setDefault(locale);
    	// A fresh Configuration carries only the new locale into updateConfiguration.
    	Configuration config = new Configuration();
    	config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

    }   
    
	public static Locale getLanguageByContent(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An unset preference falls back to defaultLanguage before the map lookup.
		String key = sharedPreferences.getString("setLanguage", defaultLanguage);
		return getLanguageByKey(key);
	}

	public static String getLanguageKey(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns null, not the default, when no language has been saved.
		String key = sharedPreferences.getString("setLanguage", null);
		return key;
	}
	public static void setLanguageKey(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the value is stored before this method returns.
		sharedPreferences.edit().putString("setLanguage",key).commit();
	}
	
	/**
	 * Matches on Locale.toString() prefixes such as "en_US". A bare code like "en" has no
	 * underscore, matches nothing and returns defaultLanguage, and a null locale does the same. A
	 * matched language is used only if its key is enabled in languageMap; otherwise
	 * defaultLanguage is kept.
	 */
	public static String getKeyByLocale(Locale locale) {
		String language = defaultLanguage;
		System.out.println(" Language.locale "+ locale);
		
		if (locale == null) {
			return language;
		}
		if (locale.toString().startsWith("pt_")) {// PT
			if (languageMap.containsKey(Language.PT)) {
				language = Language.PT;
			}

		} else if (locale.toString().startsWith("en_")) {// EN
			if (languageMap.containsKey(Language.EN)) {
				language = Language.EN;
			}
		} else if (locale.toString().startsWith("ja_")) {// JA
			if (languageMap.containsKey(Language.JA)) {
				language = Language.JA;
			}
		} else if (locale.toString().startsWith("ko_")) {// KO
			if (languageMap.containsKey(Language.KO)) {
				language = Language.KO;
			}
		} else if (locale.toString().startsWith("zh")) {
			if (locale.toString().startsWith("zh_HK")|| locale.toString().startsWith("zh_TW")) {// TC
				if (languageMap.containsKey(Language.TC)) {
					language = Language.TC;
				}
			
				else if (languageMap.containsKey(defaultCNLanguage)) {
					language = defaultCNLanguage;
				}
			} else {
				if (locale.toString().startsWith("zh_CN")) {// CN

					if (languageMap.containsKey(Language.CN)) {
						language = Language.CN;
					}
					
					else if (languageMap.containsKey(defaultCNLanguage)) {
						language = defaultCNLanguage;
					}
				}
				else{
					if (languageMap.containsKey(defaultCNLanguage)) {
						language = defaultCNLanguage;
					}
				}
			}

		}
		
		return language;
	}
	
	/**
	 * Returns null when neither the key nor defaultLanguage is in languageMap; a null key also
	 * falls through to the default.
	 */
	public static Locale getLanguageByKey(String key) {
		Locale temp  = null;
		
		temp =languageMap.get(key);
		
		if(temp==null){
			temp = languageMap.get(defaultLanguage);
		}
		return temp;
	}
}
