// Stand-in for Google Maps' Projection: Web Mercator between the camera's view of the world and screen pixels
// (toScreenLocation also under its obfuscated name a).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final double centerX, centerY, worldSize;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        centerX = worldX(target);
        centerY = worldY(target);
        worldSize = worldSize(zoom, density);
        this.width = width;
        this.height = height;
    }

    /** The world's width in pixels at a zoom: 256 dp at zoom 0, doubling per level. */
    static double worldSize(double zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Mercator x as a fraction of the world, 0 at 180 W. */
    static double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    /** Mercator y as a fraction of the world, 0 at the top. */
    static double worldY(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng point) {
        double dx = worldX(point) - centerX;
        if (dx > 0.5) dx -= 1;
        else if (dx < -0.5) dx += 1;
        return new Point((int) Math.round(width / 2.0 + dx * worldSize),
                (int) Math.round(height / 2.0 + (worldY(point) - centerY) * worldSize));
    }

    /** toScreenLocation */
    public Point toScreenLocation(LatLng point) {
        return toScreenLocation(point);
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(centerX + (point.x - width / 2.0) / worldSize, centerY + (point.y - height / 2.0) / worldSize);
    }
}
