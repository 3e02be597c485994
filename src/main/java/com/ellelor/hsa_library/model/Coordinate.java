/*
 * A latitude/longitude pair whose setters range-check each value and round it to five decimal
 * places, storing 0 and returning false when the value is out of range.
 */
package com.ellelor.hsa_library.model;

public class Coordinate {
    private double latitude;
    private double longitude;

    public boolean setLatitude(double latitude) {
        // Inclusive bounds; because the range test is negated, NaN also fails and is stored as 0.
        if (!(latitude >= -90 && latitude <= 90)) {
            this.latitude = 0;
            return false;
        }

        // For example, 47.1234567 is stored as 47.12346.
        this.latitude = roundTo(latitude,5);
        return true;
    }

    public boolean setLongitude(double longitude) {
        if (!(longitude >= -180 && longitude <= 180)) {
            this.longitude = 0;
            return false;
        }

        this.longitude = roundTo(longitude,5);
        return true;
    }

    public Coordinate() {
    }

    public Coordinate(double latitude, double longitude) {
        // The setters' results are discarded, so an invalid input leaves that coordinate at 0.
        this.setLatitude(latitude);
        this.setLongitude(longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private static double roundTo(double value, int precision) {
        double multiplier = Math.pow(10, precision);
        // Math.round returns a long; for 12.345678 at precision 5 it gives 1234568, and dividing
        // by 100000 yields 12.34568.
        return Math.round(value * multiplier) / multiplier;
    }
}
