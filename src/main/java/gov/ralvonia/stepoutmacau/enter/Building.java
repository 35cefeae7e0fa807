/*
 * Holds one building record: name, geographic and map coordinates, image name, and its route, spot
 * and building ids, all as strings.
 */
package gov.ralvonia.stepoutmacau.enter;

import android.widget.ImageView;

public class Building {

    public Long tid;
    public String sorting;
    public String name;
    public String language;
    public String active;
    public String longitude;
    public String latitude;
    public String mapx;
    public String mapy;
    public String imagename;
    public String route_id;
    public String spot_id;
    public String bid;

    public Building() {
    }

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
