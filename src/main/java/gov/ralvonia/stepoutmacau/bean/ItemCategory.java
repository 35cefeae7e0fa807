/*
 * Holds one category's data as public String fields, including two icon names and a categ_id;
 * every field starts null.
 */
package gov.ralvonia.stepoutmacau.bean;

public class ItemCategory {
    public String name;
    public String language;
    public String icon_name;
    public String categ_id;
    public String tid;
    public String active;
    public String sorting;
    public String map_icon_name;
}
