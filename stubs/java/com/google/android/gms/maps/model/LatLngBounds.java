// Stand-in for Google Maps' LatLngBounds and its builder: the smallest box holding the included points,
// crossing the antimeridian when that is smaller. Real names beside the obfuscated y(), a(...), a, b.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest, northeast;
    public final LatLng southwest, northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest = southwest;
        this.northeast = northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** builder */
    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        double west = southwest.longitude, east = northeast.longitude, lng = point.longitude;
        boolean lngInside = west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && lngInside;
    }

    /** contains */
    public boolean contains(LatLng point) {
        return contains(point);
    }

    public LatLng getCenter() {
        double west = southwest.longitude, east = northeast.longitude;
        double lng = west <= east ? (west + east) / 2 : (west + east + 360) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = east = lng;
            } else if (!(west <= east ? west <= lng && lng <= east : west <= lng || lng <= east)) {
                // Widen on the side that adds the smaller span.
                if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) west = lng;
                else east = lng;
            }
            return this;
        }

        /** include */
        public Builder include(LatLng point) {
            return include(point);
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        /** build */
        public LatLngBounds build() {
            return build();
        }
    }
}
