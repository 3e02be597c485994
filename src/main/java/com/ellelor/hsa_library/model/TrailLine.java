package com.ellelor.hsa_library.model;

import android.content.Context;
import android.graphics.Color;

import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.GeoHelper;
import com.ellelor.hsa_library.utils.RealmInstances;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Realm schema name is set explicitly, so it stays "TrailLine" even if the Java class is
 * renamed.
 */
@RealmClass(name = "TrailLine")
public class TrailLine extends RealmObject implements Serializable {

    /**
     * Minimum gap in the distance values between two points before an elevation change is counted.
     */
    @Ignore
    private final double jumpThreshold = 100.0f;
    // closeThreshold is used to determine if trail is "closed". Distance between
    // start and end points is less than closeThreshold
    // and also for self intersection (loops)
    @Ignore
    private final double closeThreshold = 5.0f;
    /**
     * Field names used in Realm queries such as findTrail; each must match its field name exactly.
     */
    @Ignore
    public static final String SELECTION_ID = "selectionId";
    @Ignore
    public static final String TRAIL_ID = "trailId";
    @Ignore
    public static final String LATITUDE = "latitude";
    @Ignore
    public static final String LONGITUDE = "longitude";

    private String selectionId;
    private String trailId;
    private String name;
    private String color;
    /**
     * Caches for computeTotalAscent and computeTotalDescent; 0 means not yet computed.
     */
    private double totalAscent = 0.0f;
    private double totalDescent = 0.0f;
    private double distance;
    private boolean route;
    /**
     * Equals points.size() only as of the last updatePointCount, which setPoints runs for a
     * non-empty list.
     */
    private int pointCount;
    // points defined in trail
    private RealmList<TrailPoint> points;
    // intersections when trail overlays itself
    private RealmList<TrailIntersection> intersections;
    // -1 until a zoom level is set
    private float zoomLevel;
    // true if starting point is within closeThreshold meters of end point
    private boolean closed;

    /**
     * Realm needs a no-argument constructor; zoomLevel starts at -1 meaning unset and closed
     * starts false.
     */
    public TrailLine(){
        zoomLevel = -1;
        closed = false;
    }

    /**
     * Points must be set before updateClosedFlag, which reads the first and last point; an empty
     * list leaves points null and that call then fails.
     */
    public TrailLine(String selectionId, RealmList<TrailPoint> points, String name, String trailId, String color, float zoomLevel, boolean route){
        // Runs the no-argument constructor first so zoomLevel and closed hold their defaults
        // before the setters.
        this();
        setSelectionId(selectionId);
        setRoute(route);
        setName(name);
        setPoints(points);
        setTrailId(trailId);
        // Throws on a null color; a length other than 6 or 8 stores "0000FF".
        setColorValidated(color);
        setZoomLevel(zoomLevel);
        // Stays last because it also reads route, set above.
        updateClosedFlag();
    }

    /**
     * Returns -1 only when points is null; an empty non-null list still throws on get.
     */
    public double getLastPointValue(){
        RealmList<TrailPoint> points = getPointList();
        if(points == null){ return -1.0f;}
        TrailPoint lastPoint = points.get(points.size() -1);
        return lastPoint.getDistance();
    }

    /**
     * Throws if name is null; setName stores "" for an empty name, so "" is the smallest value
     * here.
     */
    public String getDisplayName(){
        String displayName = name;
        // strip any leading CDATA markers
        while(displayName.startsWith("![CDATA[")){
            // Repeated markers are all removed, e.g. "![CDATA[![CDATA[Rim*2" becomes "Rim*2" and
            // then displays as "Rim".
            displayName = displayName.substring("![CDATA[".length());
        }

        // check for the character that delimits the portion we want to display
        String delimiter = "*";
        // For "Rim Trail*2" this returns "Rim Trail"; a leading '*' gives an empty string.
        int delimitIndex = displayName.indexOf(delimiter.charAt(0));
        if (delimitIndex == -1){
            // no delimiter found just return the entire name as is
            return displayName;
        } else{
            // get the substring that precedes the delimiter
            return displayName.substring(0, delimitIndex);
        }
    }

