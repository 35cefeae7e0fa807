/*
 * Holds one building's data as public String fields plus a Long tid, and lets a caller attach an
 * ImageView through a getter and setter.
 */
package gov.ralvonia.stepoutmacau.bean;

import android.widget.ImageView;

public class Building {
    public String route_id;
    public String language;
    public String spot_id;
    public String bid;
    public Long tid;
    public String name;
    public String mapx;
    public String mapy;
    public String sorting;
    public String active;
    public String latitude;
    public String longitude;
    public String imagename;
    /**
     * Package-private, so code outside this package must use the accessors.
     */
    ImageView imageView;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
