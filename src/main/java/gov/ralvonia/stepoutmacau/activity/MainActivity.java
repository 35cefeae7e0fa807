/*
 * Runs the app's main screen: a sliding layout whose right-hand secondary menu holds
 * SettingFragment, and whose content area swaps between a map fragment and a list fragment through
 * the map button. While the activity is resumed, a broadcast receiver reloads the visible fragment
 * when the stored location moves more than 50 metres. The first time any instance is attached in
 * the process, a CheckUpdate thread fetches version JSON. It may offer an app update, replace the
 * bundled database file and store ad settings in preferences. On the UI thread it then dismisses
 * the loading dialog and calls showAd, which decides whether to open AdActivity.
 */
package gov.ralvonia.stepoutmacau.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bj.android.dialog.LoadingDialog;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.attractionsCamera.EventsInfoActivity;
import gov.ralvonia.stepoutmacau.activity.attractionsCamera.RouteListActivity;
import gov.ralvonia.stepoutmacau.activity.main.MainFragment;
import gov.ralvonia.stepoutmacau.activity.main.MainMapFragment;
import gov.ralvonia.stepoutmacau.activity.main.SettingFragment;
import gov.ralvonia.stepoutmacau.base.BaseActivity;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.enter.CheckIn;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 主界面主要包含滑动界面菜单
 */
public class MainActivity extends SlidingFragmentActivity {

    /**
     * 中间文本显示框
     */
    public MainFragment mainFragment;
    /**
     * 右边设置框
     */
    public SettingFragment rightFragment;

    /**
     * 地图
     */
    private MainMapFragment mainMapFragment;

    /**
     * 分辨率
     */
    public DisplayMetrics displayMetrics;

    /**
     * 加载柱形动画框
     */
    public LoadingDialog loadingDialog;

    /**
     * Sent as the serializable "ACTION" intent extra; OPEN_SETTING makes onAttachedToWindow slide
     * open the settings menu.
     */
    public static enum Action {
        OPEN_SETTING
    }

    /**
     * View fields are filled by RoboGuice injection; the listeners and popup code below use them
     * without null checks.
     */
    @InjectView(R.id.popup_bg)
    ImageView popup_bg;

    @InjectView(R.id.punch_tutorials)
    RelativeLayout punch_tutorials;

    @InjectView(R.id.qrcode)
    ImageView qrcode;

    @InjectView(R.id.map)
    ImageView map;

    @InjectView(R.id.setting)
    ImageView setting;

    @InjectView(R.id.uploadImageButton)
    ImageView uploadImageButton;

    @InjectView(R.id.joinImageButton)
    ImageView joinImageButton;

    /**
     * Holds the ad schedule (shownum, ad_show_date, adData, ad_Lastupdate), the daily popup date
     * and the cached ANDROID_DBVersion.
     */
    @Inject
    private SharedPreferences sharedPreferences;



    /**
     * 是否已经检测过更新
     */
    public static boolean isCheckUpdate = false;

    /**
     * 定位地址
     */
    public static LatLngEnter latLngEnter = null;

