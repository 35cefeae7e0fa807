/*
 * Checks MainActivity's update check against a local UpdateServer: newer versions, an unreachable
 * server, and a recreated home. Several helpers are shared with other test classes: home() clears
 * MainActivity.isCheckUpdate, builds the home and waits; awaitCheckUpdate() joins the live
 * CheckUpdate threads and runs the main looper; started() drains launched intents into names;
 * news() adds the news entry to the server's data. isCheckUpdate is static, so it outlives an
 * activity, and a home that must check needs it set to false first.
 */
package gov.ralvonia.stepoutmacau;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gov.ralvonia.stepoutmacau.view.AdActivity;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import standin.UpdateServer;

import static gov.ralvonia.stepoutmacau.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the update check of the home screen against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Gives each test a folder that is deleted afterwards, holding the copy of the database the
     * server serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerVersionsPromptForTheAppAndReplaceTheContentShownInTheHomeList() throws Exception {
        // Copies the bundled database and renames route 2 in English to "Ferry Walk", so that name
        // showing in place of "Harbour Walk" proves the content was replaced.
        File served = folder.newFile("wr.db");
        FileUtils.copyFile(App.DEFAULT_DATABASE, served);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update Route set name = ? where route_id = '2' and language = 'en'", new Object[]{"Ferry Walk"});
        db.close();
        UpdateServer server = news(new UpdateServer(served, 1025, 80));
        // The server advertises app version "1", a database version and a store link; the test
        // expects that database version stored under "ANDROID_DBVersion" afterwards.
        server.version.put("ANDROID_Version", "1");
        server.version.put("ANDROID_DBVersion", "20990101000000");
        server.version.put("ANDROID_Link", "https://store.example/app");
        MainActivity main;
        // Cleared so that this new home runs its check.
        MainActivity.isCheckUpdate = false;
        try {
            // The lifecycle is stepped by hand so the map button is tapped and the looper run
            // after resume but before the activity is made visible.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                    .create().start().postCreate(null).resume();
            main = controller.get();
            main.findViewById(R.id.map).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.visible();
            awaitCheckUpdate();
        } finally {
            // The finally block stops the server even when the setup throws.
            server.stop();
        }
        List<String> texts = texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("Ferry Walk"));
        assertFalse(texts.contains("Harbour Walk"));
        assertEquals(20990101000000L, PreferenceManager.getDefaultSharedPreferences(main).getLong("ANDROID_DBVersion", 0));
        // The loading dialog is closed and AdActivity was started, since the server's data carries
        // a news entry.
        assertFalse(main.loadingDialog.isShowing());
        assertTrue(started(main).contains(AdActivity.class.getName()));

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.NeedAppVersion), shadowOf(prompt).getTitle());
        // The negative button of the version prompt opens the store link as an ACTION_VIEW intent.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://store.example/app"), store.getData());
    }

    @Test
    public void unreachableServerKeepsTheContentAndClosesTheLoadingDialog() throws Exception {
        MainActivity main = home();
        // With no server reachable, the loading dialog was shown and then dismissed, the stored
        // database version keeps App.ANDROID_DBVersion, and the original route names remain.
        assertTrue(ShadowDialog.getShownDialogs().contains(main.loadingDialog));
        assertFalse(main.loadingDialog.isShowing());
        assertEquals(App.ANDROID_DBVersion, PreferenceManager.getDefaultSharedPreferences(main).getLong("ANDROID_DBVersion", 0));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Harbour Walk"));
    }

    @Test
    public void recreatedHomeDoesNotCheckAgain() throws Exception {
        MainActivity.isCheckUpdate = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitCheckUpdate();
        // recreate() leaves isCheckUpdate as the first check set it, so the new activity never
        // shows its loading dialog.
        MainActivity again = controller.recreate().get();
        awaitCheckUpdate();
        assertFalse(ShadowDialog.getShownDialogs().contains(again.loadingDialog));
    }

    /** The home screen as the launcher opens it (first in its process), after its update check has finished. */
    static MainActivity home() throws InterruptedException {
        MainActivity.isCheckUpdate = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCheckUpdate();
        return main;
    }

    /** The class names of the screens the activity has started since the last call, in order. */
    static List<String> started(Activity activity) {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Implicit intents have no component and are recorded by action, for example the store
            // link's ACTION_VIEW.
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    /** Waits (at most 10 s each) for the running update checks, then runs what they posted to the main thread. */
    static void awaitCheckUpdate() throws InterruptedException {
        // getAllStackTraces gives a snapshot of live threads; CheckUpdate threads started after
        // the snapshot are not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MainActivity.CheckUpdate) {
                // Each join waits at most 10 seconds and returns quietly if the thread is still
                // running.
                thread.join(10000);
            }
        }
        // Running the main looper delivers what the checks posted, such as the new list and the
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server with a news entry: shown every 3 days, one link per language. */
    static UpdateServer news(UpdateServer server) {
        server.data.put("lastupdate", "2024-05-01");
        server.data.put("shownum", "3");
        for (String lang : new String[]{"zhHant", "zhHans", "en", "pt", "ko", "ja"}) {
            server.data.put("link_" + lang, "https://news.example/" + lang);
        }
        return server;
    }
}
