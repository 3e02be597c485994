// Stand-in for Google Maps' Tile: one tile image of a tile provider.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width, height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
