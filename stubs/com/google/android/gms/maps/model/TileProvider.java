// Stand-in for Google Maps' TileProvider: a source of tile images for a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
