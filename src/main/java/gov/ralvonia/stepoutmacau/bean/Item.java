/*
 * Holds one item's data as public String fields, a linked ItemCategory and an attached ImageView.
 * Unlike in Building, the view field here is public and has no accessors.
 */
package gov.ralvonia.stepoutmacau.bean;

import android.widget.ImageView;

import java.io.Serializable;

public class Item implements Serializable {
    public String item_id;
    public String language;
    public String route_id;
    public String tid;
    public String name;
    public String mapx;
    public String mapy;
    public String content;
    public String article_url;
    public String sorting;
    public String active;
    public String latitude;
    public String longitude;
    public String categ_id;
    public String feature;
    public String info_recommend;
    /**
     * Null until a caller sets it. The categ_id string above is separate and is not checked
     * against it.
     */
    public ItemCategory itemCategory;
    public String imgUrl;
    public String author_icon;
    public ImageView imageView ;
}
