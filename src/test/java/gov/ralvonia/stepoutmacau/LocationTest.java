/*
 * Follows location fixes from a simulated platform LocationManager through GPSService to
 * MainActivity. The home screen asks for fine and coarse location and sends GPSService a START
 * intent. The tests start that service themselves, keep its LocationManager in a field, and feed
 * it GPS fixes through fix(). The home screen shows the nearest route as the big one in list mode
 * and by a label background in map mode. A move of 50 m or less leaves the stored entry position,
 * and so the nearest route, unchanged. A KILL command stops the service from taking further fixes.
 */
package gov.ralvonia.stepoutmacau;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.view.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: location fixes go from the platform LocationManager through GPSService to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The order matters, since assertArrayEquals compares it with the order MainActivity
     * requested.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startGpsService or by the kill test; fix() needs it before it is called.
     */
    private LocationManager locationManager;

    @Before
    public void noFixYet() {
        MainActivity.latLngEnter = null;
    }

    @Test
    public void fixNearRoute2MovesTheNearestRouteInBothModes() {
        // No permission is granted yet, so building the screen makes it request both.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user grants the permissions MainActivity asks for; Play services' settings check then fails quietly.
        assertArrayEquals(LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(LOCATION);
        // The shadow application is granted first, so later permission checks agree with the
        // result delivered here.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // Robolectric only records the START intent, so the service must be started by hand to
        // receive fixes.
        startGpsService();

        // This tap switches to the list mode, where the big route's title shows the nearest route.
        home.findViewById(R.id.map).performClick();
        idle();
        assertEquals("Temples and Squares", title(home));
        fix(22.20100, 113.55200);
        assertEquals("Piers and Gardens", title(home));
        // The big image is tagged with the Route it shows, so its route_id confirms the switch.
        assertEquals("2", ((Route) home.findViewById(R.id.imageBig).getTag()).route_id);

        // Back in map mode, a highlighted background on a route's label marks it as the nearest.
        home.findViewById(R.id.map).performClick();
        idle();
        fix(22.19380, 113.53860);
        assertEquals(R.drawable.main_route1, background(home, "Old Town Walk"));
        fix(22.20100, 113.55200);
        assertEquals(R.drawable.main_route2, background(home, "Harbour Walk"));
        // Once route 2 is nearest, route 1's label no longer has the main_route1 background.
        assertNotEquals(R.drawable.main_route1, background(home, "Old Town Walk"));
    }

    @Test
    public void movesOf50mOrLessKeepTheNearestRoute() {
        // Permissions are granted before the screen is built, so the request and callback steps of
        // the first test are not needed.
        shadowOf(app).grantPermissions(LOCATION);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        startGpsService();
        // Two points 27 m apart, either side of the line where route 1's and route 2's spots are equally near.
        fix(22.197295, 113.544835);
        assertEquals(R.drawable.main_route1, background(home, "Old Town Walk"));
        fix(22.197405, 113.545065);
        // GPSService reports the newest fix, but latLngEnter keeps the first one, so a 27 m move
        // is not recorded as a new entry position.
        assertEquals(22.197405, GPSService.getGPS(app).latitude, 1e-9);
        assertEquals(22.197295, MainActivity.latLngEnter.latitude, 1e-9);
        assertEquals(R.drawable.main_route1, background(home, "Old Town Walk"));
    }

    @Test
    public void killAfterTwoStartsStopsAllUpdates() {
        shadowOf(app).grantPermissions(LOCATION);
        Intent start = new Intent(app, GPSService.class).putExtra("ACTION", GPSService.GPSServiceCommand.START);
        // Two START commands, with start ids 1 and 2.
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
        service.startCommand(0, 2);
        locationManager = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
        // KILL is sent with start id 3; after it a fix never reaches GPSService, so getGPS returns
        // null.
        service.withIntent(new Intent(start).putExtra("ACTION", GPSService.GPSServiceCommand.KILL)).startCommand(0, 3);
        fix(22.20100, 113.55200);
        assertNull(GPSService.getGPS(app));
    }

    /** Starts GPSService with the START intent the app sent. */
    private void startGpsService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GPSService.class.getName(), start.getComponent().getClassName());
        assertEquals(GPSService.GPSServiceCommand.START, start.getStringExtra("ACTION"));
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
        locationManager = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix, later than the service's minimum interval after the previous one. */
    private void fix(double latitude, double longitude) {
        // Advances the main looper's clock by 10 s before each fix, so the service's minimum
        // interval has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets the current wall-clock and elapsed-realtime times, so it is dated now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static int background(MainActivity home, String name) {
        TextView label = HomeTest.label(home, name);
        // Returns the drawable resource id the label's background was created from, e.g.
        // R.drawable.main_route1 on the nearest route's label.
        return shadowOf(label.getBackground()).getCreatedFromResId();
    }
}
