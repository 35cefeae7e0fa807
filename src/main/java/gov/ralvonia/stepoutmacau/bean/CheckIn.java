/*
 * Holds one check-in record as public String fields. tid here is a String, unlike the Long tid in
 * Route or Spot.
 */
package gov.ralvonia.stepoutmacau.bean;

public class CheckIn {
    public String img_latitude;
    public String img_longitude;
    public String route_id;
    public String spot_id;
    public String checkin_date;
    public String img_name;
    public String ischeck;
    public String active;
    public String sorting;
    public String tid;

}
