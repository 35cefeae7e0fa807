/*
 * Tracks device location and publishes each fix by storing a LatLngEnter in the default
 * SharedPreferences under "latLngEnter" and broadcasting an intent whose "ACTION" extra is
 * "UPDATE_GPS". getGPS reads that stored value back for other components. Commands arrive as an
 * "ACTION" extra: START fetches a LocationManager and reads a last known fix into the fields, and
 * KILL unregisters the listener and stops the service. Every start except KILL then replaces the
 * listener, registers it on the network and GPS providers when fine-location permission is
 * granted, and publishes the network provider's last known fix. The service is only started, never
 * bound.
 */
package gov.ralvonia.stepoutmacau.gps;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.bj.utls.CodeUtils;
import com.google.android.gms.location.LocationRequest;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.view.MapActivity;

import java.util.List;

@SuppressWarnings({"MissingPermission", "deprecation"})
public class GPSService extends Service {

    // Holds the service class's fully qualified name as text.
    public static String SERVICE_PACKAGE = "gov.ralvonia.stepoutmacau.gps.GPSService";

    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5 * 1000)
            .setFastestInterval(8 * 2)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    // Set in onCreate, which runs before onStartCommand, so the listener can always write to it.
    SharedPreferences sharedPreferences;

    long refreshTime = 10000;
    long minDistance = 0;
    private double latitude = 0.0;
    private double longitude = 0.0;
    // Assigned only by a START command; other starts reuse the manager from an earlier START and
    // do nothing with location while it is null.
    LocationManager locationManager = null;
    LocationListener locationListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Log.e(App.TAG, "GPSService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; command handling is skipped
        // and only the registration below runs.
        if (intent != null) {
            String action = intent.getStringExtra("ACTION");
            Log.e(App.TAG, "GPSService onStart action:" + action);
            if (GPSServiceCommand.START.equals(action)) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationManager != null) {
                    List<String> acceptedProviders = locationManager.getProviders(true);
                    // Needs at least one enabled provider and either fine or coarse permission
                    // before reading a cached fix.
                    if (!acceptedProviders.isEmpty() && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        // An empty Criteria with enabledOnly true picks from the enabled providers
                        // without any accuracy or power preference.
                        String bestProvider = locationManager.getBestProvider(new Criteria(), true);
                        Location location = locationManager.getLastKnownLocation(bestProvider);
                        if (location != null) {
                            // This fix only updates the fields; it is not stored or broadcast
                            // here.
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            Log.i("--- location latitude ", "latitude = "+String.valueOf(latitude));
                            Log.i("--- location longitude", "longitude = "+String.valueOf(longitude));
                        }
                    }
                }
            } else if (GPSServiceCommand.KILL.equals(action)) {
                // Nulling the listener after removal keeps the later removal step from acting on
                // it again.
                if (locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
                stopSelf();
                // Returns before the registration below, so a KILL never leaves a fresh listener
                // behind.
                return START_STICKY;
            }
        }

        // A listener from an earlier start command is removed, so only the new one stays registered.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // These locals shadow the fields, so updates from the listener never change
                    // the latitude and longitude fields.
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Log.e(App.TAG, "GPSService locationListener gps latitude:" + latitude + " longitude:" + longitude);
                    LatLngEnter latLngEnter = new LatLngEnter();
                    latLngEnter.latitude = latitude;
                    latLngEnter.longitude = longitude;
                    // Overwrites the previous fix, so getGPS always returns the most recent one
                    // written.
                    CodeUtils.putSerializable(sharedPreferences, "latLngEnter", latLngEnter);
                    // The action is MapActivity.class.toString(), which is "class
                    // gov.ralvonia.stepoutmacau.view.MapActivity". A receiver must register that exact
                    // text.
                    Intent intent = new Intent(MapActivity.class.toString());
                    intent.putExtra("ACTION", "UPDATE_GPS");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location location = null;
        if (locationManager != null) {
            // Registration needs fine permission; coarse alone, which the START check accepts,
            // registers nothing.
            boolean res = ActivityUtils.checkPermissionGranted(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            if (res) {
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isNetworkEnabled) {
                    // Network updates come at most every 2000 ms and only after 10 m of movement;
                    // GPS below uses 3000 ms and 10 m. Both feed the same listener, so fixes from
                    // either provider are published.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 2000, 10,
                            locationListener);
                }
                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 3000, 10,
                            locationListener);
                }
                // Only the network provider's cached fix is read, even when GPS updates were
                // registered.
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        // Publishes the cached fix at once, so readers need not wait for the first listener
        // callback.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.i("--- latitude 经度2", String.valueOf(latitude));
            Log.i("--- longitude 纬度2", String.valueOf(longitude));

            LatLngEnter latLngEnter = new LatLngEnter();
            latLngEnter.latitude = latitude;
            latLngEnter.longitude = longitude;
            CodeUtils.putSerializable(sharedPreferences, "latLngEnter", latLngEnter);
            Intent sendIntent = new Intent(MapActivity.class.toString());
            sendIntent.putExtra("ACTION", "UPDATE_GPS");
            sendBroadcast(sendIntent);
        }

        // Asks the system to recreate the service after it is killed, which leads to the
        // null-intent path above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Values compared with the intent's "ACTION" extra in onStartCommand.
    public static class GPSServiceCommand {
        public static String START = "START";
        public static String KILL = "KILL";
    }

    // Reads from the same default SharedPreferences and key that the service writes, so it can be
    // called from any component holding a Context.
    public static LatLngEnter getGPS(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return (LatLngEnter) CodeUtils.getSerializable(sharedPreferences, "latLngEnter");
    }

}
