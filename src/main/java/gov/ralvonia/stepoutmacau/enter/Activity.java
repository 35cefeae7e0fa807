/*
 * Holds one localized activity record in public fields; every value is a String except the Long
 * tid.
 */
package gov.ralvonia.stepoutmacau.enter;

public class Activity {
    public Long tid;
    public String sorting;
    public String name;
    public String language;
    public String active;
    public String date;
    public String time;
    public String route_id;
    public String introduction;
    public String spot_id;

}
