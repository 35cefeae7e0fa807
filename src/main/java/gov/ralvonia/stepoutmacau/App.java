/*
 * Sets up the process when the app starts: it picks the language, creates the shared analytics
 * tracker, copies the bundled databases and route images into storage, and records in MapCase
 * whether Google Play services are usable. The database copies are versioned through default
 * shared preferences, so a bundled database replaces the existing file only when it is newer or no
 * version has been stored. A lifecycle callback counts started activities, sending GPSService a
 * start command when the first one becomes visible and a kill command when the last one stops.
 * Static fields expose the tracker and file locations to the rest of the app once onCreate has
 * run.
 */
package gov.ralvonia.stepoutmacau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.bj.utls.CodeUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.RoboGuice;

import java.io.File;
import java.util.Locale;

public class App extends Application {
	/**
	 * Filled in by copyDatabase and copyUserDatabase; it stays empty until one of them runs.
	 */
	public static String APP_DATA_PATH = "";	 
	public static File DEFAULT_IMAGES;
	/**
	 * Eight route image files set by copyRouteImages, where index i holds the image for route i +
	 * 1.
	 */
	public static File[] routeFiles;
	public static File shareFile;
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	
    /**
     * Both accessors return null until createGoogleAnalytics has run from onCreate.
     */
    public static GoogleAnalytics analytics() {
        return analytics;
    }
    
    public static Tracker tracker() {
        return tracker;
    }
    
 
	public static void createFileDir(File file) {
		if(!file.exists()){
            file.mkdirs();
        }
	}
	/**
	 * Only sends GPSService its kill command; the superclass call is not made, and the annotation
	 * silences the lint check for that.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	public void onTerminate() {		 
		stopListenGps();
	}
	
	/**
	 * GPSService is driven by commands passed in the "ACTION" extra through startService.
	 */
	private void stopListenGps(){
		Intent i = new Intent(App.this, GPSService.class);
		i.putExtra("ACTION", GPSService.GPSServiceCommand.KILL);		
		startService(i);
	}
	private void startListenGps(){
		Intent i = new Intent(App.this, GPSService.class);
		i.putExtra("ACTION", GPSService.GPSServiceCommand.START);		
		startService(i);
	}
 
