/*
 * Holds one localized disclaimer with its content text.
 */
package gov.ralvonia.stepoutmacau.enter;

public class Disclaimer {
    public Long tid;
    public String sorting;
    public String name;
    public String language;
    public String active;
    public String content;
}
