/*
 * Holds one check-in at a route spot: date, image name and image coordinates, plus a check flag,
 * all strings.
 */
package gov.ralvonia.stepoutmacau.enter;

public class CheckIn {

    public String route_id;
    public String spot_id;
    public String tid;
    public String checkin_date;
    public String img_name;
    public String img_latitude;
    public String img_longitude;
    public String sorting;
    public String active;

    public String ischeck;
}
