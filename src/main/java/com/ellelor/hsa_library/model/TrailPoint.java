/*
 * Realm-stored, serializable point of a trail: its coordinates, its elevation, its cumulative
 * distance, its index and the trail it belongs to. Setters check ranges and round coordinates and
 * elevation, and the full constructor and copy() both route values through them. The point also
 * acts as a Comparator whose latitude or longitude mode comes from a static key shared by all
 * instances, so setSortKey must run before any sort.
 */
package com.ellelor.hsa_library.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Comparator;

public class TrailPoint extends RealmObject implements Serializable, Comparator<TrailPoint> {

    @Ignore
    public static String sortKey;
    @Ignore
    public static final String SELECTION_ID = "selection_id";
    @Ignore
    public static final String CUSTOM_ROUTE = "custom_route";
    @Ignore
    public static final String LATITUDE = "latitude";
    @Ignore
    public static final String LONGITUDE = "longitude";
    @Ignore
    public static final String ELEVATION = "elevation";
    @Ignore
    public static final String DISTANCE = "distance";
    @Ignore
    public static final String POINT_INDEX = "pointIndex";
    @Ignore
    public static final String TRAIL_NAME = "trailName";
    @Ignore
    public static final String TRAIL_ID = "trailId";

    private String selectionId;
    private boolean customRoute;
    private double latitude;
    private double longitude;
    private double elevation;
    /**
     * TrailLine reads this as the position along the trail, taking differences between points as
     * segment lengths.
     */
    private double distance;
    private int pointIndex;
    private String trailName;
    private String trailId;

    public String getCoordinateString(){
        String lat = String.valueOf(getLatitude());
        String lng = String.valueOf(getLongitude());
        String coordinates = lat + "," + lng;
        return coordinates;
    }
    /**
     * Null-safe, so setTrailId and setTrailName can accept null without throwing.
     */
    private boolean isNotEmpty(String text){
        return  text != null && text.length() >0;
    }
    public boolean isCustomRoute(){
        return customRoute;
    }
    public double getDistance() { return distance; }
    public double getElevation(){
        return  elevation;
    }
    public double getLatitude(){
        return  latitude;
    }
    public double getLongitude() { return longitude; }
    public int getPointIndex(){
        return pointIndex;
    }
    public String getSelectionId() { return selectionId; }
    public String getTrailId(){
        return trailId;
    }
    public String getTrailName(){
        return trailName;
    }


    public boolean setSelectionId(String selectionId){
        this.selectionId = selectionId;
        return true;
    }

    /**
     * Null or empty input stores "" and returns false.
     */
    public boolean setTrailId(String trailId){
        if(isNotEmpty(trailId)){
           this.trailId = trailId;
           return true;
        } else{
           this.trailId = "";
           return false;
        }
    }
    // keep only the part of the name before the first '*'
    public boolean setTrailName(String trailName){
        // A null or empty name is ignored and the old name kept.
        if(isNotEmpty(trailName)){
           if(trailName.contains("*")){
               // For example, "Ridge*North" is stored as "Ridge", and "*North" as "".
               int endIndex1 = trailName.indexOf("*");
               this.trailName = trailName.substring(0, endIndex1);
           }else {
               this.trailName = trailName;
           }
           return true;
        } else{
           return false;
        }
    }

    public boolean setDistance(double distance){
        this.distance = distance;
        return true;
    }

    public boolean setPointIndex(int index){
        pointIndex = index;
        return true;
    }

    public boolean setElevation(double elevation){
        final double highestPointInMeters = 28500.0f;
        final double lowestPointNorthAmerica = -300.0f;

        // Both bounds are exclusive; a value inside them is rounded to whole meters, so 1234.6
        // becomes 1235.0, while anything outside stores 0.0 and returns false.
        if (elevation < highestPointInMeters && elevation > lowestPointNorthAmerica){
            this.elevation = roundTo(elevation, 0);
            return  true;
        } else{
            this.elevation = 0.0f;
            return false;
        }
    }
    /**
     * Keeps five decimals, so 45.123456 becomes 45.12346; outside -90..90 the value falls back to
     * 0.0.
     */
    public boolean setLatitude(double latitude){
        if (latitude >= -90 && latitude <= 90){
            this.latitude = roundTo(latitude,5);
            return true;
        }else{
            this.latitude = 0.0f;
            return false;
        }
    }
    public boolean setLongitude(double longitude){
        if (longitude >= -180 && longitude <= 180){
            this.longitude = roundTo(longitude, 5);
            return true;
        } else{
            this.longitude = 0.0f;
           return false;
        }
    }

    /**
     * Scales by 10^precision, rounds to a long and scales back, so roundTo(2.5, 0) gives 3.0 and
     * roundTo(-2.5, 0) gives -2.0.
     */
    private static double roundTo(double value, int precision ) {
        double scale = Math.pow(10, precision);
        return Math.round(value * scale) / scale;
    }

    public boolean setCustomRoute(boolean customRoute) {
        this.customRoute = customRoute;
        return true;
    }
    public TrailPoint(){}
    /**
     * Values pass through the validating setters, so out-of-range coordinates or elevation are
     * stored as 0.0 and a trail name is cut at its first '*'.
     */
    public TrailPoint(String selectionId, boolean customRoute, double latitude, double longitude, double elevation, double distance, int pointIndex, String trailName, String trailId){
        setSelectionId(selectionId);
        setCustomRoute(customRoute);
        setLatitude(latitude);
        setLongitude(longitude);
        setElevation(elevation);
        setDistance(distance);
        setPointIndex(pointIndex);
        setTrailName(trailName);
        setTrailId(trailId);

    }
    /**
     * Builds a fresh object through the full constructor from the current field values, so each
     * value passes through the setters' checks a second time.
     */
    public TrailPoint copy(){
        String selectionId = this.selectionId;
        boolean customRoute = this.customRoute;
        double latitude = this.latitude;
        double longitude = this.longitude;
        double elevation = this.elevation;
        double distance = this.distance;
        int pointIndex = this.pointIndex;
        String trailName = this.trailName;
        String trailId = this.trailId;
        return new TrailPoint(selectionId, customRoute, latitude, longitude, elevation, distance, pointIndex, trailName, trailId);
    }
    @Override
    public String toString() {
        String value = "trailId: " + trailId + " trailName: " + getTrailName() + " lat: " + getLatitude() + " lng: " + getLongitude() + " elevation: " + getElevation() + " distance: " + getDistance() + " pointIndex: " + getPointIndex();
        return value;
    }

    /**
     * Reads the static sortKey, so a null key throws before any field is compared.
     */
    @Override
    public int compare(TrailPoint point1, TrailPoint point2) {
        if (this.sortKey.equals(LATITUDE)) {
            double value1 = point1.getLatitude();
            double value2 = point2.getLatitude();
            if (value1 > value2){
                return 1;
            } else if (value2 > value1){
                return -1;
            } else{
                return 0;
            }
        } else if (this.sortKey.equals(LONGITUDE)) {
            double value1 = point1.getLongitude();
            double value2 = point2.getLongitude();
            if (value1 > value2){
                return 1;
            } else if(value2 > value1){
                return -1;
            } else{
                return 0;
            }
        } else {
            // Any key other than LATITUDE or LONGITUDE makes every pair compare equal, so a stable
            // sort leaves the order unchanged.
            return 0;
        }
    }

    /**
     * Must be set to LATITUDE or LONGITUDE before sorting, and the choice applies to every
     * TrailPoint comparator at once.
     */
    public static void setSortKey(String key){
        sortKey = key;
    }

}
