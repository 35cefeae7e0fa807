/*
 * Holds one localized item category, including the names of its list and map icons.
 */
package gov.ralvonia.stepoutmacau.enter;

public class ItemCategory {
    public String tid;
    public String categ_id;
    public String name;
    public String language;
    public String icon_name;
    public String map_icon_name;
    public String sorting;
    public String active;
}
