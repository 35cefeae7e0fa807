/*
 * Holds one route record and sorts lists of routes by a distance field that callers fill in. It is
 * Serializable so it can travel in Bundles and Intent extras, as the spot list does with it.
 */
package gov.ralvonia.stepoutmacau.enter;

import android.location.Location;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Route implements Serializable {
    public Long tid;
    public String sorting;
    public String name;
    public String language;
    public String active;
    public String route_id;
    public String title;
    public String travel_time;
    public String stay_time;
    public String introduction;
    public String explain;
    public String video;
    public String header;

    public String website;
    public double[] coordinates;
    public String mapx;
    public String mapy;
    public int viewNumber;

    /**
     * Stays -1 until a caller sets it, so unmeasured routes sort ahead of any real distance.
     */
    public double distance = -1.0d;
    public String distanceid = "";

    /**
     * Inputs are degrees times one million and are divided back, e.g. 22198745 becomes 22.198745.
     * x is taken as latitude and y as longitude, and the result is Location's first output, the
     * distance in metres.
     */
    public static double getDistance(double x1, double y1, double x2, double y2) {
        double distance;
        float results[] = new float[3];
        Location.distanceBetween(
                x1/1E6, y1/1E6,
                x2/1E6, y2/1E6, results
        );

        distance = results[0];
        return distance;
    }

    public static void sortToCoordinates(List<Route> sortCoordinatesList) {
        Collections.sort(sortCoordinatesList, new RouteComparator());
    }
    static class RouteComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            int result = -1;
            try {
                Route tmp1 = (Route) obj1;
                Route tmp2 = (Route) obj2;
                Double order_num1 = tmp1.distance;
                Double order_num2 = tmp2.distance;

                result = order_num1.compareTo(order_num2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
