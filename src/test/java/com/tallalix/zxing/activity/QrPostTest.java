/*
 * Drives the QR path end to end under Robolectric. Home's qrcode button asks for the camera,
 * CaptureActivity decodes a preview frame and hands the decoded text as "id" to ResultActivity,
 * which lists that post's spots and opens SpotInfoActivity or MapActivity. Further tests cover a
 * refused permission, an unknown post, an inactive route and a recycled row. Tests that change the
 * database write through DBHelper before the screen reads it, and ResultActivity's list fills only
 * after the main looper is idled.
 */
package com.tallalix.zxing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import static gov.ralvonia.stepoutmacau.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: home's qrcode button, the camera scan of a post's QR code and the post's spot list. */
@RunWith(RobolectricTestRunner.class)
public class QrPostTest {
    @Test
    public void scanningPostP1FromHomeListsItsSpotsAndOpensThem() throws Exception {
        // Granted up front so the click goes straight to the scanner instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.qrcode).performClick();
        // Home may start other screens during setup, so started skips to the first CaptureActivity
        // intent.
        Intent scan = started(home, CaptureActivity.class);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Feeds one frame through the shadow camera's preview callback, as a real camera would.
        shadowOf(capture.camera).invokePreviewCallback(frame("P1"));
        Intent result = shadowOf(capture).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("P1", result.getStringExtra("id"));
        // The scanner finishes after handing off, so back does not return to it.
        assertTrue(capture.isFinishing());

        ResultActivity list = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // Runs the work posted to the main thread, after which the rows exist.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lotus Square", "Bell Tower Lane")));

        ListView listview = list.findViewById(R.id.listview);
        // Position 1 is the second spot; its intent carries the whole Route and the spot id as a
        // string.
        listview.performItemClick(listview.getChildAt(1), 1, 1);
        Intent spot = shadowOf(list).getNextStartedActivity();
        assertEquals(SpotInfoActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals("1", ((Route) spot.getSerializableExtra("route")).route_id);
        assertEquals("2", spot.getStringExtra("spot_id"));

        // The header's right button opens the map of the post's route.
        list.findViewById(R.id.rightImg).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("route_id"));
    }

    @Test
    public void refusedCameraShowsTheAlertAndNoScanner() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains intents from setup so the final null check sees only what the refusal caused.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.qrcode).performClick();
        // -1 is PERMISSION_DENIED; the request code is read from the shadow so it matches the one
        // home asked with.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permission_camera), shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void unknownPostOrRouteGivesNoInformation() {
        ResultActivity unknown = result("P9");
        // P9 matches no post, so the list is empty and the map button has no route to open.
        assertEquals(0, ((ListView) unknown.findViewById(R.id.listview)).getCount());
        unknown.findViewById(R.id.rightImg).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());

        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Route 1 is marked inactive while post P1 still lists its spots, so clicking a row finds
        // no route and shows the toast.
        db.getWritableDatabase().execSQL("update Route set active = '0' where route_id = '1'");
        db.close();
        ResultActivity orphan = result("P1");
        ListView listview = orphan.findViewById(R.id.listview);
        listview.performItemClick(listview.getChildAt(0), 0, 0);
        assertEquals(orphan.getString(R.string.no_related_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orphan).getNextStartedActivity());
    }

    @Test
    public void rowReboundToASpotWithoutPictureDropsTheRecycledOne() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Spot 2 and its post link move to route 9 together, so P1 still lists the spot, under
        // another route.
        db.getWritableDatabase().execSQL("update Spot set route_id = '9' where route_id = '1' and spot_id = '2'");
        db.getWritableDatabase().execSQL("update SpotMapPost set route_id = '9' where post_id = 'P1' and spot_id = '2'");
        db.close();
        ResultActivity list = result("P1");
        // mSpots order is not fixed, so the row index of the route 1 spot is looked up rather than
        // assumed.
        int pictured = "1".equals(list.mSpots.get(0).get("route_id")) ? 0 : 1;
        ListView listview = list.findViewById(R.id.listview);
        // A null convertView makes the adapter inflate a row; its image tag holds the bitmap it
        // drew.
        View row = listview.getAdapter().getView(pictured, null, listview);
        ImageView image = row.findViewById(R.id.image);
        Bitmap old = (Bitmap) image.getTag();
        // Rebinding the same row to the other spot must recycle the old bitmap and clear both the
        // tag and the drawable.
        listview.getAdapter().getView(1 - pictured, row, listview);
        assertTrue(old.isRecycled());
        assertNull(image.getTag());
        assertNull(image.getDrawable());
    }

    private static ResultActivity result(String id) {
        // Builds ResultActivity for a post id and idles the main looper so its list is filled
        // before anything reads it.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("id", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Consumes started intents until one targets the given class, and fails if none does.
     */
    private static Intent started(android.app.Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** A 640x480 NV21 preview frame showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        int width = 640;
        int height = 480;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 layout: 640x480 luma bytes, then half as many interleaved chroma bytes, 460800
        // bytes in all.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so only the luma plane carries the image.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luma 0 and light ones 255; the writer scales the code to the
                // full frame size.
                frame[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
