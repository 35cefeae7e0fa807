/*
 * Holds eight sets of map start values, r1 to r8, each a latitude and a longitude in decimal
 * degrees plus an initial zoom of 16. The fields are public, static and not final, so any code can
 * read them directly or reassign them at runtime.
 */
package gov.ralvonia.stepoutmacau.util;

public class DataUtil {

    /**
     * In each set latitude comes before longitude, and every zoom is the same float value.
     */
    public static double r1_gMapStartLatitude = 22.194591;
    public static double r1_gMapStartLongitude = 113.538501;
    public static float r1_gMapInitZoom = 16;

    public static double r2_gMapStartLatitude = 22.200772;
    public static double r2_gMapStartLongitude = 113.551363;
    public static float r2_gMapInitZoom = 16;

    public static double r3_gMapStartLatitude = 22.190629;
    public static double r3_gMapStartLongitude = 113.537376;
    public static float r3_gMapInitZoom = 16;

    public static double r4_gMapStartLatitude = 22.189368;
    public static double r4_gMapStartLongitude = 113.554771;
    public static float r4_gMapInitZoom = 16;

    public static double r5_gMapStartLatitude = 22.210569;
    public static double r5_gMapStartLongitude = 113.548394;
    public static float r5_gMapInitZoom = 16;

    public static double r6_gMapStartLatitude = 22.197755;
    public static double r6_gMapStartLongitude = 113.540759;
    public static float r6_gMapInitZoom = 16;

    public static double r7_gMapStartLatitude = 22.153892;
    public static double r7_gMapStartLongitude = 113.558530;
    public static float r7_gMapInitZoom = 16;

    public static double r8_gMapStartLatitude = 22.116891;
    public static double r8_gMapStartLongitude = 113.551603;
    public static float r8_gMapInitZoom = 16;

}
