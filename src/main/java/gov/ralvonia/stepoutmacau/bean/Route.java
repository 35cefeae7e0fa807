/*
 * Holds one route's data and sorts lists of routes by their distance field. getDistance turns two
 * micro-degree coordinate pairs into a straight-line distance in metres with
 * Location.distanceBetween. sortToCoordinates orders a list in place by ascending distance, using
 * RouteComparator.
 */
package gov.ralvonia.stepoutmacau.bean;

import android.location.Location;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Route implements Serializable {
    public String route_id;
    public String language;
    public Long tid;
    public String name;
    public String header;
    public String introduction;
    public String mapx;
    public String mapy;
    public String sorting;
    public String active;
    public String travel_time;
    public String stay_time;
    public String explain;
    public String video;
    public double[] coordinates;

    public int viewNumber ;

    public String website ;
    public String title ;

    /**
     * -1 means the distance has not been computed yet; such routes sort ahead of any real
     * distance.
     */
    public double distance = -1;
    public String distanceid  = "";

    /**
     * Coordinates are given in micro-degrees (degrees * 1E6).
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[3];
        Location.distanceBetween(lat1 / 1000000, lng1 / 1000000,
                lat2 / 1000000, lng2 / 1000000, results);
        return results[0];
    }

    public static void sortToCoordinates(List<Route> routes){

        // Sorts the given list itself, so the list must be modifiable. Collections.sort is stable,
        // so routes with equal distances keep their order.
        Collections.sort(routes,new RouteComparator());
    }

    static class RouteComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            try {
                Route route1 = (Route) arg0;
                Route route2 = (Route) arg1;
                // Compares as boxed Double values, so NaN sorts after every number and -0.0 sorts
                // before 0.0.
                return ((Double) route1.distance).compareTo((Double) route2.distance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when a cast fails, for example on a non-Route element; the pair is then
            // ranked as less than.
            return -1;
        }
    }
}
