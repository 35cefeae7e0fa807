/*
 * Runs CodeUtils and LocaleManager against a Robolectric application. It covers a distance helper,
 * storing a Serializable in shared preferences, copying the bundled raw database over an existing
 * file, and applying the stored language to a context. The locale test clears LanguageUtils'
 * static map only after the checks that need it.
 */
package com.bj.utls;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The project's own helpers CodeUtils and LocaleManager, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class CodeUtilsTest {
    @Test
    public void distanceOfOneDegreeOfLatitude() {
        // One degree of latitude along a meridian is about 111.3 km; the 1e-9 tolerance means the
        // result comes back as exactly this four-decimal value.
        assertEquals(111319.4908, CodeUtils.getDistance(0, 0, 1, 0), 1e-9);
    }

    @Test
    public void serializableRoundTripInPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A key never written reads as null rather than failing.
        assertNull(CodeUtils.getSerializable(preferences, "latLngEnter"));
        LatLngEnter fix = new LatLngEnter();
        fix.latitude = 22.1938;
        fix.longitude = 113.5386;
        // Written and then read back as a new object, compared field by field.
        CodeUtils.putSerializable(preferences, "latLngEnter", fix);
        LatLngEnter read = (LatLngEnter) CodeUtils.getSerializable(preferences, "latLngEnter");
        assertEquals(22.1938, read.latitude, 0);
        assertEquals(113.5386, read.longitude, 0);
    }

    @Test
    public void bundledContentCopiesToADatabaseWithItsRoutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File db = new File(app.getCacheDir(), "copy/wr.db");
        // A file that is not a database already sits at the target path; the open below works only
        // if the copy replaced it.
        FileUtils.writeStringToFile(db, "an older file", "utf-8");
        CodeUtils.copyResourcesToDB(app, R.raw.wr, db.getPath());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordered by tid so the list has a fixed order; each route appears once per language.
        Cursor cursor = database.rawQuery("SELECT route_id, language, name FROM Route ORDER BY tid", null);
        List<String> routes = new ArrayList<>();
        while (cursor.moveToNext()) {
            routes.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        }
        cursor.close();
        database.close();
        assertEquals("[1 en Old Town Walk, 1 zh-Hant 舊城漫步, 2 en Harbour Walk, 2 zh-Hant 海港漫步]", routes.toString());
    }

    @Test
    public void localeManagerAppliesTheStoredLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored first, since setLocale reads the stored key.
        LanguageUtils.setLanguageKey(app, "zh-Hant");
        Context context = LocaleManager.setLocale(app);
        assertEquals(Locale.TRADITIONAL_CHINESE, context.getResources().getConfiguration().getLocales().get(0));
        // The application's own resources change too, not only the returned context.
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().getLocales().get(0));

        // As in App.attachBaseContext, before initLanguage has filled the map: the context is kept.
        LanguageUtils.languageMap.clear();
        // With an empty map there is nothing to apply, and the very same object comes back.
        assertSame(app, LocaleManager.setLocale(app));
    }
}
