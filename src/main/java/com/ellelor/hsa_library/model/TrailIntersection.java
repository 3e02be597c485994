/*
 * Realm-stored, serializable record that links two trail points by index and trail name, the
 * "this" side and the "that" side. TrailLine searches its list of these records for pairs whose
 * indices mirror each other to find where a trail crosses itself.
 */
package com.ellelor.hsa_library.model;

import io.realm.RealmObject;

import java.io.Serializable;

/*
    *
    Intersection data model
 */

public class TrailIntersection extends RealmObject implements Serializable {

    private int thisPointIndex;
    private int thatPointIndex;
    private String thisPointName;
    private String thatPointName;

    /**
     * Realm builds objects through this no-argument constructor, so all four fields keep their
     * Java defaults until set.
     */
    public TrailIntersection() {}

    public int getThatIndex() { return thatPointIndex;}
    public String getThatName() {return thatPointName;}
    public int getThisIndex() {return thisPointIndex;}
    public String getThisName() {return thisPointName;}

    /**
     * Each update method stores its value as given, with no checks, and always returns true.
     */
    public boolean updateThatPointName(String thatPointName){
        this.thatPointName = thatPointName;
        return true;
    }
    public boolean updateThisPointName(String thisPointName){
        this.thisPointName = thisPointName;
        return true;
    }
    public boolean updateThatPointIndex(int thatPointIndex){
        this.thatPointIndex = thatPointIndex;
        return true;
    }
    public boolean updateThisPointIndex(int thisPointIndex){
        this.thisPointIndex = thisPointIndex;
        return true;
    }

    @Override
    public String toString() {
        return "thisPointIndex: " + thisPointIndex + ", thatPointIndex: " + thatPointIndex +", thisPointName: " + thisPointName +", thatPointName: " + thatPointName;
    }

    public TrailIntersection(int thisPointIndex, int thatPointIndex, String thisPointName, String thatPointName){
        updateThisPointIndex(thisPointIndex);
        updateThatPointIndex(thatPointIndex);
        updateThisPointName( thisPointName);
        updateThatPointName(thatPointName);
    }


}