	/**
	 * Started activities minus stopped ones, kept by the lifecycle callback registered in
	 * onCreate.
	 */
	private static int currentActivityCount = 0;
	static public int MapCase = 1; //0: Google Play services available, 1: otherwise
	static public String TAG = "StepOutMacau_log";
	public static File DEFAULT_DATABASE;
	public static File DEFAULT_USER_DATABASE;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase ));
	}

	/**
	 * Each entry pairs a language key with a flag passed to LanguageUtils. A stored key wins; if
	 * none is stored, the key is derived from the device locale. The key is then saved back,
	 * copied into the static LanguageKey that database queries use, and applied as the locale.
	 */
	private void initLanguage(){
		Object[][] datas = new Object[][]{
			{"zh-Hans",true},{"zh-Hant",true},{"pt",true},{"en",true},{"ja",true},{"ko",true},
		};
		
		String key = LanguageUtils.getLanguageKey(this);
		LanguageUtils.initLanguage(datas, "en","zh-Hant");
		
		if (CodeUtils.isEmpty(key)) {
			Locale locale = Locale.getDefault();
			key = LanguageUtils.getKeyByLocale(locale);
		}

		LanguageUtils.setLanguageKey(this, key);
		LanguageUtils.LanguageKey = key;
		
		LocaleManager.setLocale(this, LanguageUtils.getLanguageByKey(key));		
	}

	
	/**
	 * Runs the same two database copy steps that onCreate performs.
	 */
	public void createDataDir(){
		copyDatabase(this);
		copyUserDatabase(this);
	}

	/**
	 * Builds a subdirectory named after the package with dots turned into underscores, inside the
	 * external files directory named after the package; for example, package a.b.c gives
	 * .../a.b.c/a_b_c.
	 */
	public static File getAppDataPath(Context context) {
		String package_name = context.getPackageName();		 
		String appName =  package_name.replace(".", "_");
		File packageDir = context.getExternalFilesDir(package_name);
		File appDataDir = new File(packageDir, appName);
		if (!appDataDir.exists()) 
             appDataDir.mkdirs();
		return appDataDir;
	}	

	public static String poiMonitorUrl = "https://monitor.example";
	public static String version_api = "http://api.example:1025/news_json_v2.php"; 
	public static String upload_api = "https://203.0.113.10/api.php?m=Entry&a=Upload";
	/**
	 * Bundled database versions are numeric timestamps, compared with the value stored after the
	 * last copy.
	 */
	static public long  ANDROID_DBVersion = Long.valueOf("20181205000001");
	/**
	 * Removing every non-digit turns a formatted timestamp into one comparable long; for example,
	 * "12-34 5" becomes 12345.
	 */
	static public long  ANDROID_UserDBVersion = Long.valueOf("2015-06-08 00:00:00".replaceAll("[^0-9]", "")); 
 
	/**
	 * Copies the bundled user database when the file is missing, when no version was stored (read
	 * as -1), or when the bundled version is larger, storing the new version after each copy. For
	 * example, stored 5 and bundled 7 copies and stores 7, while an equal stored version leaves
	 * the existing file untouched.
	 */
	public static void copyUserDatabase(final Context context) {
		String package_name = context.getPackageName();		
		APP_DATA_PATH = Environment.getDataDirectory().getPath() + "/data/" + package_name;
		DEFAULT_USER_DATABASE = new File(APP_DATA_PATH + "/databases/appusr.db");
		createFileDir(DEFAULT_USER_DATABASE.getParentFile());		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(!DEFAULT_USER_DATABASE.exists()){ 	 
			CodeUtils.copyResourcesToDB(context, R.raw.appusr, DEFAULT_USER_DATABASE.getPath());
			prefs.edit().putLong("ANDROID_UserDBVersion" ,ANDROID_UserDBVersion).commit();  
		}else{ 
			long old_dbVersion = prefs.getLong("ANDROID_UserDBVersion" ,-1);
			if( old_dbVersion== -1){
				CodeUtils.copyResourcesToDB(context, R.raw.appusr, DEFAULT_USER_DATABASE.getPath());
				prefs.edit().putLong("ANDROID_UserDBVersion" ,ANDROID_UserDBVersion).commit();  
			}else{
				if(ANDROID_UserDBVersion > old_dbVersion) { 
					CodeUtils.copyResourcesToDB(context, R.raw.appusr, DEFAULT_USER_DATABASE.getPath());
					prefs.edit().putLong("ANDROID_UserDBVersion" ,ANDROID_UserDBVersion).commit();  
				}
			}
		}
	}
		
	/**
	 * Follows the same versioning scheme as copyUserDatabase, using the raw resource wr, a file
	 * named after the package with underscores, and its own preference key.
	 */
	public static void copyDatabase(final Context context) {
		
		String package_name = context.getPackageName();
		String appName =  package_name.replace(".", "_");
		APP_DATA_PATH = Environment.getDataDirectory().getPath() + "/data/" + package_name;
		DEFAULT_DATABASE = new File(APP_DATA_PATH + "/databases/" + appName + ".db");
		createFileDir(DEFAULT_DATABASE.getParentFile());
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(!DEFAULT_DATABASE.exists()){  
			CodeUtils.copyResourcesToDB(context, R.raw.wr, DEFAULT_DATABASE.getPath());
			prefs.edit().putLong("ANDROID_DBVersion" ,ANDROID_DBVersion).commit();  
		}else{ 
			long old_dbVersion = prefs.getLong("ANDROID_DBVersion" ,-1);
			if( old_dbVersion== -1){
				CodeUtils.copyResourcesToDB(context, R.raw.wr, DEFAULT_DATABASE.getPath());
				prefs.edit().putLong("ANDROID_DBVersion" ,ANDROID_DBVersion).commit();  
			}else{
				if(ANDROID_DBVersion > old_dbVersion) { 
					CodeUtils.copyResourcesToDB(context, R.raw.wr, DEFAULT_DATABASE.getPath());
					prefs.edit().putLong("ANDROID_DBVersion" ,ANDROID_DBVersion).commit();  
				}
			}
		}
	}
	
	/**
	 * Sets a per-user flag under "user_upload_evnets_" plus the user id; the reader below returns
	 * false until it is set.
	 */
	public static void setUserUploadEvnetsData(Context context,String userId){		 
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean( "user_upload_evnets_" +userId  , true).commit(); 		
	}	
	public static boolean isUserUploadEvnetsData(Context context,String userId){
		
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("user_upload_evnets_" + userId, false); 
	}
	
	/**
	 * Each raw image is copied only when its target file is missing, so files already present are
	 * never overwritten. The ids table pairs each raw resource with routeFiles at the same index.
	 */
	public void copyRouteImages() {
		DEFAULT_IMAGES = new File(getAppDataPath(this), "images");
		if(!DEFAULT_IMAGES.exists())
	 		DEFAULT_IMAGES.mkdirs();
		 	
		shareFile = new File(DEFAULT_IMAGES, "shareFile.jpg");
		
		routeFiles = new File[]{
	 			new File(DEFAULT_IMAGES, "img_r1_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r2_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r3_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r4_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r5_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r6_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r7_big_2x.jpg"), 
				new File(DEFAULT_IMAGES, "img_r8_big_2x.jpg")};
 
		createFileDir(DEFAULT_IMAGES);
		
		Object ids[][] = { 
				{R.raw.img_r1_big_2x, routeFiles[0]} ,
				{R.raw.img_r2_big_2x, routeFiles[1]} ,
				{R.raw.img_r3_big_2x, routeFiles[2]} ,
				{R.raw.img_r4_big_2x, routeFiles[3]} ,
				{R.raw.img_r5_big_2x, routeFiles[4]},
				{R.raw.img_r6_big_2x, routeFiles[5]},
				{R.raw.img_r7_big_2x, routeFiles[6]},
				{R.raw.img_r8_big_2x, routeFiles[7]}};
				

		for(int i = 0; i < ids.length; i++){
			int id = (Integer) ids[i][0];
			File file = (File) ids[i][1];
			if (!file.exists()) 
				 CodeUtils.copyResourcesToDB(this, id, file.getPath());
		}
	}

	/**
	 * The language is set before anything else, and both databases are copied here so they exist
	 * before any activity queries them.
	 */
	@Override
	public void onCreate() { 		
		super.onCreate();
		// Makes RoboGuice work without its generated annotation databases.
		RoboGuice.setUseAnnotationDatabases(false);

		initLanguage();
		
		createGoogleAnalytics(this);
 
	   copyDatabase(this);
 	   copyUserDatabase(this);
 	   copyRouteImages();

 	   System.out.println(" GooglePlayServicesUtil " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));
		// MapCase becomes 0 only when Play services report SUCCESS, and 1 for any other result.
		if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) 
			MapCase = 0; 
		else 
			MapCase = 1;
		
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
	          @Override
	          public void onActivityStarted(Activity activity) {
	       	   // When one activity starts another, the new one starts before the old one stops, so
	       	   // the count goes 1, 2, 1 and GPS keeps running; only a rise from 0 to 1 starts it.
	       	   currentActivityCount++;
	       	   Log.d(getClass().getSimpleName(), "onActivityStarted-->" + currentActivityCount);
	           if (currentActivityCount == 1) { 
	           	Log.d(getClass().getSimpleName(), "forground");
	           	startListenGps();          
	           }
	          }

	          @Override
	          public void onActivityStopped(Activity activity) {
			       	   currentActivityCount--;
			       	Log.d(getClass().getSimpleName(), "onActivityStopped-->" + currentActivityCount);
		           // Reaching 0 means no activity is visible, so GPS listening is stopped.
		           if (currentActivityCount == 0) {
	           	 Log.d(getClass().getSimpleName(), "background");	            	
	           	stopListenGps();            	
	           }
	          }
	          
	          @Override
	          public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	          }

	          @Override public void onActivityResumed(Activity activity) {}

	          @Override public void onActivityPaused(Activity activity) {}

	          @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	          @Override public void onActivityDestroyed(Activity activity) { }
	      });
		// The WebView debugging switch exists only from API 19, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

	}
	
	/**
	 * Replaces the static tracker on every call and turns on exception reporting, advertising id
	 * collection and automatic activity screen tracking.
	 */
	public static void createGoogleAnalytics(final Context context){
	       // Obtain the shared Tracker instance.
					
			analytics = GoogleAnalytics.getInstance(context);
	
			tracker = analytics.newTracker("UA-00000000-0");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);
	}
	
}
