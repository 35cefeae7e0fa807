/*
 * Checks when the home screen starts AdActivity as the news page and how the settings "news" row
 * fetches and opens it. The helpers home(), settings() and started() come from UpdateTest and
 * SettingsTest: the first two give a MainActivity whose update check has finished, and started()
 * drains the screens it launched. Shared preferences carry the state between showAd calls:
 * "shownum" holds the cycle length in days, "ad_show_date" the midnight of the last showing, and
 * "adData" a serialized map.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.bj.utls.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.view.AdActivity;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.main.SettingFragment;
import standin.UpdateServer;

import static gov.ralvonia.stepoutmacau.SettingsTest.settings;
import static gov.ralvonia.stepoutmacau.SettingsTest.tap;
import static gov.ralvonia.stepoutmacau.UpdateTest.home;
import static gov.ralvonia.stepoutmacau.UpdateTest.news;
import static gov.ralvonia.stepoutmacau.UpdateTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J6: the news page, opened by the home screen on the days of its cycle and by the settings item. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * One day in milliseconds, 1000 × 60 × 60 × 24 = 86,400,000, used to move the stored show date
     * back by whole days.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;

    @Test
    public void homeOpensTheNewsOnDayZeroAndFromDayNOfTheCycleOn() throws Exception {
        MainActivity main = home();
        // Drains what the home started while opening, so each later showAd call is judged only by
        // its own launches.
        started(main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        long today = today();

        // No "adData" has been stored yet, so even a cycle of 3 with the show date at 0 starts
        // nothing.
        prefs.edit().putInt("shownum", 3).putLong("ad_show_date", 0).commit();
        assertEquals("[]", showAd(main));
        // Stores an empty map under "adData"; with a "shownum" of -1 nothing is started.
        CodeUtils.putSerializable(prefs, "adData", new HashMap<String, String>());
        prefs.edit().putInt("shownum", -1).commit();
        assertEquals("[]", showAd(main));

        // Cycle 3 and date 0 open AdActivity, and showAd writes today's midnight back as
        // "ad_show_date".
        prefs.edit().putInt("shownum", 3).commit();
        assertEquals("[" + AdActivity.class.getName() + "]", showAd(main));
        assertEquals(today, prefs.getLong("ad_show_date", 0));
        // One day since the last showing is less than the cycle of 3, so nothing opens.
        prefs.edit().putLong("ad_show_date", today - DAY).commit();
        assertEquals("[]", showAd(main));
        // Exactly three days back reaches the cycle, so the page opens again and the date moves to
        // today.
        prefs.edit().putLong("ad_show_date", today - 3 * DAY).commit();
        assertEquals("[" + AdActivity.class.getName() + "]", showAd(main));
        assertEquals(today, prefs.getLong("ad_show_date", 0));
        // Four days back, past the cycle, still opens the page.
        prefs.edit().putLong("ad_show_date", today - 4 * DAY).commit();
        assertEquals("[" + AdActivity.class.getName() + "]", showAd(main));
    }

    @Test
    public void newsItemFetchesTheNewsAndShowsThePageOfTheLanguageOrAsksForTheInternet() throws Exception {
        MainActivity main = settings();
        // news() adds the news entry with one link per language to the server's data before the
        // fetch.
        UpdateServer server = news(new UpdateServer(App.DEFAULT_DATABASE, 1025, 80));
        Intent intent = null;
        // The finally block stops the server even when the wait or the tap throws.
        try {
            tap(main, "news");
            // The fetch runs off the main thread, so this loop polls every 20 ms for up to 10
            // seconds, running the main looper each time until a started activity shows up.
            for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(main).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // The language key is set before AdActivity is built, so its web view loads the link
        // stored under "link_zhHant".
        LanguageUtils.LanguageKey = "zh-Hant";
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertEquals("https://news.example/zhHant", shadowOf((WebView) ad.findViewById(R.id.screen_webview)).getLastLoadedUrl());

        // Clearing the active network makes the app see no connection, so the second tap shows the
        // dialog asking for the internet.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(main, "news");
        assertEquals(main.getString(R.string.PleseOpenInternetConnection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void newsFetchEndingAfterTheSettingsMenuIsGoneLeavesTheAppRunning() throws Exception {
        MainActivity main = settings();
        List<Throwable> thrown = new ArrayList<>();
        Thread fetch = null;
        try (ServerSocket silent = new ServerSocket(1025, 1, InetAddress.getByName("127.0.0.1"))) {
            tap(main, "news");
            // Finds the fetch thread as a nested class of SettingFragment and routes its uncaught
            // throwables into the list.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith(SettingFragment.class.getName() + "$")) {
                    fetch = thread;
                    fetch.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
                }
            }
            // Waits until the tap has shown a popup window, running posted main-looper tasks
            // between checks.
            while (shadowOf(main.getApplication()).getLatestPopupWindow() == null) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Removes the settings fragment at once, while the fetch is still pending, so the
            // fetch ends only after the menu is gone.
            main.getSupportFragmentManager().beginTransaction().remove(main.rightFragment).commitNow();
        }
        // Waits up to 10 seconds for the fetch, runs what it posted, then expects nothing was
        // thrown.
        fetch.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", thrown.toString());
    }

    /**
     * Returns the launched class names as a list string, for example "[]" when nothing opened.
     */
    private static String showAd(MainActivity main) {
        main.showAd();
        return started(main).toString();
    }

    /** Midnight of today, as showAd counts days. */
    private static long today() {
        // Calendar.getInstance() uses the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
