/*
 * Tests MapActivity opened for route "1" on a phone-sized screen. The paper map draws spots, items
 * and buildings as children of R.id.imageContext, each tagged with its bean, and the user's
 * position as the last child. The online Google map keeps markers in private lists that the tests
 * read by reflection. The tests cover tapping a pin, filtering a category through the dialog,
 * markers for buildings that lie off the paper map, the compass sensor across pause and resume,
 * recreation, the info and bus dialogs, and a location broadcast. The helpers find overlays by tag
 * type, send a tap, pop started activities, find a view by its text and store a fix in
 * preferences. They also work out where a coordinate is drawn from the AppCache tables and the
 * image matrix.
 */
package gov.ralvonia.stepoutmacau;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gov.ralvonia.stepoutmacau.bean.Building;
import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route screen as the home screen opens it (extra route_id). The app sizes its pins from the
 * screen width over 480 px; the tests run on a 1080 px wide phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MapActivityTest {
    @Test
    public void routeMapDrawsOnePinPerSpotAndAPinTapOpensThatSpot() {
        MapActivity map = open();
        // The title comes from route "1".
        assertEquals("Old Town Walk", ((TextView) map.findViewById(R.id.title)).getText().toString());

        List<String> pinned = new ArrayList<>();
        for (View pin : overlays(map, Spot.class)) {
            assertEquals(View.VISIBLE, pin.getVisibility());
            pinned.add(((Spot) pin.getTag()).listname);
        }
        // Spot pins appear in this child order, one per spot of the route.
        assertEquals(List.of("Lotus Square", "Bell Tower Lane", "Old Market"), pinned);

        View oldMarket = overlays(map, Spot.class).get(2);
        // Drops the intents queued at start-up, so the next started activity is the one the tap
        // opens.
        drain(map);
        // getX and getY give the pin's top-left within its parent, so adding half the width and
        // height taps its centre.
        tap(map, oldMarket.getX() + oldMarket.getWidth() / 2f, oldMarket.getY() + oldMarket.getHeight() / 2f);
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(SpotInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("spot_id"));
        // The route is passed as a Serializable Route, not as an id string.
        assertEquals("1", ((Route) started.getSerializableExtra("route")).route_id);
    }

    @Test
    public void categoryDialogChoiceRemovesThatCategorysItemsFromTheMap() {
        MapActivity map = open();
        map.findViewById(R.id.itemView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // withText returns the label, but the click goes to its parent, which handles the row's
        // click.
        View shops = withText(dialog.getWindow().getDecorView(), "Shops");
        ((View) shops.getParent()).performClick();
        dialog.findViewById(R.id.btn_close_2x).performClick();
        // Idling after the close lets the dismissal and the map update run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        for (View pin : overlays(map, Item.class)) {
            // Only items whose categ_id is "2" must be hidden; every other item stays visible.
            boolean shop = "2".equals(((Item) pin.getTag()).categ_id);
            assertEquals(shop ? View.GONE : View.VISIBLE, pin.getVisibility());
        }
        // Spot pins do not belong to any item category and are never hidden by the dialog.
        for (View pin : overlays(map, Spot.class)) {
            assertEquals(View.VISIBLE, pin.getVisibility());
        }
    }

    @Test
    public void categoryDialogOnTheOnlineMapAddsEachItemMarkerOnce() {
        MapActivity map = open();
        // The list is the activity's own private instance, so its size after the dialog reflects
        // any markers added.
        List<Marker> items = ReflectionHelpers.getField(map, "itemMarkerList");
        int marked = items.size();
        // More than one item marker is needed, so duplicates would change the count visibly.
        assertTrue(marked > 1);
        // The test switches to the online map first; closing the category dialog there must not
        // add markers again.
        map.findViewById(R.id.ic_open_google_map).performClick();
        map.findViewById(R.id.itemView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_2x).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(marked, items.size());
    }

    @Test
    public void onlineMapMarksABuildingThatIsNotOnThePaperMap() {
        // Edits the copied content database before the screen opens; mapx and mapy of '0' put
        // every route "1" building off the paper map.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DEFAULT_DATABASE.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update Building set mapx = '0', mapy = '0' where route_id = '1'");
        db.close();
        MapActivity map = open();
        // No building overlay is drawn on paper, but the online map still marks one, with Bell
        // Tower first.
        assertTrue(overlays(map, Building.class).isEmpty());
        List<Marker> buildings = ReflectionHelpers.getField(map, "buildingMarkerList");
        assertEquals("Bell Tower", buildings.get(0).getTitle());
    }

    @Test
    public void enlargedCompassStopsListeningWhileTheScreenIsPaused() {
        // A controller is kept so the test can drive pause and resume.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("route_id", "1")).setup();
        MapActivity map = controller.get();
        map.findViewById(R.id.compassf).performClick();
        // Advances the clock 1.1 s so that delayed work from the compass click runs before the
        // larger compass is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, map.findViewById(R.id.relate_compass2).getVisibility());
        ShadowSensorManager sensors = shadowOf((SensorManager) map.getSystemService(Context.SENSOR_SERVICE));
        controller.pause();
        // Pausing unregisters every sensor listener, and resuming registers at least one again.
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        assertFalse(sensors.getListeners().isEmpty());
    }

    @Test
    public void routeMapIsRebuiltAfterRecreation() {
        // recreate() destroys the activity and builds a new one from the same intent; the title
        // must be set again.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("route_id", "1")).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old Town Walk", ((TextView) map.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void infoAndBusDialogsShowTheRouteIntroductionAndItsConnections() {
        MapActivity map = open();
        map.findViewById(R.id.infoImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog intro = ShadowDialog.getLatestDialog();
        // The intro dialog holds exactly these two texts, in this order.
        assertEquals(List.of("A short walk through the tiled squares and lanes of the old town.",
                        "Follow the numbered spots in order; the walk takes about an hour."),
                StartTest.texts(intro.getWindow().getDecorView()));
        intro.findViewById(R.id.btn_close_2x).performClick();

        map.findViewById(R.id.busImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The list is passed as the failure message so a mismatch shows what the dialog held.
        assertTrue(texts.toString(), texts.containsAll(List.of("North Gate", "To:Lotus Square", "3, 10", "To:Bell Tower Lane", "Walk")));
        // "Walk" must come straight after "To:Bell Tower Lane", tying that leg to walking.
        assertEquals(texts.indexOf("To:Bell Tower Lane") + 1, texts.indexOf("Walk"));
    }

    @Test
    public void locationBroadcastMovesTheUserPinToTheNewFix() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A fix stored before opening means the user pin is already placed when the screen starts.
        store(prefs, 22.19380, 113.53860);
        MapActivity map = open();
        ViewGroup overlays = map.findViewById(R.id.imageContext);
        // The user pin is the last child of the overlay container.
        View userPin = overlays.getChildAt(overlays.getChildCount() - 1);
        assertEquals(View.VISIBLE, userPin.getVisibility());
        // The pin's centre must match the computed screen x within 1 px.
        assertEquals(mapX(map, 113.53860), userPin.getX() + userPin.getWidth() / 2f, 1);

        store(prefs, 22.19550, 113.53790);
        // The broadcast's action is MapActivity.class.toString(); after the stored fix changes,
        // UPDATE_GPS makes the pin follow it.
        map.sendBroadcast(new Intent(MapActivity.class.toString()).putExtra("ACTION", "UPDATE_GPS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, userPin.getVisibility());
        assertEquals(mapX(map, 113.53790), userPin.getX() + userPin.getWidth() / 2f, 1);
        assertEquals(mapY(map, 22.19550), userPin.getY() + userPin.getHeight() / 2f, 1);
    }

    private static MapActivity open() {
        // The intent has no component; Robolectric builds MapActivity directly from it.
        Intent intent = new Intent().putExtra("route_id", "1");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** The paper-map overlays whose tag is of this type, in drawing order. */
    private static List<View> overlays(MapActivity map, Class<?> type) {
        ViewGroup overlays = map.findViewById(R.id.imageContext);
        List<View> found = new ArrayList<>();
        // Collects overlays in child order, which is the order they are drawn.
        for (int i = 0; i < overlays.getChildCount(); i++) {
            if (type.isInstance(overlays.getChildAt(i).getTag())) {
                found.add(overlays.getChildAt(i));
            }
        }
        return found;
    }

    /** A single tap on the paper map, confirmed once the double-tap time has passed. */
    private static void tap(MapActivity map, float x, float y) {
        View paper = map.findViewById(R.id.img_map);
        // Down and up share a start time 50 ms apart, which counts as a short tap and not a long
        // press.
        long t = SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms is longer than the platform's 300 ms double-tap timeout, so the single tap is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void drain(MapActivity map) {
        // The empty loop pops every queued started activity.
        while (shadowOf(map).getNextStartedActivity() != null) {
        }
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first TextView whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void store(SharedPreferences prefs, double latitude, double longitude) {
        LatLngEnter fix = new LatLngEnter();
        fix.latitude = latitude;
        fix.longitude = longitude;
        // Stored under "latLngEnter" as a serialized LatLngEnter.
        CodeUtils.putSerializable(prefs, "latLngEnter", fix);
    }

    /** Where the paper map, as currently shown, puts this longitude (route 1's origin and scale). */
    private static float mapX(MapActivity map, double longitude) {
        RectF shown = shown(map);
        // The longitude offset from route 1's origin times the x scale gives paper pixels; these
        // are scaled by shown width over intrinsic width and shifted by the shown left edge. For
        // example, at half size a point 100 paper px east of the origin lands 50 px right of
        // shown.left.
        return (float) ((longitude - AppCache.coordinates[0][1]) * AppCache.xy[0][0] * shown.width() / paperWidth(map) + shown.left);
    }

    private static float mapY(MapActivity map, double latitude) {
        RectF shown = shown(map);
        // Latitude falls as y grows, so the offset is origin minus latitude; y also uses the width
        // ratio, which holds only when the image is scaled equally on both axes.
        return (float) ((AppCache.coordinates[0][0] - latitude) * AppCache.xy[0][1] * shown.width() / paperWidth(map) + shown.top);
    }

    private static RectF shown(MapActivity map) {
        ImageView paper = map.findViewById(R.id.img_map);
        // Maps the drawable's intrinsic bounds through the image matrix to get the rectangle as
        // drawn in the view.
        RectF rect = new RectF(0, 0, paper.getDrawable().getIntrinsicWidth(), paper.getDrawable().getIntrinsicHeight());
        paper.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static float paperWidth(MapActivity map) {
        // The drawable's intrinsic width, the unscaled paper-map width used as the ratio's
        // denominator.
        return ((ImageView) map.findViewById(R.id.img_map)).getDrawable().getIntrinsicWidth();
    }
}
