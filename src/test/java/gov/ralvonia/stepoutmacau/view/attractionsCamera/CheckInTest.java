/*
 * Robolectric tests drive photo check-in from start to finish. The route list opens a route's spot
 * list, a tap on a spot's picture sends an image-capture request, and takePicture plays the camera
 * app by writing a JPEG to the requested file and returning RESULT_OK. Results are read back from
 * the screens and from the check-in rows UserDBHelper keeps for route "1". Each helper catches the
 * intent the previous screen sent with getNextStartedActivity, so helpers run in the order of the
 * user flow. The main looper is idled after each step so posted work has finished before
 * asserting.
 */
package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.CheckIn;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import standin.UploadServer;

import static gov.ralvonia.stepoutmacau.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: photo check-in through the camera app and the prize-draw upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class CheckInTest {
    /**
     * Root directory handed to each UploadServer; JUnit deletes it after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraCheckInRecordsThePictureAndLowersTheCountLeft() throws Exception {
        LatLngEnter fix = new LatLngEnter();
        fix.latitude = 22.1946;
        fix.longitude = 113.5392;
        // The check-in takes its location from this fix in the default preferences under
        // latLngEnter; the row checks below expect 22.1946 and 113.5392 back as text.
        CodeUtils.putSerializable(PreferenceManager.getDefaultSharedPreferences(app), "latLngEnter", fix);
        ActivityController<RouteListActivity> routes = Robolectric.buildActivity(RouteListActivity.class,
                new Intent(app, RouteListActivity.class)).setup();
        List<String> shown = texts(routes.get().getWindow().getDecorView());
        // The count label is the next text after a route's name in view-tree order; a missing name
        // gives indexOf -1 and reads the first text instead, which fails the check.
        assertEquals(app.getString(R.string.check_in_left) + ": 3", shown.get(shown.indexOf("Old Town Walk") + 1));
        assertEquals(app.getString(R.string.check_in_left) + ": 3", shown.get(shown.indexOf("Harbour Walk") + 1));

        SpotPhotoListActivity spots = spots(routes.get());
        checkIn(spots, 0, 2000, 1500);

        CheckIn checkIn = checkInRow("1");
        assertEquals("1", checkIn.ischeck);
        assertEquals("22.1946", checkIn.img_latitude);
        assertEquals("113.5392", checkIn.img_longitude);
        assertTrue(checkIn.img_name.endsWith("/cam/user_1_1.jpg"));
        // The 2000-wide photo is saved 1000 wide, so large pictures are shrunk before they are
        // stored.
        assertEquals(1000, BitmapFactory.decodeFile(checkIn.img_name).getWidth());

        // Leaving and returning to the route list makes it show the new counts, and the idle lets
        // posted updates finish; only the checked-in route drops from 3 to 2.
        routes.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(routes.get().getWindow().getDecorView());
        assertEquals(app.getString(R.string.check_in_left) + ": 2", shown.get(shown.indexOf("Old Town Walk") + 1));
        assertEquals(app.getString(R.string.check_in_left) + ": 3", shown.get(shown.indexOf("Harbour Walk") + 1));
    }

    @Test
    public void cameraCheckInIsRecordedWhenTheListIsRecreatedWhileTheCameraIsOpen() throws Exception {
        // Set before the tap so the spot list sends the capture request.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<SpotPhotoListActivity> spots = spotList();
        ((ListView) spots.get().findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.imageRoot).performClick();
        // The result arrives at the recreated instance, not the one that sent the request, so the
        // pending spot and output file must survive recreation for the row to be marked.
        spots.recreate();
        takePicture(spots.get(), 800, 600);
        assertEquals("1", checkInRow("1").ischeck);
    }

    @Test
    public void pausedSpotListShowsNoRecycledPictureAndShowsThemAgainOnResume() {
        ActivityController<SpotPhotoListActivity> spots = spotList();
        ListView list = spots.get().findViewById(R.id.listview);
        // A paused list may drop its pictures, but no view may keep a recycled bitmap, which
        // throws when drawn; a null drawable counts as dropped.
        spots.pause();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.icon, R.id.small}) {
                RoundedDrawable shown = (RoundedDrawable) ((ImageView) list.getChildAt(i).findViewById(id)).getDrawable();
                assertFalse(shown != null && shown.getSourceBitmap().isRecycled());
            }
        }
        // After resume and idle the first row's icon is back; a null drawable would fail here with
        // a NullPointerException.
        spots.resume();
        shadowOf(Looper.getMainLooper()).idle();
        RoundedDrawable shown = (RoundedDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable();
        assertFalse(shown.getSourceBitmap().isRecycled());
    }

    @Test
    public void uploadChecksTheFormThenSendsEveryPictureAndLocksTheForm() throws Exception {
        PhotoUploadActivity upload = checkedInRouteUpload();
        // An empty name with the box ticked must be refused with the hint toast before any upload
        // is tried.
        fill(upload, "");
        upload.findViewById(R.id.check_bok).performClick();
        upload.findViewById(R.id.submit).performClick();
        assertEquals(upload.getString(R.string.Hints) + "\n" + upload.getString(R.string.please_input_name),
                ShadowToast.getTextOfLatestToast());

        String api = App.upload_api;
        // A server started and stopped at once leaves an address with nothing listening, so the
        // first attempt fails to connect.
        UploadServer closed = new UploadServer(folder.getRoot());
        App.upload_api = closed.url();
        closed.stop();
        UploadServer server = new UploadServer(folder.getRoot());
        try {
            fill(upload, "Ana Lee");
            submitAndWait(upload);
            assertEquals(upload.getString(R.string.upload_photos_fail), ShadowToast.getTextOfLatestToast());
            // The failed attempt leaves route 1 unmarked, so the same form can be submitted again.
            assertFalse(App.isUserUploadEvnetsData(app, "1"));

            App.upload_api = server.url();
            submitAndWait(upload);
        } finally {
            server.stop();
            App.upload_api = api;
        }
        assertEquals(upload.getString(R.string.upload_photos_success), ShadowToast.getTextOfLatestToast());
        // One entry shows the failed attempt reached no live server and the retry sent a single
        // request.
        assertEquals(1, server.entries.size());
        Map<String, String> entry = server.entries.get(0);
        assertEquals("Ana Lee", entry.get("Name"));
        assertEquals("1", entry.get("RouteID"));
        // Each SpotIDn and Imagen pair must belong to spot n; file lengths compare the received
        // picture with the one the check-in saved.
        for (int i = 1; i <= 3; i++) {
            assertEquals(String.valueOf(i), entry.get("SpotID" + i));
            assertEquals(new File(checkInRow(String.valueOf(i)).img_name).length(),
                    new File(entry.get("Image" + i)).length());
        }
        assertLocked(upload);

        // A fresh form from the same intent must come up locked with the sent name, so the sent
        // state outlives the activity.
        PhotoUploadActivity again = Robolectric.buildActivity(PhotoUploadActivity.class, upload.getIntent()).setup().get();
        assertLocked(again);
        assertEquals("Ana Lee", ((EditText) again.findViewById(R.id.lottery_name)).getText().toString());
    }

    @Test
    public void checkedInPictureShowsItsDateAndARetakeReplacesIt() throws Exception {
        SpotPhotoListActivity spots = spots(Robolectric.buildActivity(RouteListActivity.class,
                new Intent(app, RouteListActivity.class)).setup().get());
        checkIn(spots, 0, 800, 600);
        ListView list = spots.findViewById(R.id.listview);
        // Tapping a spot that is already checked in opens its picture details instead of the
        // camera.
        list.getChildAt(0).findViewById(R.id.imageRoot).performClick();
        Intent intent = shadowOf(spots).getNextStartedActivity();
        assertEquals(UploadImageInfoActivity.class.getName(), intent.getComponent().getClassName());
        UploadImageInfoActivity info = Robolectric.buildActivity(UploadImageInfoActivity.class, intent).setup().get();
        assertEquals(checkInRow("1").checkin_date, ((TextView) info.findViewById(R.id.date)).getText().toString());
        // The 800 by 600 photo is shown at its full 600 height.
        assertEquals(600, photoHeight(info));

        info.findViewById(R.id.rightImg).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.want_retake_photo), shadowOf(confirm).getTitle().toString());
        // The negative button is the one that starts the camera for the retake here; the idle lets
        // the request go out.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        takePicture(info, 600, 800);
        // The retake replaces the stored file, and the details screen shows the new 800-high
        // picture.
        assertEquals(800, BitmapFactory.decodeFile(checkInRow("1").img_name).getHeight());
        assertEquals(800, photoHeight(info));
    }

    @Test
    public void eventRulesAndPersonalInfoDisclaimerShowTheirTexts() {
        SpotPhotoListActivity spots = spots(Robolectric.buildActivity(RouteListActivity.class,
                new Intent(app, RouteListActivity.class)).setup().get());
        spots.findViewById(R.id.rightImg).performClick();
        assertPage(shadowOf(spots).getNextStartedActivity(), EventsInfoActivity.class,
                R.string.screen_events_title, R.string.screen_events_info);

        // Built straight from the route extra, so no check-ins are needed to reach the disclaimer
        // link.
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class,
                new Intent(app, PhotoUploadActivity.class).putExtra("route", spots.getIntent().getSerializableExtra("route")))
                .setup().get();
        upload.findViewById(R.id.personal_info_disclaimer).performClick();
        assertPage(shadowOf(upload).getNextStartedActivity(), PersonalInfoDisclaimerActivity.class,
                R.string.screen_disclaimer_title, R.string.screen_disclaimer);
    }

    /** Checks in all of route 1 through the camera and opens the upload form with join_lottery. */
    private PhotoUploadActivity checkedInRouteUpload() throws Exception {
        RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class,
                new Intent(app, RouteListActivity.class)).setup().get();
        SpotPhotoListActivity spots = spots(routes);
        View join = spots.findViewById(R.id.join_lottery);
        // join_lottery stays hidden until all three spots are checked in and shows after the
        // third.
        for (int i = 0; i < 3; i++) {
            assertFalse(join.isShown());
            checkIn(spots, i, 800, 600);
        }
        assertTrue(join.isShown());
        join.performClick();
        Intent intent = shadowOf(spots).getNextStartedActivity();
        assertEquals(PhotoUploadActivity.class.getName(), intent.getComponent().getClassName());
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().get();
        // One preview per checked-in spot.
        assertEquals(3, ((ViewGroup) upload.findViewById(R.id.photos)).getChildCount());
        return upload;
    }

    /** Opens route 1 ("Old Town Walk", the first row) from the route list. */
    private SpotPhotoListActivity spots(RouteListActivity routes) {
        ListView list = routes.findViewById(R.id.listview);
        // getChildAt only reaches rows the list has laid out, which the tall h1400dp screen from
        // @Config makes room for.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(routes).getNextStartedActivity();
        assertEquals(SpotPhotoListActivity.class.getName(), intent.getComponent().getClassName());
        SpotPhotoListActivity spots = Robolectric.buildActivity(SpotPhotoListActivity.class, intent).setup().get();
        // Idling runs work the spot list posted during setup before the caller reads its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return spots;
    }

    /** Route 1's spot list, started again from the intent the route list sends, to pause or recreate it. */
    private ActivityController<SpotPhotoListActivity> spotList() {
        // The spot list that spots() opens is left running; a second one built from its intent
        // gives a controller the caller can pause, resume or recreate.
        return Robolectric.buildActivity(SpotPhotoListActivity.class, spots(Robolectric.buildActivity(RouteListActivity.class,
                new Intent(app, RouteListActivity.class)).setup().get()).getIntent()).setup();
    }

    /** Taps the spot's picture and answers the camera app's request with a width x height photo. */
    private void checkIn(SpotPhotoListActivity spots, int position, int width, int height) throws Exception {
        // Set on every call so the tap below finds a camera reported by the package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ListView list = spots.findViewById(R.id.listview);
        list.getChildAt(position).findViewById(R.id.imageRoot).performClick();
        takePicture(spots, width, height);
    }

    /** Answers the camera app's request the activity has just sent with a width x height photo. */
    private static void takePicture(Activity activity, int width, int height) throws Exception {
        // getNextStartedActivity consumes the request, so each capture request is answered once.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        // Written to the file the request named in EXTRA_OUTPUT, as a camera app does; the result
        // below carries null data, so the activity has to read that file.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling lets the activity finish handling the result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the name varies between calls, so the empty-name case tests that one field.
     */
    private void fill(PhotoUploadActivity upload, String name) {
        ((EditText) upload.findViewById(R.id.lottery_name)).setText(name);
        ((EditText) upload.findViewById(R.id.lottery_tel)).setText("28000000");
        ((EditText) upload.findViewById(R.id.lottery_email)).setText("ana@mail.example");
        ((EditText) upload.findViewById(R.id.lottery_living)).setText("1 Harbour Road");
        ((EditText) upload.findViewById(R.id.lottery_id)).setText("A123456");
        ((EditText) upload.findViewById(R.id.lottery_comment)).setText("Lovely walk");
    }

    /** Taps submit and waits (at most 20 s) for the upload thread's answer on the main thread. */
    private static void submitAndWait(PhotoUploadActivity upload) throws Exception {
        // A new toast is the sign that the upload has finished, whether it failed or succeeded.
        int toasts = ShadowToast.shownToastCount();
        upload.findViewById(R.id.submit).performClick();
        // 400 rounds of 50 ms give the 20 s cap, and each round idles the main looper so a result
        // posted from the upload thread can run; a timeout raises nothing here, and the caller's
        // toast check fails instead.
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Locked: fields disabled, submit a status label, the ticked box and submit ignore taps. */
    private static void assertLocked(PhotoUploadActivity upload) {
        TextView submit = upload.findViewById(R.id.submit);
        assertEquals(upload.getString(R.string.waiting_for_the_result), submit.getText().toString());
        // performClick returns false only when no click listener is set, so this shows submit's
        // listener was removed, not just that it looks disabled.
        assertFalse(submit.performClick());
        assertFalse(upload.findViewById(R.id.lottery_name).isEnabled());
        View box = upload.findViewById(R.id.check_bok);
        assertFalse(box.performClick());
        // The tick is kept as tag "1" and stays after the lock.
        assertEquals("1", box.getTag());
    }

    /** Opens the started information page and checks that it shows this title and text. */
    private static void assertPage(Intent intent, Class<? extends Activity> page, int title, int text) {
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        // texts comes from StartTest and collects the strings in the decor view's tree.
        List<String> texts = texts(shown.getWindow().getDecorView());
        assertTrue(texts.contains(shown.getString(title)));
        assertTrue(texts.contains(shown.getString(text)));
    }

    private static int photoHeight(UploadImageInfoActivity info) {
        return ((BitmapDrawable) ((ImageView) info.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight();
    }

    private CheckIn checkInRow(String spot) {
        // A new helper per query, closed in finally even when the query throws.
        UserDBHelper db = new UserDBHelper(app);
        try {
            // Rows are looked up for route "1" only, the route every test here checks in on.
            return db.getCheckInList("1", spot);
        } finally {
            db.close();
        }
    }
}