    /**
     * Opens AdActivity only if CheckUpdate has stored ad data and a shownum; both missing means
     * nothing happens.
     */
    public void showAd() {
        int shownum = sharedPreferences.getInt("shownum", -1);
        long ad_show_date = sharedPreferences.getLong("ad_show_date", 0);

        Map adData = (Map) CodeUtils.getSerializable(sharedPreferences, "adData");
        if ( adData == null || shownum == -1) return ;

        // shownum is the gap in days, converted to milliseconds; for example 3 gives 3 *
        // 86,400,000 = 259,200,000 ms. The 1000L keeps the product in long arithmetic.
        long time = shownum * 1000L * 60 * 60 * 24;

        // Formatting then parsing with yyyyMMdd cuts the current time down to local midnight, so
        // the schedule compares whole days.
        String format = "yyyyMMdd";
        Date date = new Date();
        String showDateStr = DateHelper.formatDate(date, format);
        Date showDate = DateHelper.parseDate(showDateStr, format);

        // Shows when never shown, when shownum is 0 (every call) or when the gap has passed.
        // Example: last shown at midnight of day D with shownum 3 means it shows again from
        // midnight of D+3. Today's midnight is saved before launching.
        if ( ad_show_date == 0 || shownum == 0 || ad_show_date + time <= showDate.getTime() ) {
            sharedPreferences
                    .edit()
                    .putLong("ad_show_date", showDate.getTime())
                    .commit();

            Intent intent = new Intent(this, AdActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Runs on each attach; handles the daily tutorial popup, the OPEN_SETTING request and the
     * one-time update check.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        sharedPreferences.getBoolean("first_opened", true);

        Date now = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String openDate = "2015-12-01";
        Date openDate2 = null;
        try {
            openDate2 = sdf1.parse(openDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Once the current time reaches the parsed cutoff, the upload and join buttons are hidden
        // and the daily popup is skipped.
        if ( now.getTime() >= openDate2.getTime() ){

            uploadImageButton.setVisibility(View.GONE);
            joinImageButton.setVisibility(View.GONE);


        } else {
            // The popup appears at most once per calendar day. The saved yyyy-MM-dd string is
            // compared with today's; null on first run never matches.
            String open_every_day_lasttime = sharedPreferences.getString("open_every_day_lasttime", null);

            String date = sdf1.format(now);
            if ( ! date.equals(open_every_day_lasttime) ) {

                Bitmap bitmap = CodeUtils.getBitmapByResources(this.getResources(), R.drawable.popup_1136);

                popup_bg.setImageBitmap(bitmap);

                punch_tutorials.setVisibility(View.VISIBLE);
                // Tapping the overlay hides it and recycles the large popup bitmap to free memory.
                punch_tutorials.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        punch_tutorials.setVisibility(View.GONE);

                        ActivityUtils.recycleImageView(popup_bg);


                        System.gc();
                        Runtime.getRuntime().gc();

                    }
                });

                // Today's date is saved when the popup is shown, not when it is tapped, so it will
                // not return that day either way.
                sharedPreferences
                        .edit()
                        .putString("open_every_day_lasttime", date)
                        .commit();

            }
        }

        Serializable action = getIntent().getSerializableExtra("ACTION");
        if ( Action.OPEN_SETTING.equals(action) ) {
            getSlidingMenu().showSecondaryMenu();
        }

        // isCheckUpdate is static, so the update thread runs once per process, not once per
        // activity instance or attach.
        if ( !isCheckUpdate ) {
            isCheckUpdate = true;
            new CheckUpdate().start();
        }
    }


    @Override
    protected void onPause() {
        // Unregisters and clears the receiver created in onResume, so location broadcasts are
        // handled only while the activity is in the foreground.
        super.onPause();
        System.out.println("MainActivity  onPause-----");
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("MainActivity  onResume-----");
        // A new receiver each resume. The filter action is the string form of MapActivity.class,
        // so senders must use that exact string.
        gpsReceiver = new GPSReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MapActivity.class.toString());
        registerReceiver(gpsReceiver, intentFilter);
    }

    /**
     * Non-null only between onResume and onPause.
     */
    GPSReceiver gpsReceiver = null;

    /**
     * Acts only on broadcasts whose string "ACTION" extra is "UPDATE_GPS".
     */
    public class GPSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {

            if (null == intent)
                return;

            String action = intent.getStringExtra("ACTION");
            System.out.println(action.toString());

