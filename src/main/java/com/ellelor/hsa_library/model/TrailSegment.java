/*
 * Holds one trail segment's start and end distance, its order position, and its ascent, descent
 * and length as a Realm object that is also Serializable. The read and assign methods only wrap
 * the plain getters and setters, and the six-argument constructor fills every field at once.
 */
package com.ellelor.hsa_library.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.io.Serializable;

/**
 * Segment of a trail with its start and end distance, order, ascent, descent and length.
 */

@RealmClass(name = "RoutePin")
public class TrailSegment extends RealmObject implements Serializable {

    /**
     * Stored in the Realm class RoutePin under the column name latitude; renaming this Java field
     * leaves the stored column as it is, while changing the annotation changes the stored schema.
     */
    @RealmField(name = "latitude")
    private double startKm;
    /**
     * Stored under the column name longitude.
     */
    @RealmField(name = "longitude")
    private double endKm;
    /**
     * Position of this segment among others; this class only stores it and reads it back.
     */
    private int order;
    private double ascent;
    private double descent;
    private double length;

    public void assignAscent(double a) {
        setAscent(a);
    }

    public void assignDescent(double d) {
        setDescent(d);
    }

    public void assignLength(double l) {
        setLength(l);
    }

    public double readAscent() {
        return getAscent();
    }

    public double readDescent() {
        return getDescent();
    }

    public double readStartKm() {
        return getStartKm();
    }

    public double readLength() {
        return getLength();
    }

    public double readEndKm() {
        return getEndKm();
    }

    public int readOrder() {
        return getOrder();
    }

    public void assignOrder(int order) {
        setOrder(order);
    }

    /**
     * Leaves out startKm and endKm.
     */
    @Override
    public String toString() {
        return "order: " + getOrder()
                + " length: " + getLength()
                + " ascent: " + getAscent()
                + " descent: " + getDescent();
    }

    /**
     * No-argument constructor as Realm requires.
     */
    public TrailSegment() {
    }

    /**
     * Arguments map in order to startKm, endKm, order, ascent, descent and length.
     */
    public TrailSegment(double start, double end, int order, double ascent, double descent, double length) {
        setStartKm(start);
        setEndKm(end);
        setOrder(order);
        setAscent(ascent);
        setDescent(descent);
        setLength(length);
    }

    public double getDescent() {
        return descent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public double getAscent() {
        return ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getStartKm() {
        return startKm;
    }

    public void setStartKm(double startKm) {
        this.startKm = startKm;
    }

    public double getEndKm() {
        return endKm;
    }

    public void setEndKm(double endKm) {
        this.endKm = endKm;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }
}
