/*
 * Builds a quadtree of TrailPoint objects over a longitude/latitude box and answers region and
 * nearest-point queries against it. Points go into leaves. When a leaf holds more than MAX_POINTS
 * and is shallower than MAX_DEPTH, it splits into four quadrants and pushes its points down, so
 * points are held only by leaves. Region queries descend only into nodes whose bounds overlap the
 * search box. The nearest-point searches start with a small box around the target and double it
 * until the region query returns candidates, then pick the closest by haversine distance.
 */
package com.ellelor.hsa_library.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import com.ellelor.hsa_library.GeoHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Stores trail points for spatial retrieval, using a quadtree
 * (where are the corners/stops/etc. around here?).
 */

public class SpatialTreeNode extends RealmObject {
    @Ignore
    public static final String SELECTION_ID_KEY = "selection_id";
    @Ignore
    public static final String ROUTE_NAME_KEY = "route_name";

    // Maximum depth of the tree; deeper nodes are not split
    @Ignore
    private static final int MAX_DEPTH = 40;

    /**
     * A leaf splits when an added point takes it above this count, i.e. on the 51st point, unless
     * it is already at MAX_DEPTH; leaves at MAX_DEPTH grow without limit.
     */
    @Ignore
    private static final int MAX_POINTS = 50;

    // Upper bound for the search range: circumference of the Earth
    @Ignore
    private static final double MAX_SEARCH_DISTANCE = 40030173.59204114;

    /**
     * Set only through the public six-argument constructor or applySelectionId; nodes created by
     * split leave it and routeName null.
     */
    private String selectionId;
    private String routeName;

    /**
     * 0 at the root and one more for each level created by split.
     */
    private int depth;

    /**
     * Set only by the public six-argument constructor, to a separate GeoBounds with the same
     * values as bounds; the other constructors leave it null.
     */
    private GeoBounds tightBounds;
    /**
     * Region this node covers; split cuts it at its center into four child regions.
     */
    private GeoBounds bounds;

    /**
     * Non-null only on leaves that have received a point; split sets it to null after moving its
     * points into the children.
     */
    private RealmList<TrailPoint> points;
    /**
     * Null on a leaf. After split it holds four children in the order south-west, south-east,
     * north-west, north-east, which insertPoint and removePoint index as 0 to 3.
     */
    private RealmList<SpatialTreeNode> children;

    /**
     * No-argument constructor as Realm requires; it leaves bounds null, so methods that read
     * bounds cannot be used on a node built this way.
     */
    public SpatialTreeNode() {
        setChildren(null);
    }

    /**
     * Each child takes one quarter of bounds, cut at the center longitude and latitude, at depth +
     * 1. The old points are kept in a local before the field is cleared. Reinserting them goes
     * into the children because children is now non-null. If all of them land in one quadrant,
     * that child splits again in turn, down to MAX_DEPTH.
     */
    private void split() {
        setChildren(new RealmList<>());
        getChildren().add(new SpatialTreeNode(
                getBounds().getMinLng(), getBounds().getCenterLng(),
                getBounds().getMinLat(), getBounds().getCenterLat(),
                getDepth() + 1));
        getChildren().add(new SpatialTreeNode(
                getBounds().getCenterLng(), getBounds().getMaxLng(),
                getBounds().getMinLat(), getBounds().getCenterLat(),
                getDepth() + 1));
        getChildren().add(new SpatialTreeNode(
                getBounds().getMinLng(), getBounds().getCenterLng(),
                getBounds().getCenterLat(), getBounds().getMaxLat(),
                getDepth() + 1));
        getChildren().add(new SpatialTreeNode(
                getBounds().getCenterLng(), getBounds().getMaxLng(),
                getBounds().getCenterLat(), getBounds().getMaxLat(),
                getDepth() + 1));

        // Cleared before reinsertion so this node becomes an interior node holding no points of
        // its own.
        RealmList<TrailPoint> oldPoints = getPoints();
        setPoints(null);

        // Insert the old points, which will plug them nicely into the new children
        for (TrailPoint point : oldPoints) {
            insertPoint(point.getLongitude(), point.getLatitude(), point);
        }
    }

    /**
     * The four edge helpers read cellCorners[0] as the south-west corner and cellCorners[1] as the
     * north-east corner.
     */
    private double northEdge(GeoPoint[] cellCorners) {
        return cellCorners[1].getLatitude();
    }

    private double southEdge(GeoPoint[] cellCorners) {
        return cellCorners[0].getLatitude();
    }

    private double eastEdge(GeoPoint[] cellCorners) {
        return cellCorners[1].getLongitude();
    }

    private double westEdge(GeoPoint[] cellCorners) {
        return cellCorners[0].getLongitude();
    }

