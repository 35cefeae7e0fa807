package gov.ralvonia.stepoutmacau.gps;

import java.io.Serializable;

/**
 * A GPS fix in degrees, stored in the preferences under "latLngEnter".
 */
public class LatLngEnter implements Serializable {
    public double latitude;
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * False only for the unset value (0, 0).
     */
    public boolean isNotEmpty() {
        return latitude != 0 || longitude != 0;
    }
}
