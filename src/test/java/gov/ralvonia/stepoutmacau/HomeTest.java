/*
 * Tests MainActivity, the home screen. The R.id.map button toggles the content container between
 * MainMapFragment, which shows labelled routes, and MainFragment, which shows one big route plus a
 * carousel, and each mode opens MapActivity for a route. Other tests cover the settings menu, the
 * tutorial overlay, the Japanese-language case and the POI monitor page. Each screen comes from
 * UpdateTest.home(). Before every test the static MainActivity.latLngEnter is cleared so that no
 * location fix left from an earlier test changes which route is nearest. The label helper is
 * package-visible and LocationTest uses it too.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.PoiMonitorActivity;
import gov.ralvonia.stepoutmacau.view.main.MainFragment;
import gov.ralvonia.stepoutmacau.view.main.MainMapFragment;

import static gov.ralvonia.stepoutmacau.UpdateTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (J3) and its POI monitor button (J15). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void noFixYet() throws Exception {
        // This static field outlives a single activity, so it has to be reset by hand between
        // tests.
        MainActivity.latLngEnter = null;
    }

    @Test
    public void mapButtonSwitchesModesAndEachModeOpensItsRoute() throws Exception {
        MainActivity home = home();
        assertTrue(content(home) instanceof MainMapFragment);
        // In map mode the route labels are tappable; label() finds the one that is tagged with a
        // Route and has this text.
        label(home, "Harbour Walk").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("route_id"));
        // The "time" extra is a millisecond timestamp as a String; it must lie within a minute of
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(opened.getStringExtra("time"))) < 60000);

        click(home, R.id.map);
        assertTrue(content(home) instanceof MainFragment);
        // Without a fix the first route is the big one; the carousel holds the others.
        assertEquals("Temples and Squares", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("[Harbour Walk]", StartTest.texts(home.findViewById(R.id.horizontalListView)).toString());
        click(home, R.id.imageBig);
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("route_id"));
        // Unlike a label tap in map mode, opening from the big image adds no "time" extra.
        assertNull(opened.getStringExtra("time"));

        // A second tap returns to the map mode, so the button toggles.
        click(home, R.id.map);
        assertTrue(content(home) instanceof MainMapFragment);
    }

    @Test
    public void settingButtonOpensTheRightMenu() throws Exception {
        MainActivity home = home();
        // The "Language" text is absent from the window before the tap and appears only in the
        // right-hand menu after it.
        assertFalse(StartTest.texts(home.getWindow().getDecorView()).contains("Language"));
        click(home, R.id.setting);
        assertTrue(home.rightFragment.getView().isShown());
        assertTrue(StartTest.texts(home.rightFragment.getView()).contains("Language"));
    }

    @Test
    public void tutorialOverlayShowsOnceAndHidesOnTap() throws Exception {
        MainActivity home = home();
        View overlay = home.findViewById(R.id.punch_tutorials);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // A second screen built after the tap starts with the overlay hidden, so the dismissal
        // outlives the activity.
        assertEquals(View.GONE, home().findViewById(R.id.punch_tutorials).getVisibility());
    }

    @Test
    public void japaneseHidesThePoiMonitorButtonAndItsTutorial() throws Exception {
        // The language preference is committed before the screen is built, so onCreate already
        // reads "ja".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setLanguage", "ja").commit();
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.lypoimonitor).getVisibility());
        // In Japanese the tutorial overlay stays hidden from the start, not only after a tap.
        assertEquals(View.GONE, home.findViewById(R.id.punch_tutorials).getVisibility());
    }

    @Test
    public void poiMonitorButtonShowsTheMonitorPage() throws Exception {
        MainActivity home = home();
        click(home, R.id.btn_poimonitor);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PoiMonitorActivity.class.getName(), opened.getComponent().getClassName());
        PoiMonitorActivity page = Robolectric.buildActivity(PoiMonitorActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.screen_webview);
        // The monitor page loads App.poiMonitorUrl directly into its WebView.
        assertEquals(App.poiMonitorUrl, shadowOf(web).getLastLoadedUrl());
    }

    private static void idle() {
        // Runs every task posted to the main looper, so work posted by a click finishes before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private static Object content(MainActivity home) {
        // Returns the fragment that is currently placed in the R.id.content container.
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Scans only the direct children of R.id.imageContext, checks the Route tag before casting to
     * TextView, and throws AssertionError so a missing label fails the test.
     */
    static TextView label(MainActivity home, String name) {
        ViewGroup labels = home.findViewById(R.id.imageContext);
        for (int i = 0; i < labels.getChildCount(); i++) {
            View child = labels.getChildAt(i);
            if (child.getTag() instanceof Route && ((TextView) child).getText().toString().equals(name)) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no label " + name);
    }
}
