/*
 * Holds one spot's data as public fields, mostly Strings plus a Long tid. The ImageView sits in a
 * package-private field reached through getImageView and setImageView.
 */
package gov.ralvonia.stepoutmacau.bean;

import android.widget.ImageView;

import java.io.Serializable;

public class Spot implements Serializable {
    public String spot_id;
    public String language;
    public String route_id;
    public Long tid;
    public String name;
    public String introduction;
    public String remark;
    public String mapx;
    public String mapy;
    public String website;
    public String time;
    public String imagename ;
    public String listname ;
    public String wifigo ;
    public String hasDetail ;
    public String distance ;
    public String audio ;
    public String sorting;
    public String active;
    public String latitude;
    public String longitude;
    /**
     * Package-private, so outside this package it is reachable only through the accessors below.
     * Unlike Route.distance, distance here is a String.
     */
    ImageView imageView;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
