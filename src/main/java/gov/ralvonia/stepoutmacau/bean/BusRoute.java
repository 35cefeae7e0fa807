/*
 * Holds one bus route record as public fields. tid is a Long, while spot_tid, the stop numbers and
 * the stop values are kept as Strings.
 */
package gov.ralvonia.stepoutmacau.bean;

public class BusRoute {
    public String route_id;
    public String language;
    public String bus_route;
    public String start_stopnum;
    public String dest_stopnum;
    public String gateway_id;
    public Long tid;
    public String spot_tid;
    public String start_stopvalue;
    public String dest_stopvalue;
    public String active;
    public String sorting;
}
