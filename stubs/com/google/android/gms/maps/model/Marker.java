// Stand-in for Google Maps' Marker: a marker added to a GoogleMap, holding its values; equal only to itself.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final float zIndex;
    private final BitmapDescriptor icon;
    private final String title;
    private String snippet;
    private Object tag;
    private boolean visible = true;

    /**
     * Public here, while Google Maps hands out markers only from addMarker; position, icon and
     * visibility have no getters.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        zIndex = options.zIndex;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
