/*
 * A Realm-stored longitude/latitude rectangle that answers point, containment and overlap queries.
 * The constructor stores the four edges through the proxy setters and derives the centre as the
 * midpoint of each pair. Every query reads the edges back through the proxy getters rather than
 * the fields. Edges are compared as plain numbers, so each min is expected to be no greater than
 * its max.
 */
package com.ellelor.hsa_library.model;

import io.realm.RealmObject;
import io.realm.GeoBoundsRealmProxyInterface;

/**
 * A rectangular longitude/latitude boundary.
 */
public class GeoBounds extends RealmObject implements GeoBoundsRealmProxyInterface {
    public double maxLat;
    public double maxLng;
    public double minLat;
    public double minLng;
    public double centerLat;
    public double centerLng;

    /**
     * Takes the longitude pair first and then the latitude pair; for example (10, 20, 40, 50)
     * gives the centre (15, 45).
     */
    public GeoBounds(double minLng, double maxLng, double minLat, double maxLat) {
        h(minLng);
        f(minLat);
        y(maxLng);
        u(maxLat);
        // The centre is computed only here; changing an edge later through a setter does not
        // update it.
        k((minLng + maxLng) / 2);
        m((minLat + maxLat) / 2);
    }

    /**
     * Leaves all six values at 0.
     */
    public GeoBounds() {

    }

    public boolean containsPoint(double longitude, double latitude) {
        // Inclusive on every edge, so a point on the border counts as inside.
        return ((Na() <= longitude && longitude <= Lb()) &&
                (Bb() <= latitude && latitude <= lc()));
    }

    public boolean containsLocation(TrailPoint location) {
       return this.containsPoint(location.getLongitude(), location.getLatitude());
    }

    /**
     * Checks if the that geoBounds instance is within the range of the current instance
     *
     * @param geoBounds another geoBounds instance
     *                  @return a boolean indicating whether or not the current instance contains the entirety of the specified instance
     */
    public boolean contains(GeoBounds geoBounds) {
        // True when every edge of the argument lies on or within this one, so two equal bounds
        // contain each other.
        return ((geoBounds.Na() >= this.Na() && geoBounds.Lb() <= this.Lb()) &&
                (geoBounds.Bb() >= this.Bb() && geoBounds.lc() <= this.lc()));
    }

    public boolean intersects(double minLongitude, double maxLongitude, double minLatitude, double maxLatitude) {
        // Strict comparisons, so rectangles that only touch do not intersect; for example, one
        // ending at longitude 20 and another starting at 20 give false.
        return (minLongitude < this.Lb()
                && this.Na() < maxLongitude
                && minLatitude < this.lc()
                && this.Bb() < maxLatitude);
    }

    public boolean overlaps(GeoBounds geoBounds) {
        // Unlike contains, the result is the same whichever rectangle the call is made on.
        return intersects(geoBounds.Na(),
                geoBounds.Lb(),
                geoBounds.Bb(),
                geoBounds.lc());
    }

    /* Implements realm interface */

    @Override
    public double Ba() {
        return centerLng;
    }

    @Override
    public double Bb() {
        return minLat;
    }

    @Override
    public double Lb() {
        return maxLng;
    }

    @Override
    public double Na() {
        return minLng;
    }

    @Override
    public void f(double minLat) {
        this.minLat = minLat;
    }

    @Override
    public void h(double minLng) {
        this.minLng = minLng;
    }

    @Override
    public void k(double centerLng) {
        this.centerLng = centerLng;
    }

    @Override
    public double lc() {
        return maxLat;
    }

    @Override
    public void m(double centerLat) {
        this.centerLat = centerLat;
    }

    @Override
    public void u(double maxLat) {
        this.maxLat = maxLat;
    }

    @Override
    public double ua() {
        return centerLat;
    }

    @Override
    public void y(double maxLng) {
        this.maxLng = maxLng;
    }

    /**
     * Each public getter reads through the matching proxy accessor above.
     */
    public double getMinLng() {
        return Na();
    }

    public double getMaxLng() {
        return Lb();
    }

    public double getMinLat() {
        return Bb();
    }

    public double getMaxLat() {
        return lc();
    }

    public double getCenterLng() {
        return Ba();
    }

    public double getCenterLat() {
        return ua();
    }
}
