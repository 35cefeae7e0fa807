/*
 * Plain holder for one activity record: public String fields plus a Long tid, all starting null,
 * with no behaviour.
 */
package gov.ralvonia.stepoutmacau.bean;

public class Activity {
    public String route_id;
    public String language;
    public String spot_id;
    public Long tid;
    public String name;
    public String date;
    public String time;
    public String introduction;
    public String active;
    public String sorting;
}