            if ("UPDATE_GPS".equals(action)) {
                try {
                    // The shared static latLngEnter moves only when a refresh happens, so distance
                    // is measured from the last refresh point. Example: two fixes 30 m apart in
                    // one direction refresh on the second, at 60 m.
                    LatLngEnter latLngEnter2 = ActivityUtils.getLocationInfo(MainActivity.this);
                    //位置变化超过50米时刷新
                    if (null != latLngEnter2 && (latLngEnter == null || ActivityUtils.gps2m(latLngEnter.latitude,
                            latLngEnter.getLongitude(), latLngEnter2.latitude, latLngEnter2.longitude) > Double.valueOf(50))) {

                        latLngEnter = latLngEnter2;
                        // Reloads whichever fragment occupies R.id.content. The list fragment has
                        // its automatic paging stopped around initView and restarted.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                        if (fragment == mainFragment) {
                            mainFragment.closeAutomaticPage();
                            mainFragment.initView();
                            mainFragment.openAutomaticPage();
                        } else {
                            mainMapFragment.refresh();
                        }

                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The behind view and content layout must be set before the injected views and menu calls
        // below are used.
        super.onCreate(savedInstanceState);

        // 设置左菜单
        setBehindContentView(R.layout.menu_frame);
        // 设置中间显示界面
        setContentView(R.layout.main);

        // Both callbacks start the GPS service only if fine location is granted, whatever the
        // outcome of the full request.
        performCodeWithPermission("", new BaseActivity.PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        if (checkPermissionGranted(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                            gpsStart();
                        }
                    }

                    @Override
                    public void noPermission() {
                        if (checkPermissionGranted(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                            gpsStart();
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // 加载框初始化
        loadingDialog = new LoadingDialog(this);
        // Not cancelable, so it stays until CheckUpdate's final UI step dismisses it.
        loadingDialog.setCancelable(false);

        // 获取分辨率
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics, then sets MainFragment.standard to a third of the screen width;
        // for example 1080 px gives 360.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 设置图片显示的大小
        MainFragment.standard = displayMetrics.widthPixels / 3;

        // 判断定位相关
        boolean isOPen = ActivityUtils.isOPen(this);
        // The toast only warns; gpsStart is called unconditionally next, in addition to the
        // permission callback.
        if (!isOPen) {
            Toast.makeText(this, getString(R.string.OpenLocationService), Toast.LENGTH_SHORT).show();
        }
        gpsStart();

        // 设置滑动区域范围,TOUCHMODE_FULLSCREEN全屏滑动;TOUCHMODE_MARGIN边缘滑动;
        // TOUCHMODE_NONE自己写代码来开启侧滑菜单
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
        // 阴影宽度
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        // 阴影图片显示
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);

        // 设置屏幕与边框间的距离
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 淡入淡出程度设置
        getSlidingMenu().setFadeDegree(0.35f);
        // 设置滑动模式
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // Both menu and content fragments are created once here and reused when swapped with
        // replace().
        rightFragment = new SettingFragment();
        // 两个侧滑设置其中FrameLayou只是容器
        getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        // 将fragement的内容装进FrameLayout中
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, rightFragment).commit();

        mainMapFragment = new MainMapFragment();

        mainFragment = new MainFragment();

        //初始为地图
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mainMapFragment).commit();

        // The tag tracks which fragment is shown: "map" means the map is visible, so the next tap
        // switches to the list.
        map.setTag("map");

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tag = (String) v.getTag();

                // With tag "map" the button switches to the list icon, shows mainFragment and
                // starts automatic paging. Otherwise paging stops before the map fragment returns.
                if ("map".equals(tag)) {
                    v.setTag("list");
                    map.setImageResource(R.drawable.btn_small_map_2x);

                    getSupportFragmentManager().beginTransaction().replace(R.id.content, mainFragment).commit();
                    mainFragment.openAutomaticPage();
                } else {

                    v.setTag("map");
                    map.setImageResource(R.drawable.btn_small_map_empty_2x);

                    mainFragment.closeAutomaticPage();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, mainMapFragment).commit();

                }
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().showSecondaryMenu();
            }
        });


        // Opens RouteListActivity only if at least one route has every check-in row marked "1";
        // otherwise a toast asks to finish checking in.
        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // titleId is a static set before navigating; the join button sets a different id,
                // so it holds whichever button was pressed last.
                RouteListActivity.titleId = R.string.prize_to_you;

                Intent intent = null;

                boolean flag = false;