    public int getPointCount(){
        return pointCount;
    }

    // ascent over the whole trail, always recomputed
    public double calculateTotalAscent(){
        RealmList<TrailPoint> points = getPointList();
        // Fewer than two points gives 0; a null list throws.
        if(points.size() > 1) {
            return computeAscentBetween(0, points.size() - 1);
        }
        return 0f;
    }

    // descent over the whole trail, always recomputed
    public double calculateTotalDescent(){
        RealmList<TrailPoint> points = getPointList();
        if(points.size() > 1) {
            return computeDescentBetween(0, points.size() - 1);
        }
        return 0f;
    }

    /**
     * Caches the result in totalAscent; zero doubles as "not computed", so a flat trail is
     * recomputed on every call.
     */
    public double computeTotalAscent(){
        if(totalAscent == 0){
            RealmList<TrailPoint> points = getPointList();
            if(points.size() > 1) {
                totalAscent = computeAscentBetween(0, points.size() - 1);
                return totalAscent;
            } else{
                return 0f;
            }
        }else{
            return totalAscent;
        }

    }

    /**
     * Same caching as computeTotalAscent, with zero meaning "not computed".
     */
    public double computeTotalDescent(){
        if(totalDescent == 0){
            RealmList<TrailPoint> points = getPointList();
            if(points.size() > 1) {
                totalDescent = computeDescentBetween(0, points.size() - 1);
                return totalDescent;
            } else{
                return 0f;
            }
        }else{
            return totalDescent;
        }
    }

    public String getTrailId(){
        return trailId;
    }
    public String getTrailName(){
        return name;
    }

    /**
     * Replaces the -1 marker with the default line width and stores it.
     */
    public float ensureZoomLevel(){
        // The exact compare matches the -1 stored by the no-argument constructor.
        if(zoomLevel == -1){
           // Stores the default, so later calls return it without reaching this branch.
           setZoomLevel(AppDefaults.Constants.defaultLineWidth);
           return zoomLevel;
        }else{
            return zoomLevel;
        }
    }

    public boolean setSelectionId(String selectionId){
        this.selectionId = selectionId;
        // The id is stored even when null; the result only reports whether it was non-null.
        return selectionId != null;
    }