    /**
     * Passes the range in km together with 6371.0, the mean Earth radius in km; the edge helpers
     * read the first two entries of the returned array.
     */
    private GeoPoint[] nearbyCells(double distanceKm, double latitude, double longitude) {
        GeoPoint searchPoint = GeoPoint.fromLatLng(latitude, longitude);
        return searchPoint.cellsWithin(distanceKm, 6371.0);
    }

    /**
     * There is no bounds check: a point outside this node's region still descends by the center
     * comparisons into an edge quadrant. A point exactly on a center line goes to the higher side
     * (index 1, 2 or 3), matching child bounds that start at the center.
     */
    private void insertPoint(double longitude, double latitude, TrailPoint point) {
        if (getChildren() != null) {
            if (latitude < getBounds().getCenterLat()) {
                if (longitude < getBounds().getCenterLng()) {
                    getChildren().get(0).insertPoint(longitude, latitude, point);
                } else {
                    getChildren().get(1).insertPoint(longitude, latitude, point);
                }
            } else {
                if (longitude < getBounds().getCenterLng()) {
                    getChildren().get(2).insertPoint(longitude, latitude, point);
                } else {
                    getChildren().get(3).insertPoint(longitude, latitude, point);
                }
            }
        } else {
            if (getPoints() == null) {
                setPoints(new RealmList<>());
            }

            getPoints().add(point);

            // Checked after adding, so split sees MAX_POINTS + 1 points.
            if ((getPoints().size() > MAX_POINTS) && (getDepth() < MAX_DEPTH)) {
                split();
            }
        }
    }

    /**
     * Returns false if the point is not in the leaf it maps to, also when that leaf never had
     * points.
     */
    private boolean removePoint(double longitude, double latitude, TrailPoint point) {
        // Uses the same center comparisons as insertPoint, so a point reaches the leaf it was
        // inserted into as long as its coordinates have not changed since; leaves emptied this way
        // are not merged back.
        if (getChildren() != null) {
            if (latitude < getBounds().getCenterLat()) {
                if (longitude < getBounds().getCenterLng()) {
                    return getChildren().get(0).removePoint(longitude, latitude, point);
                } else {
                    return getChildren().get(1).removePoint(longitude, latitude, point);
                }
            } else {
                if (longitude < getBounds().getCenterLng()) {
                    return getChildren().get(2).removePoint(longitude, latitude, point);
                } else {
                    return getChildren().get(3).removePoint(longitude, latitude, point);
                }
            }
        } else {
            // Uses the list's remove, so the match depends on TrailPoint equality and only the
            // first occurrence is removed.
            return getPoints() != null && getPoints().remove(point);
        }
    }

    /**
     * Dropping children discards the whole subtree. A split node already has null points, so it
     * becomes an empty leaf, and insertPoint recreates the list on the next insert.
     */
    public void clear() {
        setChildren(null);
        if (getPoints() != null) {
            getPoints().clear();
        }
    }

    public RealmList<SpatialTreeNode> getChildNodes() {
        return getChildren();
    }

    public GeoBounds readTightBounds() {
        return getTightBounds();
    }

    public String getName() {
        return getRouteName();
    }

    public String getLabel() {
        return getRouteName();
    }

    public String getSelectionKey() {
        return getSelectionId();
    }

    /**
     * Only usable after a split: on a leaf getChildren() is null.
     */
    public int getChildCount() {
        return getChildren().size();
    }

    public void applyRouteName(String n) {
        setRouteName(n);
    }

    /**
     * Searches with this node's own bounds, so every leaf in the subtree is visited, and points
     * whose trail name equals oldName get both trail id and name set to newName.
     * findNearestPointByKeys matches keys against trail id, so afterwards these points are found
     * by newName only.
     */
    public void rename(String oldName, String newName) {
        setRouteName(newName);
        renameRouteIn(getBounds(), oldName, newName);
    }

    public void applySelectionId(String s) {
        setSelectionId(s);
    }

    /**
     * Checks the root region first because removePoint alone would route an outside point into an
     * edge leaf; returns false for points outside bounds or not found.
     */
    public boolean tryRemove(TrailPoint waypoint) {
        if (getBounds().containsPoint(waypoint.getLongitude(), waypoint.getLatitude())) {
            return removePoint(waypoint.getLongitude(), waypoint.getLatitude(), waypoint);
        } else {
            return false;
        }
    }

