package com.ellelor.hsa_library.model;

/**
 * A point in degrees, and the box of the points within a great-circle distance of it, which
 * SpatialTreeNode searches.
 */
public class GeoPoint {
    private final double latRadians;
    private final double lngRadians;

    /**
     * Stored in radians; the getters convert back to degrees.
     */
    private GeoPoint(double latRadians, double lngRadians) {
        this.latRadians = latRadians;
        this.lngRadians = lngRadians;
    }

    public static GeoPoint fromLatLng(double latitude, double longitude) {
        return new GeoPoint(Math.toRadians(latitude), Math.toRadians(longitude));
    }

    public double getLatitude() {
        return Math.toDegrees(latRadians);
    }

    public double getLongitude() {
        return Math.toDegrees(lngRadians);
    }

    /**
     * The south-west [0] and north-east [1] corners of the box around this point that holds every
     * point within distance of it, on a sphere of the given radius (same unit as distance). The
     * box is cut at the poles and at ±180°.
     */
    public GeoPoint[] cellsWithin(double distance, double radius) {
        // Angular radius in radians, e.g. 10 on a sphere of radius 6371 gives about 0.00157.
        double angle = distance / radius;
        double minLat = latRadians - angle;
        double maxLat = latRadians + angle;
        double minLng = -Math.PI;
        double maxLng = Math.PI;
        // Half the longitude span is asin of this value, which grows towards the poles.
        double spread = Math.sin(angle) / Math.cos(latRadians);
        // When the box reaches a pole or spread reaches 1, every longitude qualifies, so the full
        // -π to π span is kept.
        if (minLat > -Math.PI / 2 && maxLat < Math.PI / 2 && spread < 1) {
            double deltaLng = Math.asin(spread);
            minLng = Math.max(lngRadians - deltaLng, -Math.PI);
            maxLng = Math.min(lngRadians + deltaLng, Math.PI);
        }
        // Clamped only after the pole test, so that test sees the unclamped latitudes.
        minLat = Math.max(minLat, -Math.PI / 2);
        maxLat = Math.min(maxLat, Math.PI / 2);
        return new GeoPoint[] { new GeoPoint(minLat, minLng), new GeoPoint(maxLat, maxLng) };
    }
}