    /**
     * Throws on null; an empty id is stored as "" and returns false.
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

    public String getColorString() { return color;}

    // validate a 6 or 8 char hex color string
    // if valid returns true and sets trail color
    // hex format is AABBGGRR where AA=alpha, BB=blue, GG=green, RR=red
    public boolean setColorValidated(String color) {
        // Only the length is checked, so non-hex characters are accepted here and fail later in
        // parseHexColor. Throws on null.
        if(color.length() == 6 || color.length() == 8) {
            this.color = color;
             return true;
        } else{
            // use default color
            this.color = "0000FF";
            return false;
        }
    }
    // convert a 6 or 8 character color string to integer value
    public static int parseHexColor(String hexColor){
        // Alpha defaults to "FF", fully opaque, when a 6-character string is given.
        String hexAlpha = "FF";
        // Placeholders only; every path that reaches the parse overwrites all three.
        String hexBlue = "F";
        String hexGreen = "F";
        String hexRed = "F";
        // default color for missing or invalid strings
        final int defaultColor = 0xFFFF0000;
         // Null or wrong length returns opaque red, 0xFFFF0000.
         if (hexColor == null || !(hexColor.length() == 8 || hexColor.length() == 6)) {
            return defaultColor;
        }
        if (hexColor.length() == 8){
            // first 2 are alpha, last 6 are the color
            hexAlpha = hexColor.substring(0,2);
            // Drops the alpha pair so the remaining six characters split the same way as a
            // 6-character input.
            hexColor = hexColor.substring(2);
        } else if(hexColor.length() != 6){
            // not valid length, return the default color
            return defaultColor;
        }
        // E.g. "80112233" becomes "#80332211" and "112233" becomes "#FF332211": the byte pairs are
        // reversed behind the alpha.
        hexBlue  = hexColor.substring(4);    // last 2 digits
        hexGreen = hexColor.substring(2,4);  // middle 2 digits
        hexRed   = hexColor.substring(0,2);  // first 2 digits
        // alpha first, then the color byte pairs in reverse order
        String formatString = "#" +   hexAlpha + hexBlue + hexGreen + hexRed;
        // Color.parseColor throws IllegalArgumentException on non-hex digits.
        return Color.parseColor(formatString);
    }
    // true if starting point is within closeThreshold meters of end point
    // false if not or if it is a route
    public boolean isClosed(){
        return closed;
    }
    /**
     * Must be called again whenever points or route change, since the flag is only updated here.
     * Assumes points is non-null and non-empty.
     */
    public void updateClosedFlag(){
        // always return false if route
        if(route){
            closed = false;
        } else {
            TrailPoint p1 = points.get(0);
            TrailPoint p2 = points.get(points.size() - 1);
            GeoHelper geo = new GeoHelper();
            // Argument order is lat1, lat2, lon1, lon2 as GeoHelper takes it.
            double d =  geo.haversineDistance(p1.getLatitude(), p2.getLatitude(), p1.getLongitude(), p2.getLongitude());
            // Strictly below closeThreshold, e.g. ends 4.9 apart mark the trail closed and ends
            // 5.0 apart do not.
            if(d < closeThreshold){
                closed = true;
            }else {
               closed = false;
            }
        }
    }
    /**
     * Null when none were set or when setIntersections got an empty list.
     */
    public RealmList<TrailIntersection> getIntersections(){
        return intersections;
    }
    /**
     * The stored list itself, or null after setPoints got an empty list.
     */
    public RealmList<TrailPoint> getPointList() {
        return points;
    }
    /**
     * Keeps pointCount in step with the list; returns false and zeroes the count when points is
     * null.
     */
    public boolean updatePointCount(){
        if(points != null ){
            pointCount = points.size();
            return true;
        }else{
            pointCount = 0;
            return false;
        }
    }
    public TrailPoint getPointAt(int index){
        return points.get(index);
    }
    public boolean setName(String name) {
        if(isNotEmpty(name)){
            this.name = name;
            return true;
        } else{
            this.name = "";
            return false;
        }
    }
    public boolean setZoomLevel(float zoom) {
        // Any value is accepted; storing -1 makes ensureZoomLevel replace it with the default
        // again.
        zoomLevel = zoom;
        return true;
    }
    public boolean isRoute() {
        return route;
    }
    public boolean setRoute(boolean route) {
        this.route = route;
        return this.route;
    }
    /**
     * Absolute difference in cumulative distance, so argument order does not matter.
     */
    public double getDeltaBetween(int index1, int index2){
        RealmList<TrailPoint> points = getPointList();
        double v1 = points.get(index1).getDistance();
        double v2 = points.get(index2).getDistance();
        return(Math.abs(v1 - v2));
    }
    /**
     * Both indices are inclusive. A point is skipped unless its distance is more than
     * jumpThreshold beyond the last counted point, so gains in close points fold into the next
     * counted one: e.g. distances 0, 50, 150 with elevations 10, 40, 30 count only 10 to 30,
     * giving 20.
     */
    public double computeAscentBetween(int startIndex, int endIndex){
        double ascent = 0f;
        // A start index above the end index runs no iterations and returns 0.
        if(getPointList().size() > 1){
            RealmList<TrailPoint> pointList = getPointList();
            TrailPoint lastPoint = pointList.get(startIndex);
            for(int i = startIndex + 1; i < endIndex + 1; i++){
                TrailPoint currentPoint = pointList.get(i);
                // Distances are cumulative, so the gap is measured from the last counted point and
                // several short steps add up until they pass the threshold.
                double deltaDistance = Math.abs(currentPoint.getDistance() - lastPoint.getDistance());
                // ignore two points that are on top of each other
                if(deltaDistance > jumpThreshold) {
                    if (currentPoint.getElevation() > lastPoint.getElevation()) {
                        ascent += currentPoint.getElevation() - lastPoint.getElevation();
                    }
                    // Only counted points become the new base; e.g. distances 0, 60, 120 skip 60
                    // and compare 120 with 0.
                    lastPoint = currentPoint;
                }
            }
        }
        return ascent;
    }
    /**
     * Mirrors computeAscentBetween, summing only drops between counted points.
     */
    public double computeDescentBetween(int startIndex, int endIndex){
        double descent = 0f;
        if(getPointList().size() > 1){
            RealmList<TrailPoint> pointList = getPointList();
            TrailPoint lastPoint = pointList.get(startIndex);
            for(int i = startIndex + 1; i < endIndex + 1; i++){
                TrailPoint currentPoint = pointList.get(i);
                double deltaDistance = Math.abs(currentPoint.getDistance() - lastPoint.getDistance());
                // ignore two points that are on top of each other
                if(deltaDistance > jumpThreshold) {
                    if (currentPoint.getElevation() < lastPoint.getElevation()) {
                        descent += lastPoint.getElevation() - currentPoint.getElevation();
                    }
                    // only update when distance is different
                    // eliminates duplicate points
                    lastPoint = currentPoint;
                }
            }
        }
        return descent;
    }

