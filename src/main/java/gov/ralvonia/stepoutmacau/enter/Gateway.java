/*
 * Holds one localized gateway name with its gateway id.
 */
package gov.ralvonia.stepoutmacau.enter;

public class Gateway {
    public Long tid;
    public String sorting;
    public String name;
    public String language;
    public String active;
    public String gateway_id;

}
