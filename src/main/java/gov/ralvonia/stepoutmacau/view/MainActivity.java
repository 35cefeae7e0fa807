/*
 * Runs the app's main screen, a sliding-menu activity whose content area switches between a map
 * fragment and a list fragment, with a settings fragment in the right-hand menu. On creation it
 * asks for location permission, checks the device location settings through Play Services, and
 * starts the GPS service. While the activity is resumed, a broadcast receiver takes location
 * updates and refreshes whichever fragment is shown once the position has moved more than 50
 * metres. While a static flag stays set, a background thread runs only once: it fetches version
 * data, offers an app update, replaces the local database when the server's version is newer, and
 * caches advert links. It then decides on the UI thread whether to open the advert screen. Shared
 * preferences carry the database version, the advert update stamp, the show interval and the last
 * show date between these steps.
 */
package gov.ralvonia.stepoutmacau.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bj.android.dialog.LoadingDialog;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.tallalix.zxing.activity.CaptureActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.base.BaseActivity.PermissionCallback;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;
import gov.ralvonia.stepoutmacau.view.main.MainFragment;
import gov.ralvonia.stepoutmacau.view.main.MainMapFragment;
import gov.ralvonia.stepoutmacau.view.main.SettingFragment;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class MainActivity extends SlidingFragmentActivity {

    /**
     * Request code given to the Play Services resolution dialog; onActivityResult starts the GPS
     * service for it whatever the result code is.
     */
    private static final int REQUIRE_LOCATION_SETTING_FROM_GMS = 0x20C;
    /**
     * Request code for the system location-source settings screen; on return the GPS service
     * starts only if a network or GPS provider is then enabled.
     */
    private static final int REQUIRE_LOCATION = 0x7B;
    /**
     * Holds the keys shownum, ad_show_date, adData, ad_Lastupdate, ANDROID_DBVersion and
     * isShowPoiMonitorPopup that CheckUpdate writes and showAd and onAttachedToWindow read.
     */
    @Inject private SharedPreferences sharedPreferences;
    /**
     * Shown without a cancel option while CheckUpdate is fetching, and dismissed in that thread's
     * final UI step.
     */
    public LoadingDialog loadingDialog;
    @InjectView(R.id.popup_bg) ImageView popup_bg;
    /**
     * One-time tutorial overlay shown by onAttachedToWindow; popup_bg holds its bitmap.
     */
    @InjectView(R.id.punch_tutorials) RelativeLayout punch_tutorials;
    @InjectView(R.id.btn_poimonitor) ImageView btn_poimonitor;
    /**
     * Its tag, "map" or "list", records which fragment sits in the content area, and the QR button
     * reads the tag to choose an analytics category.
     */
    @InjectView(R.id.map) ImageView map;
    @InjectView(R.id.qrcode) ImageView qrcode;
    @InjectView(R.id.setting) ImageView setting;
    @InjectView(R.id.lypoimonitor) LinearLayout lypoimonitor;


    /**
     * Static, so it survives activity recreation; it is set before the thread starts so that a
     * later attach in the same process does not launch a second check.
     */
    public static boolean isCheckUpdate;

    /**
     * Created once in onCreate and compared by identity with findFragmentById(R.id.content) to
     * tell whether the list view is on screen.
     */
    public MainFragment mainFragment;
    private MainMapFragment mainMapFragment;
    public SettingFragment rightFragment;
    /**
     * Last position that triggered a refresh. It is null until the first update, so the first fix
     * always refreshes.
     */
    public static LatLngEnter latLngEnter;
    /**
     * Non-null only between onResume and onPause, so the receiver is registered at most once at a
     * time.
     */
    GPSReceiver gpsReceiver = null;
    /**
     * Passed as the serializable "ACTION" extra; OPEN_SETTING makes the activity slide open the
     * settings menu once attached.
     */
    public enum Action{
        OPEN_SETTING;
    }
    /**
     * 檢查廣告是否顯示
     */
    public void showAd(){

        // shownum is the interval in days between adverts. The default of -1 means no interval was
        // ever stored, so nothing is shown.
        int shownum = sharedPreferences.getInt("shownum",-1);
        long ad_show_date = sharedPreferences.getLong("ad_show_date", 0);
        Map<String,String> adData = (Map<String, String>) CodeUtils.getSerializable(sharedPreferences, "adData");
        if(adData==null){
            return ;
        }

        if(shownum==-1){
            return	;
        }
        Date now = new Date();
        // Formatting to yyyyMMdd and parsing back drops the time of day, so intervals are counted
        // in whole days from midnight.
        Date now2=	DateHelper.parseDate(DateHelper.formatDate(now, "yyyyMMdd"), "yyyyMMdd");

        // Example: ad_show_date is midnight of day D and shownum is 3, so the advert shows again
        // once today's midnight is at least D + 3 × 86,400,000 ms, i.e. on day D+3. A date of 0,
        // which CheckUpdate stores when new advert data arrives, or a shownum of 0 shows it every
        // time. The 1000L keeps the product in long arithmetic.
        if(ad_show_date==0 ||shownum == 0 ||  (ad_show_date+(1000L * 60 * 60 * 24)*shownum) <= now2.getTime()){

            Editor edit = sharedPreferences.edit();
            // Today's midnight is stored before launching, so further calls on the same day do not
            // show the advert again unless shownum is 0.
            edit.putLong("ad_show_date",now2.getTime());
            edit.commit();
            startActivity(new Intent(this, AdActivity.class));
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean isFirstOpen = sharedPreferences.getBoolean("first_opened", true);
        String key = LanguageUtils.getLanguageKey(this);
        // Japanese and Korean users get no tutorial overlay, matching onCreate hiding the POI
        // monitor button for them.
        boolean no_popupbg =  key.equals("ja")||key.equals("ko");
        if(!no_popupbg&&!sharedPreferences.getBoolean("isShowPoiMonitorPopup", false)){

            // The flag is committed before the overlay is shown, so it appears at most once while
            // the preferences are kept.
            sharedPreferences.edit().putBoolean("isShowPoiMonitorPopup", true).commit();
            int drawable = R.drawable.img_tutorial_poimonitor;
            Bitmap bitmapByResources = CodeUtils.getBitmapByResources(getResources(), drawable);
            popup_bg.setImageBitmap(bitmapByResources);
            punch_tutorials.setVisibility(View.VISIBLE);
            punch_tutorials.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the overlay hides it and releases the tutorial bitmap, then asks the
                    // runtime to collect garbage.
                    punch_tutorials.setVisibility(View.GONE);
                    ActivityUtils.recycleImageView(popup_bg);
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            });
        }
        Intent intent = getIntent();

        // Calling equals on the enum constant gives false when the extra is absent.
        Serializable action = intent.getSerializableExtra("ACTION");
        if (Action.OPEN_SETTING.equals(action)) {
            getSlidingMenu().showSecondaryMenu();
        }
        if (!isCheckUpdate) {
            isCheckUpdate = true;
            new CheckUpdate().start();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering and clearing the field here pairs with onResume, which builds and
        // registers a fresh receiver each time.
        if(gpsReceiver != null){
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gpsReceiver = new GPSReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts whose action equals MapActivity.class.toString(), e.g. "class
        // gov.ralvonia.stepoutmacau.view.MapActivity", reach the receiver.
        filter.addAction(MapActivity.class.toString());
        registerReceiver(gpsReceiver,filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the locale from LocaleManager so that resources resolve
        // in the chosen language before any view is inflated.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBehindContentView(R.layout.menu_frame);

        setContentView(R.layout.activity_main);
        String key = LanguageUtils.getLanguageKey(this);
        boolean no_popupbg =  key.equals("ja")||key.equals("ko");
        if(no_popupbg){
            btn_poimonitor.setVisibility(View.GONE);
            lypoimonitor.setVisibility(View.GONE);
        }
        // Both callbacks do the same thing: the settings check starts only if fine location is
        // actually granted, so the outcome depends on the real grant state and not on which
        // callback fires.
        performCodeWithPermission("",new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        if(checkPermissionGranted(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        })){
                            checkLocationSetting();
                        }
                    }

                    @Override
                    public void noPermission() {
                        if(checkPermissionGranted(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        })){
                            checkLocationSetting();
                        }
                    }
                },
                Manifest.permission.ACCESS_FINE_LOCATION
                ,Manifest.permission.ACCESS_COARSE_LOCATION
        );
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        displayMetrics = new DisplayMetrics();
        // From API 17, real metrics include the system bars; older versions fall back to the
        // usable display size.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        // For example, a 1080-pixel-wide screen sets MainFragment.standard to 360.
        MainFragment.standard = displayMetrics.widthPixels/3;
        // The service is started here without waiting for the settings check; a successful or
        // resolved check starts it again.
        gpsStart();
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // The settings fragment lives in the right-hand secondary menu. With TOUCHMODE_NONE the
        // menu cannot be swiped open, only opened by the setting button or the OPEN_SETTING
        // action.
        sm.setMode(SlidingMenu.RIGHT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        rightFragment = new SettingFragment();
        sm.setSecondaryMenu(R.layout.menu_frame_two);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame_two, rightFragment)
                .commit();
        mainMapFragment = new MainMapFragment();
        mainFragment = new MainFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, mainMapFragment)
                .commit();
        // The initial tag "map" matches mainMapFragment, which is committed into R.id.content just
        // above.
        map.setTag("map");
        map.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going to the list, the fragment is replaced and then its automatic page is
                // opened. Going back, the page is closed before the map returns. commit() only
                // schedules the swap, so these calls run before the transaction executes.
                if("map".equals((String)v.getTag())){
                    v.setTag("list");
                    map.setImageResource(R.drawable.btn_small_map_2x);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, mainFragment)
                            .commit();
                    mainFragment.openAutomaticPage();
                }else{
                    v.setTag("map");
                    map.setImageResource(R.drawable.btn_small_map_empty_2x);
                    mainFragment.closeAutomaticPage();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, mainMapFragment)
                            .commit();
                }
            }
        });
        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSlidingMenu().showSecondaryMenu();
            }
        });
        qrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner needs the camera, so it opens only when that permission is held, and
                // an analytics click event is logged first under the category of the current view.
                performCodeWithPermission("", new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        if("map".equals((String)map.getTag())){
                        App.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android_MapMainVC")
                                .setAction("Click")
                                .setLabel("QR Code")
                                .build());

                        }else{
                            App.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android_MainVC")
                                    .setAction("Click")
                                    .setLabel("QR Code")
                                    .build());

                        }
                        Intent intent = new Intent(	MainActivity.this,CaptureActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void noPermission() {
                        // Without the camera permission only an explanatory dialog appears; its OK
                        // button does nothing and the scanner is not opened.
                        Log.i("---------- ",  "Build.VERSION_CODES.M noPermission()");
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(MainActivity.this.getResources().getString(R.string.permission_camera))
                                .setCancelable(false)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }, Manifest.permission.CAMERA);
            }
        });

        btn_poimonitor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the POI monitor page at the URL held in App.poiMonitorUrl.
                PoiMonitorActivity.start(MainActivity.this, App.poiMonitorUrl);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user may return from the settings screen without enabling anything, so the providers
        // are checked before starting.
        if (requestCode == REQUIRE_LOCATION) {
            if (isLocationEnabled()) {
                gpsStart();
            }
        }
        // The GPS service starts whether the user accepted or declined the resolution dialog.
        if(requestCode==REQUIRE_LOCATION_SETTING_FROM_GMS){
            gpsStart();
        }

    }

    private void gpsStart() {
        Class<?> serviceClass;
        try {
            // The service class is looked up by the name in GPSService.SERVICE_PACKAGE. If it
            // cannot be found, the error is printed and no service starts.
            serviceClass = Class.forName(GPSService.SERVICE_PACKAGE);
            Intent intent = new Intent(this, serviceClass);
            intent.putExtra("ACTION", GPSService.GPSServiceCommand.START);
            startService(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkLocationSetting() {
        // This 2-second, high-accuracy request is used only to ask whether the current settings
        // can satisfy it; no updates are requested here.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settingsRequest =
            new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(settingsRequest)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A resolvable failure shows the system dialog, whose result comes back to
                    // onActivityResult under REQUIRE_LOCATION_SETTING_FROM_GMS. Other failures are
                    // ignored and do not restart the service from here.
                    if(e instanceof ResolvableApiException){
                        try {
                            ((ResolvableApiException) e)
                                .startResolutionForResult(MainActivity.this, REQUIRE_LOCATION_SETTING_FROM_GMS);
                        } catch (IntentSender.SendIntentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            })
            .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    gpsStart();
                }
            });
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        // getProviders(true) returns only enabled providers, and either network or GPS is enough.
        List<String> providers = locationManager.getProviders(true);
        return providers.contains(LocationManager.NETWORK_PROVIDER) || providers
                .contains(LocationManager.GPS_PROVIDER);
    }

    private void requireLocationDialog() {
        // Asks the user to turn on location. OK leads to the system settings via
        // goToLocationSetting, and cancel just closes the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.Hints))
                .setMessage(getString(R.string.OpenLocationService))
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                goToLocationSetting();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

            }
        }).show();
    }

    /**
     * Location setting
     */
    private void goToLocationSetting() {
        // The result returns to onActivityResult under REQUIRE_LOCATION, which rechecks the
        // providers.
        startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                REQUIRE_LOCATION);
    }
    /**
     * Registered in onResume and unregistered in onPause, so location updates refresh the views
     * only while this screen is in the foreground.
     */
    public class GPSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
            handleIntent(intent);
        }
        private void handleIntent(Intent intent){
            if(intent!=null){
                String action = intent.getStringExtra("ACTION");
                System.out.println(action.toString());

                // Only the "UPDATE_GPS" action is acted on; other actions are ignored.
                if("UPDATE_GPS".equals(action)){
                    //位置改變
                    LatLngEnter latLng = null;
                    try {
                        // A NumberFormatException while reading the location is printed, and that
                        // update is dropped.
                        latLng = ActivityUtils.getLocationInfo(MainActivity.this);
                        //小於50公尺不觸發
                        if(latLng!=null){
                            // Moves of 50 or less are ignored and latLngEnter is left unchanged.
                            // Small moves therefore add up until the distance from the last
                            // refresh point passes 50, e.g. three 20-metre steps in a straight
                            // line refresh on the third.
                            if(latLngEnter==null||ActivityUtils.gps2m( latLngEnter.getLatitude() , latLngEnter.getLongitude() , latLng.latitude, latLng.longitude)>50){
                                latLngEnter = latLng;
                                // The list fragment rebuilds its view between closing and
                                // reopening its automatic page, while the map fragment only
                                // refreshes.
                                if(getSupportFragmentManager().findFragmentById(R.id.content)==mainFragment){
                                    mainFragment.closeAutomaticPage();
                                    mainFragment.initView();
                                    mainFragment.openAutomaticPage();
                                }else{
                                    mainMapFragment.refresh();
                                }
                            }
                        }
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }

                }
            }
        }


    }
    /**
     * A background thread, because it does network and file I/O. Every UI touch goes through
     * runOnUiThread and is skipped if the activity was destroyed meanwhile.
     */
    public class CheckUpdate extends Thread {
        @Override
        public void run() {

            Log.i(App.TAG, " MainActivity update start ");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isDestroyed()) return;
                    loadingDialog.show();
                }
            });

            try {
                Log.i(App.TAG, " MainActivity update load news_json.php ");
                String url = App.version_api;
                // Uses 5-second connect and read timeouts. Any failure here or a missing "version"
                // key jumps to the outer catch, which skips the rest but still runs the final
                // dismiss step.
                String response = CodeUtils.getUrl(url, 5000, 5000);

                JSONObject root = new JSONObject(response);
                JSONObject jversion = (JSONObject) root.get("version");
                String newVersion = (String) jversion.get("ANDROID_Version");
                String newDBVersion = (String) jversion.get("ANDROID_DBVersion");
                final String Link = (String) jversion.get("ANDROID_Link");

                PackageManager pm = MainActivity.this.getPackageManager();
                // If the package lookup fails, "0" stays, so any positive server version triggers
                // the prompt.
                String currentVersion = "0";
                try {
                    currentVersion = String.valueOf(pm.getPackageInfo(MainActivity.this.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                if (!newVersion.equals("") && !currentVersion.equals("")) {
                    try {
                        int h = Integer.valueOf(newVersion);
                        int l = Integer.valueOf(currentVersion);
                        // Example: server "15" against installed version 14 prompts; equal or
                        // older versions do not. Non-numeric values throw and are caught here, so
                        // the database step still runs.
                        if (l < h) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (isDestroyed()) return;
                                    // The OK label sits on the negative button and opens Link in a
                                    // viewer; Cancel sits on the positive button and does nothing.
                                    // The dialog cannot be dismissed by back.
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle(MainActivity.this.getString(R.string.NeedAppVersion))
                                            .setNegativeButton(MainActivity.this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Uri uri = Uri.parse(Link);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    MainActivity.this.startActivity(intent);
                                                }
                                            })
                                            .setPositiveButton(MainActivity.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setCancelable(false).create().show();
                                }
                            });

                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }

                // A missing or non-numeric server value becomes -1. The cached value falls back to
                // App.ANDROID_DBVersion when nothing has been stored yet.
                long nDBv = NumberUtils.toLong(newDBVersion, -1);
                long cDBv = sharedPreferences.getLong("ANDROID_DBVersion",
                        App.ANDROID_DBVersion);
                Log.i(App.TAG, " MainActivity new DBVersion = " + nDBv
                        + " cache DBVersion = " + cDBv);
                // Download is skipped only when the cached version is known and the server's is
                // not newer. With cache 7: server 7 skips and server 8 downloads. A cache of -1
                // always downloads.
                if (cDBv != -1l && nDBv <= cDBv) {
                	// local db is new
                    Log.i(App.TAG, " MainActivity Local DBVersion is new");
                } else {
                    // download new db
                    try {
                        Log.i(App.TAG, " MainActivity update load DBVersion start ");
                        // The file downloads to a temporary copy next to the database first, so a
                        // failed download leaves the current database in place. The new version
                        // number is stored only after the copy.
                        File temp = new File(App.DEFAULT_DATABASE.getParentFile(),"tempfile.db");
                        if(temp.exists()){
                            FileUtils.deleteQuietly(temp);
                        }
                        FileUtils.copyURLToFile(new URL("http://fileshare.example/route/wr.db"),temp, 10000, 10000);
                        if(temp.exists()){
                            FileUtils.deleteQuietly(App.DEFAULT_DATABASE);
                            FileUtils.copyFile(temp,App.DEFAULT_DATABASE);
                            FileUtils.deleteQuietly(temp);
                            sharedPreferences.edit().putLong("ANDROID_DBVersion",	nDBv).commit();
                        }
                        Log.i(App.TAG, " MainActivity update DBVersion is successful ");

                    } catch (Exception e) {
                        Log.i(App.TAG, " MainActivity update DBVersion is fail ");
                        e.printStackTrace();
                    }
                    // The list view is rebuilt after a download attempt, whether or not it
                    // succeeded, but only if the list is the fragment on screen.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isDestroyed()) return;
                            if(getSupportFragmentManager().findFragmentById(R.id.content)==mainFragment){
                                mainFragment.closeAutomaticPage();
                                mainFragment.initView();
                                mainFragment.openAutomaticPage();
                            }
                        }

                    });
                }
                // Advert parsing has its own try, so a missing advert field does not affect the
                // update steps above. Data is saved only when no stamp is stored or the stamp
                // changed.
                try {
                      JSONObject jData = (JSONObject) root.get("Data");
                      String Lastupdate = (String) jData.get("lastupdate");
                      String shownum = (String) jData.get("shownum");
                      String link_zhHant = (String) jData.get("link_zhHant");
                      String link_zhHans = (String) jData.get("link_zhHans");
                      String link_en = (String) jData.get("link_en");
                      String link_pt = (String) jData.get("link_pt");
                      String link_ko = (String) jData.get("link_ko");
                      String link_ja = (String) jData.get("link_ja");
                    String oLastupdate =  sharedPreferences.getString("ad_Lastupdate",null);
                    if(oLastupdate==null||Lastupdate==null || !Lastupdate.equals(oLastupdate)){
                        Map<String,String> adData = new HashMap<>();
                        adData.put("lastupdate",Lastupdate);
                        adData.put("link_zhHant",link_zhHant);
                        adData.put("link_zhHans",link_zhHans);
                        adData.put("link_en",link_en);
                        adData.put("link_pt",link_pt);
                        adData.put("link_ko",link_ko);
                        adData.put("link_ja",link_ja);
                        Editor edit = sharedPreferences.edit();
                        edit.putString("ad_Lastupdate",Lastupdate);
                        // Resetting the show date to 0 makes showAd display the new advert at its
                        // next call. A non-numeric shownum throws at Integer.valueOf before
                        // commit, so none of these keys are saved.
                        edit.putLong("ad_show_date",0);
                        edit.putInt("shownum",Integer.valueOf(shownum));
                        edit.commit();
                        // The links are stored as a serialized map after the other keys are
                        // committed; showAd needs both this map and a stored shownum before it
                        // shows anything.
                        CodeUtils.putSerializable(sharedPreferences, "adData", (Serializable)adData);
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            } catch (Exception e) {
                    e.printStackTrace();
            }

            // Runs after every path, success or failure: it dismisses the loading dialog, reopens
            // the list's automatic page if the list is shown, and lets showAd decide on the
            // advert.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isDestroyed()) return;
                    loadingDialog.dismiss();

                    if(getSupportFragmentManager().findFragmentById(R.id.content)==mainFragment){
                        mainFragment.openAutomaticPage();
                    }
                    showAd();
                }
            });

        }
    }

}