    /**
     * True only when both points fall inside the first loop's index range, ends included.
     */
    private boolean isBetweenLoop(TrailPoint point1, TrailPoint point2) {
        // Called only after hasSelfIntersection returned true, so intersections is non-null here.
        List<Integer> pointIndices = findLoopIndices();
        if (pointIndices == null) {
            return false;
        }
        int point1Index = point1.getPointIndex();
        int point2Index = point2.getPointIndex();
        // Index 0 holds the smaller point index, as findLoopIndices stores it, so the range test
        // reads begin to end.
        int loop1Begin = pointIndices.get(0);
        int loop1End   = pointIndices.get(1);
        boolean result1 = (point1Index >= loop1Begin) && (point1Index <= loop1End);
        boolean result2 = (point2Index >= loop1Begin) && (point2Index <= loop1End);
        return result1 && result2;
    }

    public double getLastPointDistance(){
        RealmList<TrailPoint> points = getPointList();
        // Unlike getLastPointValue, a null list throws here instead of returning -1.
        TrailPoint lastPoint = points.get(points.size() -1);
        return lastPoint.getDistance();
    }

    // true if the segment between the two points crosses the start/end of a closed trail
    // or the ends of a self intersecting loop
    public boolean isSegmentCrossing(TrailPoint point1, TrailPoint point2){
        // if line is closed, so can cross point of begin and end
        if(isClosed()){
            // Compares the direct gap with the path going round through the start/end joint; true
            // when that path is shorter.
            double delta = Math.abs(point1.getDistance() - point2.getDistance());
            double firstLegDistance = 0f;
            double rightLegDistance = 0f;
            if (point1.getDistance() < point2.getDistance()){
                // Legs are the distances from each point out to the nearer trail end.
                firstLegDistance = point1.getDistance();
                rightLegDistance =(getLastPointDistance()  - point2.getDistance());
            }else {
                firstLegDistance =(getLastPointDistance()  - point1.getDistance());
                rightLegDistance =  point2.getDistance();
            }
            // E.g. on a closed trail whose last distance is 1000, points at 100 and 950 give a gap
            // of 850 against legs 100 + 50, so true; points at 100 and 300 give 200 against 800,
            // so false.
            return  !(delta <= firstLegDistance + rightLegDistance);
        }
        // findLoopIndices is assumed non-null here because isBetweenLoop already returned true.
        if(hasSelfIntersection() && isBetweenLoop(point1, point2)){
            // check if segment crosses intersecting loop
            // don't need to check if line is closed, that case is handled elsewhere
            List<Integer> pointIndices = findLoopIndices();
            // The distances of the loop's first and last points bound the legs below.
            TrailPoint loop1Begin = getPointAt(pointIndices.get(0));
            TrailPoint loop1End = getPointAt(pointIndices.get(1));
            double delta = Math.abs(point1.getDistance() - point2.getDistance());
            double firstLegDistance = 0f;
            double rightLegDistance = 0f;
            if (point1.getDistance() < point2.getDistance()){
                // Same comparison as the closed case, with the loop ends standing in for the trail
                // ends.
                firstLegDistance = point1.getDistance() - loop1Begin.getDistance();
                rightLegDistance = loop1End.getDistance() - point2.getDistance();
            }else {
                firstLegDistance = loop1End.getDistance() - point1.getDistance();
                rightLegDistance = point2.getDistance() -  loop1Begin.getDistance();
            }
            // E.g. a loop from 200 to 600 with points at 250 and 550 gives a gap of 300 against
            // legs 50 + 50, so true.
            return !(delta <= firstLegDistance + rightLegDistance);
        }
        return false;
    }

