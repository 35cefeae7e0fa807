/*
 * Holds one localized route item with map and geographic coordinates and a category id, plus an
 * optional resolved ItemCategory and attached ImageView.
 */
package gov.ralvonia.stepoutmacau.enter;

import android.widget.ImageView;

public class Item {
    public String tid;
    public String route_id;
    public String item_id;
    public String name;
    public String language;
    public String mapx;
    public String mapy;
    public String latitude;
    public String longitude;
    public String sorting;
    public String active;
    public ItemCategory itemCategory;
    public String categ_id;
    public String content;
    public ImageView imageView;
}
