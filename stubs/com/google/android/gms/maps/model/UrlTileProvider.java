// Stand-in for Google Maps' UrlTileProvider: a tile source whose tiles of the given pixel size come from the URL getTileUrl returns.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The tile's image address, or null for no tile. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
