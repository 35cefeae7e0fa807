/*
 * Checks that App's two database-copy methods (content and user) replace the on-disk file with the
 * bundled raw resource only when they should. Both tests pass one shared routine a copy action, a
 * supplier of the target file, the raw resource id, the preference key and the bundled version.
 * For each case the routine writes the placeholder text "local" into the file and sets, removes or
 * keeps the recorded version in default shared preferences. It then runs the copy and checks
 * whether the placeholder survived and which version ends up recorded.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** App.onCreate's copy rule: the bundled DB replaces the file when it is missing, unversioned or older, never otherwise. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseCopyTest {
    /**
     * The Robolectric application, whose default preferences hold the recorded versions that the
     * copy methods read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void contentDatabaseFollowsTheRule() throws Exception {
        // The file is given as a Supplier, so App's field is read afresh at each use rather than
        // captured once here.
        checkRule(() -> App.copyDatabase(context), () -> App.DEFAULT_DATABASE, R.raw.wr,
                "ANDROID_DBVersion", App.ANDROID_DBVersion);
    }

    @Test
    public void userDatabaseFollowsTheRule() throws Exception {
        checkRule(() -> App.copyUserDatabase(context), () -> App.DEFAULT_USER_DATABASE, R.raw.appusr,
                "ANDROID_UserDBVersion", App.ANDROID_UserDBVersion);
    }

    /**
     * The routine's arguments are copy, which runs the method under test; db, the target file;
     * raw, the bundled resource id; key, the preference that records the installed version; and
     * bundled, the version the app ships.
     */
    private void checkRule(Runnable copy, Supplier<File> db, int raw, String key, long bundled) throws Exception {
        byte[] bundledBytes = IOUtils.toByteArray(context.getResources().openRawResource(raw));
        // App.onCreate has already copied it once.
        assertTrue(Arrays.equals(bundledBytes, FileUtils.readFileToByteArray(db.get())));
        // The default of -1 tells a missing key apart, so this only passes if start-up stored
        // exactly the bundled version.
        assertEquals(bundled, prefs.getLong(key, -1));

        // Kept: the recorded version equals the bundled one, or is newer (a downloaded update).
        for (long recorded : new long[]{bundled, bundled + 1}) {
            FileUtils.writeStringToFile(db.get(), "local", "UTF-8");
            // commit() writes synchronously, so the copy run on the next line already sees this
            // value.
            prefs.edit().putLong(key, recorded).commit();
            copy.run();
            assertEquals("local", FileUtils.readFileToString(db.get(), "UTF-8"));
            assertEquals(recorded, prefs.getLong(key, -1));
        }

        // Copied: the bundled version is newer, no version is recorded (-1), or the file is missing.
        for (long recorded : new long[]{bundled - 1, -1, bundled}) {
            FileUtils.writeStringToFile(db.get(), "local", "UTF-8");
            SharedPreferences.Editor edit = prefs.edit();
            (recorded == -1 ? edit.remove(key) : edit.putLong(key, recorded)).commit();
            // Here the recorded version equals the bundled one, which the first loop keeps, so the
            // deleted file is the only reason for this copy.
            if (recorded == bundled) {
                assertTrue(db.get().delete());
            }
            copy.run();
            assertTrue("recorded " + recorded, Arrays.equals(bundledBytes, FileUtils.readFileToByteArray(db.get())));
            // Every copy records the bundled version; for example a recorded bundled - 1 becomes
            // bundled.
            assertEquals(bundled, prefs.getLong(key, -1));
        }
    }
}
