/*
 * Drives the settings drawer of MainActivity through its preference list and checks the language
 * choice, the disclaimer and the how-to guide. settings() opens the home through
 * UpdateTest.home(), drains its startup launches and taps the settings button; tap() then clicks
 * the row of a preference key and runs the main looper. Other test classes reuse both helpers.
 * Each test builds the activity from the intent the tap started and checks what that screen shows.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

import gov.ralvonia.stepoutmacau.view.GuideActivity;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.WebActivity;

import static gov.ralvonia.stepoutmacau.StartTest.texts;
import static gov.ralvonia.stepoutmacau.UpdateTest.awaitCheckUpdate;
import static gov.ralvonia.stepoutmacau.UpdateTest.home;
import static gov.ralvonia.stepoutmacau.UpdateTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 and J8: the settings drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void choosingALanguageRestartsTheHomeWithThatLanguagesRoutes() throws Exception {
        MainActivity main = settings();
        tap(main, "setLanguage");
        // Picks row 1 of the language dialog; running the looper then lets the choice save and
        // restart the home.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        // The choice is stored under "setLanguage" as "zh-Hant", and the restart intent carries
        // OPEN_SETTING so the new home reopens its settings.
        assertEquals("zh-Hant", PreferenceManager.getDefaultSharedPreferences(main).getString("setLanguage", null));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.Action.OPEN_SETTING, restart.getSerializableExtra("ACTION"));
        // Builds the restarted home from that intent and waits for its update check before reading
        // its texts.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        awaitCheckUpdate();
        assertEquals(Locale.TRADITIONAL_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
        List<String> texts = texts(again.getWindow().getDecorView());
        // The route names in Traditional Chinese show that the home now reads that language's
        // database rows.
        assertTrue(texts.contains("舊城漫步"));
        assertTrue(texts.contains("海港漫步"));
    }

    @Test
    public void disclaimerShowsTheDatabaseText() throws Exception {
        MainActivity main = settings();
        tap(main, "Title_Disclaimer");
        // The disclaimer row starts WebActivity; its title and body text come from the database.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Disclaimer", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("The route information is for reference only.",
                ((TextView) web.findViewById(R.id.web)).getText().toString());
    }

    @Test
    public void howToUseShowsTheFivePageGuideUntilItsTextIsTapped() throws Exception {
        MainActivity main = settings();
        tap(main, "Title_HowToUse");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Moving to page 2 should turn only the third of the five dots white.
        pager.setCurrentItem(2);
        ViewGroup dots = guide.findViewById(R.id.pageContent);
        assertEquals(5, dots.getChildCount());
        for (int i = 0; i < 5; i++) {
            // Each dot is a ViewGroup whose first child has a ColorDrawable background; for i = 2
            // the colour must be white, for the other four it must not.
            int color = ((ColorDrawable) ((ViewGroup) dots.getChildAt(i)).getChildAt(0).getBackground()).getColor();
            assertEquals(i == 2, color == Color.WHITE);
        }

        // Tapping the guide's text finishes it.
        guide.findViewById(R.id.text).performClick();
        assertTrue(guide.isFinishing());
    }

    /** The home screen with its settings menu open. */
    static MainActivity settings() throws InterruptedException {
        MainActivity main = home();
        // Drains the startup launches so callers see only what their own taps start.
        started(main);
        main.findViewById(R.id.setting).performClick();
        return main;
    }

    /** Taps the settings row of the preference with this key. */
    static void tap(MainActivity main, String key) {
        // android.R.id.list is the preference list of the settings drawer.
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Rows that are not a Preference are skipped; a key that matches no row clicks nothing,
        // and a key on several rows clicks every one of them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicks with no view, passing the row index as both position and id.
                list.performItemClick(null, i, i);
            }
        }
        // Runs what the click posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
