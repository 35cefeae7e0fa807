/*
 * Holds one localized spot of a route, all values as strings. It is Serializable. The list screen
 * shows listname, spot_id, distance and time, and treats wifigo and hasDetail as flags that are on
 * only when "1".
 */
package gov.ralvonia.stepoutmacau.enter;

import android.widget.ImageView;

import java.io.Serializable;

public class Spot implements Serializable {
    public Long tid;
    public String sorting;
    public String name;
    public String language;
    public String active;
    public String route_id;
    public String wifigo;
    public String time;
    public String hasDetail;
    public String remark;

    public String website;
    public String longitude;
    public String latitude;
    public String mapx;
    public String mapy;
    public String spot_id;
    public String imagename;
    public String introduction;
    public String distance;
    public String listname;

    /**
     * Package-private view slot reached through the accessors below.
     */
    ImageView imageView;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
