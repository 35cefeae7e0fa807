/*
 * Holds one disclaimer record as public fields, with no behaviour.
 */
package gov.ralvonia.stepoutmacau.bean;

public class Disclaimer {
    public String language;
    public Long tid;
    public String name;
    public String content;
    public String active;
    public String sorting;
}
