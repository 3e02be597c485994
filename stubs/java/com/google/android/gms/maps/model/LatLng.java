// Stand-in for Google Maps' LatLng: a point in degrees, under both the real field names and the obfuscated
// a (latitude) and b (longitude) that parts of the code read.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude, longitude;
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude = Math.max(-90.0, Math.min(90.0, latitude));
        // Longitudes are normalised to [-180, 180), as the real class does.
        this.longitude = longitude = (longitude >= -180.0 && longitude < 180.0) ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