    public boolean setIntersections(RealmList<TrailIntersection> intersections){
        // An empty list is stored as null, which the loop search methods read as no intersections.
        if(intersections == null ||intersections.size() <= 0){
           this.intersections = null;
           return false;
           }
         this.intersections = intersections;
         return true;
    }
    /**
     * The trail name is written as both the point's name and its id; setTrailName keeps only the
     * text before '*'.
     */
    public boolean setPointsTrailInfo(String trailName){
        // Throws if points is null, as it is after setPoints got an empty list.
        for(int i = 0; i < points.size(); i++){
            points.get(i).setTrailName(trailName);
            points.get(i).setTrailId(trailName);
        }
        return true;
    }
    /**
     * Throws on null; an empty list leaves points null.
     */
    public boolean setPoints(RealmList<TrailPoint> points){
        if(points.size() > 0){
           // The list is kept as passed in, and pointCount is refreshed from it.
           this.points = points;
           updatePointCount();
           return true;
        } else{
           this.points = null;
           return false;
        }
    }

    /**
     * Throws on null input.
     */
    private boolean isNotEmpty(String text){
        return  text.length() >0;
    }
    // returns the start and end point indices of the first loop found, or null
    public List<Integer>  findLoopIndices() {
        // Throws if intersections is null.
        RealmList<TrailIntersection> intersections = getIntersections();
        List<Integer> loopPointIndeces = new ArrayList<>();
        // Every ordered pair is tried; a pair qualifies when both share thisName and the first's
        // thisIndex equals the second's thatIndex, e.g. (12 to 40) with (40 to 12) gives [12, 40].
        for (int i =0; i< intersections.size(); i++) {
           TrailIntersection currentIntersection = intersections.get(i);
           for (int j =0; j< intersections.size(); j++) {
                         // we want to make sure we are not intersecting self
                         if (j == i) {
                             continue;
                         } else {
                             TrailIntersection testIntersection = intersections.get(j);
                             // Index gap uses closeThreshold * 2, i.e. at least 10 indices apart.
                             if ((currentIntersection.getThisName().equals(testIntersection.getThisName()))
                                     && (currentIntersection.getThisIndex() == testIntersection.getThatIndex())
                                     // and different index points
                                     && (Math.abs(currentIntersection.getThisIndex() - currentIntersection.getThatIndex()) >= closeThreshold * 2)) {
                                         // create list holding start and end points of loop
                                        int thisLoopStart = currentIntersection.getThisIndex();
                                        int thisLoopEnd = currentIntersection.getThatIndex();
                                        if (thisLoopStart < thisLoopEnd){
                                            // Stores the smaller index first so callers can read
                                            // [begin, end].
                                            loopPointIndeces.add(0, thisLoopStart);
                                            loopPointIndeces.add(1, thisLoopEnd);
                                        } else{
                                            loopPointIndeces.add(0, thisLoopEnd);
                                            loopPointIndeces.add(1, thisLoopStart);
                                        }
                             }
                         }
                // Returns the first pair found, so later loops are ignored.
                if(loopPointIndeces.size() > 1){
                    return loopPointIndeces;
                }
           } // end loop
        }
        // When no pair qualifies the result is null, not an empty list.
        return null;
    }
    // true if two intersections of the trail with itself mirror each other
    // and their points lie within closeThreshold meters
    public boolean hasSelfIntersection(){
        RealmList<TrailIntersection> intersections = getIntersections();
        if (intersections == null) return false;
        // Stricter than findLoopIndices: both intersections must be of the trail with itself, with
        // exactly swapped indices, and their points closer than closeThreshold.
        for (int i =0; i< intersections.size(); i++) {
            TrailIntersection currentIntersection = intersections.get(i);
            for (int j =0; j< intersections.size(); j++) {
                // we want to make sure we are not intersecting self
                if (j == i) {continue;}
                else {
                    TrailIntersection testIntersection = intersections.get(j);
                    // both intersections must be of the trail with itself
                    if (!(currentIntersection.getThisName().equals(currentIntersection.getThatName())) ||
                            !(testIntersection.getThisName().equals(testIntersection.getThatName()))
                            ) { continue; }
                            // same trail with the point indices swapped
                            else if (!(currentIntersection.getThisName().equals(testIntersection.getThisName()))
                            || !(currentIntersection.getThisIndex() == testIntersection.getThatIndex())
                                    || !(currentIntersection.getThatIndex() == testIntersection.getThisIndex())){
                                    continue;
                            }
                            // and different index points
                        else if(Math.abs(currentIntersection.getThisIndex() - currentIntersection.getThatIndex()) >= closeThreshold * 2) {
                        // An index beyond the point list throws here.
                        TrailPoint point1 = getPointAt(currentIntersection.getThisIndex());
                        TrailPoint point2 = getPointAt(currentIntersection.getThatIndex());
                        GeoHelper geo = new GeoHelper();
                        double d =  geo.haversineDistance(point1.getLatitude(), point2.getLatitude(), point1.getLongitude(), point2.getLongitude());
                        if(d < closeThreshold){
                            return true;
                        }
                    }
                }
            } // end loop
        }  // end outer loop
        return false;
    }

    private static Realm createRealm(Context context){
        return new RealmInstances().openTrailLineRealm(context);
    }

    public double average(double first, double second, double divisor){
        // The divisor is used as given, e.g. average(2, 4, 2) is 3.
        return (first + second) / divisor;
    }
    @Override
    public String toString() {
        // Throws if points is null.
        return "Name: " + name + ", #Points: " + points.size() + ", Color: " +  color + ", is route: " + route;
    }

    /**
     * Returns a detached copy of the first match, or null; the realm is closed on both paths.
     */
    public static TrailLine findTrail( Context appContext, String trailId){
        Realm realm = createRealm(appContext);
        // Only trails stored under the default map key are searched.
        RealmResults<TrailLine> trails = realm.where(TrailLine.class).d(SELECTION_ID, AppDefaults.Constants.mapKey).d(TRAIL_ID, trailId).g();
        if(trails.size() != 0){
            // Copies out of Realm so the result stays usable after the realm is closed.
            TrailLine trail = realm.copyFromRealm(trails.get(0));
            // Closed only after the copy, since a managed object cannot be read once its realm is
            // closed.
            realm.close();
            return trail;
        }else{
            // trail not found
            realm.close();
            return null;
        }

    }
}