                UserDBHelper userDBHelper = new UserDBHelper(MainActivity.this);
                Map<String, String> checkinCount = new HashMap<String, String>();
                try {
                    List<CheckIn> lista = userDBHelper.getCheckInList();

                    if (CodeUtils.isNotEmpty(lista)) {
                        for (int i = 0; i < lista.size(); i++) {
                            CheckIn checkIn = lista.get(i);
                            // Each route starts at "1" and turns "0" for good once any row is not
                            // "1". Example: route A rows "1","1" gives "1"; B rows "1","0" gives
                            // "0". containsValue("1") is true because of A.
                            String ischeck = checkinCount.get(checkIn.route_id);
                            ischeck = ischeck == null ? "1" : ischeck;
                            if ("1".equals(checkIn.ischeck) && "1".equals(ischeck)) {
                                checkinCount.put(checkIn.route_id, "1");
                            } else {
                                checkinCount.put(checkIn.route_id, "0");
                            }
                        }
                    }
                    System.out.println(checkinCount);
                    if (checkinCount.containsValue("1")) {
                        flag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    userDBHelper.close();
                }

                if ( flag ) {
                    intent = new Intent(MainActivity.this, RouteListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.please_finish_checkin_first, Toast.LENGTH_SHORT).show();
                }
            }
        });


        joinImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RouteListActivity.titleId = R.string.route_check_in_title;
                Intent intent = new Intent(MainActivity.this, EventsInfoActivity.class);
                startActivity(intent);
                // Applied right after startActivity so the new screen slides up.
                overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
            }
        });

        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    /**
     * Builds the service intent from the class name in GPSService.SERVICE_PACKAGE and sends a
     * START command in the "ACTION" extra.
     */
    private void gpsStart() {
        Intent intent = null;
        try {
            intent = new Intent(this, Class.forName(GPSService.SERVICE_PACKAGE));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        intent.putExtra("ACTION", GPSService.GPSServiceCommand.START);
        startService(intent);
    }

    /**
     * Background worker; every UI step is posted with runOnUiThread and skipped if the activity is
     * already destroyed.
     */
    public class CheckUpdate extends Thread {

        public void run() {
            Log.i(App.TAG, " MainActivity update start ");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( isDestroyed() ) return;
                    loadingDialog.show();
                }
            });

            try {
                Log.i(App.TAG, " MainActivity update load news_json.php ");
                // Any failure fetching or parsing the JSON jumps to the outer catch. That skips
                // the version, database and ad steps but still reaches the final dismissal.
                String json = CodeUtils.getUrl(App.version_api, 5000, 5000);

                //解析version 得到android version, db version
                JSONObject jsonObject = new JSONObject(json);
                // Expects a "version" object with string fields; non-string values fail the cast
                // and also end in the outer catch.
                JSONObject version = (JSONObject) jsonObject.get("version");
                String Version = (String) version.get("ANDROID_Version");
                String DBVersion = (String) version.get("ANDROID_DBVersion");
                final String Link = (String) version.get("ANDROID_Link");

                PackageManager pm = getPackageManager();
                String Updateversion = "0";
                try {
                    PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    // The installed versionCode as a string; stays "0" if the lookup fails.
                    Updateversion = String.valueOf(pinfo.versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 对比android是否有 update
                if (!Version.equals("") && !Updateversion.equals("")) {
                    int newVersion = 0;
                    int oldVersion = 0;
                    try {
                        newVersion = Integer.valueOf(Version);
                        oldVersion = Integer.valueOf(Updateversion);
                        // Example: server "12" against installed 11 shows the dialog. A
                        // non-numeric server value throws in valueOf and is caught, so no dialog.
                        // The dialog cannot be cancelled: the OK-labelled button opens Link with
                        // ACTION_VIEW, and Cancel just closes it.
                        if (oldVersion < newVersion) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if ( isDestroyed() ) return;
                                    Dialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.NeedAppVersion))
                                            .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Uri uri = Uri.parse(Link);
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(it);
                                                }
                                            }).setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).setCancelable(false).create();
                                    alertDialog.show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 更新数据库DB
                 */
                long newDBVersionlong = NumberUtils.toLong(DBVersion, -1L);
                // toLong gives -1 for a missing or unparseable server value. Download is skipped
                // only when the cache is not -1 and the server value is not higher. Example:
                // cached 5, server 6 downloads; cached -1 always downloads.
                long cacheDBVersionlong = sharedPreferences.getLong("ANDROID_DBVersion", App.ANDROID_DBVersion);
                Log.i(App.TAG, " MainActivity new DBVersion = " + newDBVersionlong + " cache DBVersion = " + cacheDBVersionlong);

                if (cacheDBVersionlong != -1 && newDBVersionlong <= cacheDBVersionlong) {
                    Log.i(App.TAG, " MainActivity Local DBVersion is new");
                } else {
                    try {
                        Log.i(App.TAG, " MainActivity update load DBVersion start ");
                        String db_url = "http://fileshare.example/app/route/wr.db";
                        // The download goes to a temp file next to the database first. The current
                        // file is deleted and replaced only after the temp file exists, then the
                        // new version is saved.
                        File temp = new File(App.DEFAULT_DATABASE.getParentFile(), "tempfile.db");
                        if (temp.exists()) {
                            FileUtils.deleteQuietly(temp);
                        }
                        FileUtils.copyURLToFile(new URL(db_url), temp, 10000, 10000);
                        if (temp.exists()) {
                            FileUtils.deleteQuietly(App.DEFAULT_DATABASE);
                            FileUtils.copyFile(temp, App.DEFAULT_DATABASE);
                            FileUtils.deleteQuietly(temp);
                            sharedPreferences.edit()
                                    .putLong("ANDROID_DBVersion", newDBVersionlong)
                                    .commit();
                        }
                        Log.i(App.TAG, " MainActivity update DBVersion is successful ");
                    } catch (Exception ex) {
                        Log.i(App.TAG, " MainActivity update DBVersion is fail ");
                        ex.printStackTrace();
                    }

                    // Runs after every download attempt, successful or not, and rebuilds the list
                    // fragment if it is showing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ( isDestroyed() ) return;
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                            if (fragment == mainFragment) {
                                mainFragment.closeAutomaticPage();
                                mainFragment.initView();
                                mainFragment.openAutomaticPage();
                            }
                        }
                    });

                }


                try {
                    // 处理ad
                    JSONObject Data = (JSONObject) jsonObject.get("Data");
                    String lastupdate = (String) Data.get("lastupdate");
                    String shownum = (String) Data.get("shownum");

                    String zh_hant = "link_zhHant";
                    String zh_hans = "link_zhHans";
                    String en = "link_en";
                    String pt = "link_pt";
                    String ko = "link_ko";
                    String ja = "link_ja";

                    String link_zhHant = (String) Data.get(zh_hant);
                    String link_zhHans = (String) Data.get(zh_hans);
                    String link_en = (String) Data.get(en);
                    String link_pt = (String) Data.get(pt);
                    String link_ko = (String) Data.get(ko);
                    String link_ja = (String) Data.get(ja);

                    String ad_Lastupdate = sharedPreferences.getString("ad_Lastupdate", null);

                    // Stores new ad data when either lastupdate value is null or they differ.
                    // Resetting ad_show_date to 0 makes the next showAd call open the ad. A
                    // non-numeric shownum throws before commit, so nothing is saved.
                    if (ad_Lastupdate == null || lastupdate == null || !lastupdate.equals(ad_Lastupdate) ) {
                        Map map = new HashMap();
                        map.put("lastupdate", lastupdate);
                        map.put(zh_hant, link_zhHant);
                        map.put(zh_hans, link_zhHans);
                        map.put(en, link_en);
                        map.put(pt, link_pt);
                        map.put(ko, link_ko);
                        map.put(ja, link_ja);

                        SharedPreferences.Editor eidt = sharedPreferences.edit();
                        eidt.putString("ad_Lastupdate", lastupdate);
                        eidt.putLong("ad_show_date", 0);
                        eidt.putInt("shownum", Integer.valueOf(shownum));

                        eidt.commit();
                        // Serialized under "adData", the key showAd reads back.
                        CodeUtils.putSerializable(sharedPreferences, "adData", (Serializable)map);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Always reached, even after failures: dismisses the loading dialog, resumes list
            // paging if shown, then calls showAd so freshly stored ad data can take effect at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( isDestroyed() ) return;
                    loadingDialog.dismiss();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    if (fragment == mainFragment) {
                        mainFragment.openAutomaticPage();
                    }

                    showAd();
                }
            });
        }

    }


}
