/*
 * Holds one gateway record as public fields, with no behaviour.
 */
package gov.ralvonia.stepoutmacau.bean;

public class Gateway {
    public String language;
    public String gateway_id;
    public Long tid;
    public String name;
    public String active;
    public String sorting;
}
