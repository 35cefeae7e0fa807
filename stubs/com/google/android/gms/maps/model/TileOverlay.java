// Stand-in for Google Maps' TileOverlay: a tile overlay added to a GoogleMap, holding its values.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final boolean fadeIn;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.tileProvider;
        fadeIn = options.fadeIn;
    }
}
