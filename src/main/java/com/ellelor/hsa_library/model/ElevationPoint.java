/*
 * A coordinate that also carries an elevation, which is range-checked and rounded to a whole
 * number; latitude and longitude keep Coordinate's checks.
 */
package com.ellelor.hsa_library.model;

public class ElevationPoint extends Coordinate {
    private double elevation;

    public ElevationPoint() {
        super();

    }

    private static double roundTo(double value, int precision) {
        double multiplier = Math.pow(10, precision);
        return Math.round(value * multiplier) / multiplier;
    }

    public boolean setElevation(double elevation) {
        // Exclusive bounds, and NaN fails the negated test too, so both store 0 and return false.
        if (!(elevation > -300 && elevation < 28500)) {
            this.elevation = 0;
            return false;
        }

        // Precision 0 rounds to the nearest whole unit, for example 1234.5 becomes 1235.0.
        this.elevation = roundTo(elevation,0);
        return true;
    }

    public ElevationPoint(double latitude, double longitude, double elevation) {
        // Latitude and longitude go through Coordinate's checked, rounding setters.
        super(latitude,longitude);
        this.setElevation(elevation);
    }

    public double getElevation() {
        return elevation;
    }
}