    /**
     * Works like findNearestWithinRange but only among points whose trail id is one of keys.
     */
    public TrailPoint findNearestWithinRangeByKeys(String[] keys, double latitude, double longitude) {
        TrailPoint result = findNearestPointByKeys(keys, latitude, longitude);

        if (result == null) {
            return null;
        }

        GeoHelper geoHelper = new GeoHelper();
        // Argument order is latitude, candidate latitude, longitude, candidate longitude, as in
        // every haversine call here.
        double distance = geoHelper.haversineDistance(latitude, result.getLatitude(), longitude,
                result.getLongitude());

        // 3 * 1000 is 3000 in the units haversineDistance returns; a result exactly 3000 away is
        // still returned.
        if (distance <= 3 * 1000) {
            return result;
        } else {
            return null;
        }
    }

    public TrailPoint findNearestWithinRange(double latitude, double longitude) {
        TrailPoint result = findNearestPoint(latitude, longitude);

        if (result == null) {
            return null;
        }

        GeoHelper geoHelper = new GeoHelper();
        double distance = geoHelper.haversineDistance(latitude, result.getLatitude(), longitude,
                result.getLongitude());

        if (distance <= 3 * 1000) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * The box is widened only while it holds no points at all; the first non-empty box fixes the
     * candidate set.
     */
    public TrailPoint findNearestPoint(double latitude, double longitude) {
        double searchRangeKm = 0.1;

        List<TrailPoint> nearbyPoints;

        while (true) {
            GeoPoint[] nearbyCells = nearbyCells(searchRangeKm, latitude, longitude);
            GeoBounds searchBoundaries = new GeoBounds(westEdge(nearbyCells),
                    eastEdge(nearbyCells),
                    southEdge(nearbyCells),
                    northEdge(nearbyCells));

            nearbyPoints = queryPointsIn(searchBoundaries);

            if (nearbyPoints.size() > 0) {
                break;
            }

            // Try again with double the search distance
            searchRangeKm = searchRangeKm * 2;

            // The range runs 0.1, 0.2, 0.4 and so on, and first reaches the bound after 29
            // doublings (0.1 × 2^29 ≈ 53.7 million), so at most 29 queries run before null is
            // returned.
            if (searchRangeKm >= MAX_SEARCH_DISTANCE) {
                return null;
            }
        }

        GeoHelper geoHelper = new GeoHelper();
        TrailPoint nearest = null;
        // A candidate must be strictly nearer than 6371000 to be picked, and among equal distances
        // the first in query order wins.
        double minimumDistance = 6371000;

        if (nearbyPoints.size() > 0) {
            for (int i = 0; i < nearbyPoints.size(); i++) {
                double distance;
                TrailPoint candidate = nearbyPoints.get(i);

                distance = geoHelper.haversineDistance(latitude, candidate.getLatitude(), longitude,
                        candidate.getLongitude());

                if (distance < minimumDistance) {
                    nearest = candidate;
                    minimumDistance = distance;
                }
            }
        }
        return nearest;
    }

    /**
     * Keys go into a HashMap used as a set, so duplicates collapse. Unlike findNearestPoint, a box
     * with points but none whose trail id is a key does not end the search. It keeps doubling
     * until a matching point appears or the same range limit returns null.
     */
    public TrailPoint findNearestPointByKeys(String[] keys, double latitude, double longitude) {
        System.currentTimeMillis();
        HashMap<String, Boolean> lookup = new HashMap<>();

        // With an empty keys array no point can match, so the loop runs to the range limit and
        // returns null.
        for (int i = 0; i < keys.length; i++) {
            lookup.put(keys[i], true);
        }

        List<TrailPoint> nearbyPoints;
        double searchRangeKm = 0.1;

        while (true) {
            GeoPoint[] nearbyCells = nearbyCells(searchRangeKm, latitude, longitude);
            GeoBounds searchBoundaries = new GeoBounds(
                    westEdge(nearbyCells),
                    eastEdge(nearbyCells),
                    southEdge(nearbyCells),
                    northEdge(nearbyCells));

            nearbyPoints = queryPointsIn(searchBoundaries);
            GeoHelper geoHelper = new GeoHelper();
            boolean foundMatch = false;
            TrailPoint nearest = null;
            double minimumDistance = 6371000;

            if (nearbyPoints.size() > 0) {
                for (int i = 0; i < nearbyPoints.size(); i++) {
                    double distance;
                    TrailPoint candidate = nearbyPoints.get(i);

                    // A trail id absent from the map gives null from get, so only listed ids
                    // count.
                    if (lookup.get(candidate.getTrailId()) != null) {
                        foundMatch = true;
                        distance = geoHelper.haversineDistance(latitude, candidate.getLatitude(), longitude,
                                candidate.getLongitude());

                        if (distance < minimumDistance) {
                            nearest = candidate;
                            minimumDistance = distance;
                        }
                    }
                }
                if (foundMatch) {
                    return nearest;
                }
            }
            // Try again with double the search distance
            searchRangeKm = searchRangeKm * 2;

            if (searchRangeKm >= MAX_SEARCH_DISTANCE) {
                return null;
            }
        }
    }

    /**
     * Subtrees whose bounds do not overlap the search box are skipped entirely. A leaf lying fully
     * inside the box adds all its points without per-point tests. A partly covered leaf tests each
     * point.
     */
    private void collectPointsIn(GeoBounds searchBoundaries, Collection<TrailPoint> collection) {
        if (!getBounds().overlaps(searchBoundaries)) {
            return;
        } else {
            if ((getChildren() != null) && (getChildren().size() > 0)) {
                for (SpatialTreeNode node : getChildren()) {
                    node.collectPointsIn(searchBoundaries, collection);
                }
            } else {
                if (getPoints() != null) { //Points would be null if the tree had just been created
                    if (searchBoundaries.contains(getBounds())) {
                        collection.addAll(getPoints());
                    } else {
                        for (TrailPoint point : getPoints()) {
                            if (searchBoundaries.containsLocation(point)) {
                                collection.add(point);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the tree like collectPointsIn but renames matching points in place instead of
     * collecting them.
     */
    private void renameRouteIn(GeoBounds searchBoundaries, String oldName, String newName) {
        if (!getBounds().overlaps(searchBoundaries)) {
            return;
        } else {
            if ((getChildren() != null) && (getChildren().size() > 0)) {
                for (SpatialTreeNode node : getChildren()) {
                    node.renameRouteIn(searchBoundaries, oldName, newName);
                }
            } else {
                if (getPoints() != null) { //Points would be null if the tree had just been created
                    if (searchBoundaries.contains(getBounds())) {
                        for (TrailPoint point : getPoints()) {
                            if (point.getTrailName().equals(oldName)) {
                                point.setTrailId(newName);
                                point.setTrailName(newName);
                            }
                        }
                    } else {
                        for (TrailPoint point : getPoints()) {
                            if (searchBoundaries.containsLocation(point)) {
                                if (point.getTrailName().equals(oldName)) {
                                    point.setTrailId(newName);
                                    point.setTrailName(newName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a fresh list filled by collectPointsIn, with points in depth-first child order,
     * south-west first.
     */
    public RealmList<TrailPoint> queryPointsIn(GeoBounds searchBoundaries) {
        RealmList<TrailPoint> result = new RealmList<>();

        collectPointsIn(searchBoundaries, result);

        return result;
    }

    /**
     * Inserts in list order; each point may split the leaf it lands in.
     */
    public void insertAll(RealmList<TrailPoint> points) {
        for (int i = 0; i < points.size(); i++) {
            TrailPoint currentPoint = points.get(i);
            insertPoint(currentPoint.getLongitude(), currentPoint.getLatitude(), currentPoint);
        }
    }

    /**
     * Root constructor at depth 0. bounds and tightBounds are two separate GeoBounds built from
     * the same four values, in GeoBounds order: min longitude, max longitude, min latitude, max
     * latitude.
     */
    public SpatialTreeNode(String selectionId, String routeName, double minLongitude, double maxLongitude, double minLatitude, double maxLatitude) {
        this(new GeoBounds(minLongitude, maxLongitude, minLatitude, maxLatitude));
        setTightBounds(new GeoBounds(minLongitude, maxLongitude, minLatitude, maxLatitude));
        setRouteName(routeName);
        setSelectionId(selectionId);
    }

    public SpatialTreeNode(GeoBounds bounds) {
        this(bounds, 0);
    }

    /**
     * Shared by every constructor except the no-argument one; children start null, so the node
     * begins as a leaf.
     */
    private SpatialTreeNode(GeoBounds bounds, int depth) {
        setChildren(null);
        setBounds(bounds);
        setDepth(depth);
    }

    /**
     * Used by split to build each quadrant child.
     */
    private SpatialTreeNode(double minLongitude, double maxLongitude, double minLatitude, double maxLatitude, int depth) {
        this(new GeoBounds(minLongitude, maxLongitude, minLatitude, maxLatitude), depth);
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public RealmList<SpatialTreeNode> getChildren() {
        return children;
    }

    public void setChildren(RealmList<SpatialTreeNode> children) {
        this.children = children;
    }

    public GeoBounds getBounds() {
        return bounds;
    }

    public void setBounds(GeoBounds bounds) {
        this.bounds = bounds;
    }

    public RealmList<TrailPoint> getPoints() {
        return points;
    }

    public void setPoints(RealmList<TrailPoint> points) {
        this.points = points;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public GeoBounds getTightBounds() {
        return tightBounds;
    }

    public void setTightBounds(GeoBounds tightBounds) {
        this.tightBounds = tightBounds;
    }
}
