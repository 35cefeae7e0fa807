package gov.ralvonia.stepoutmacau.bean;

import java.io.Serializable;

/**
 * A gastronomy Item with the title and subtitle shown for it.
 */
public class GastronomyRecommendation implements Serializable {
    private Item item;
    private String title;
    private String subtitle;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The item's img_url names a bundled drawable (e.g. "dish.jpg" is R.drawable.dish), so this is
     * its android.resource URI; null when the item has no image.
     */
    public String getImg() {
        if (item == null || item.imgUrl == null) {
            return null;
        }
        return "android.resource://gov.ralvonia.stepoutmacau/drawable/" + item.imgUrl.replace(".jpg", "");
    }
}
