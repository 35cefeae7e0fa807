/*
 * Holds a bus record linking route, spot and gateway ids to a bus route and its start and
 * destination stops.
 */
package gov.ralvonia.stepoutmacau.enter;

public class BusRoute {
    public Long tid;
    public String sorting;
    public String active;

    public String route_id;
    public String spot_tid;
    public String gateway_id;

    public String bus_route;
    public String start_stopnum;
    public String start_stopvalue;
    public String dest_stopnum;
    public String dest_stopvalue;

}
