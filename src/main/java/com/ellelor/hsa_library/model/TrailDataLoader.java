/*
 * Loads a route's trail tracks and waypoints into Realm and finds routes along the loaded trails.
 * load reads tracks.ghon locally or through Parse and builds TrailLine and TrailPoint objects with
 * their junctions. It hands them to Realm with a FilterSelection, sets a SpatialTreeNode of every
 * point as the primary route in Globals, then calls loadWaypoints, which reads or downloads
 * waypoints.json and passes the parsed entries to saveWaypoints. findClosestPoints needs that
 * primary route: it snaps locations to trail points and joins the shortest junction paths between
 * consecutive pairs. The constructor sets static state that all instances share, so one instance
 * must exist before loading.
 */
package com.ellelor.hsa_library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.GeoHelper;
import com.ellelor.hsa_library.Globals;
import com.ellelor.hsa_library.library.NativeLibraryJniInterfaces;
import com.ellelor.hsa_library.utils.Callback;
import com.ellelor.hsa_library.utils.FileStorage;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TrailDataLoader {

    //keys used in the tracks.ghon file
    public static final String KEY_PRIMARY_TRAIL = "primary_trail";
    public static final String KEY_TRAIL_LENGTH = "trail_length";
    public static final String KEY_SECONDARY_DIRECTION = "secondary_direction";
    public static final String KEY_NOTES = "notes";
    public static final String KEY_PRIMARY_DIRECTION = "primary_direction";
    public static final String KEY_TRAIL_OBJECTS = "trail_objects";
    public static final String KEY_LINE_WIDTH = "line_width";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME= "name";
    public static final String KEY_COORDINATES = "coordinates";
    public static final String KEY_COLOR = "color";
    public static final String KEY_JUNCTIONS = "junctions";
    public static final String KEY_TRAIL_ID = "trailID";
    public static final String KEY_THAT_TRAIL_INDEX = "thatTrailIndex";
    public static final String KEY_THIS_TRAIL_INDEX = "thisTrailIndex";
    /**
     * The start and end junction ids are exactly these prefixes; findClosestPoints finds them
     * again with startsWith, which the numeric ids given to all other junctions never match.
     */
    private static final String START_PREFIX = "start_";
    private static final String END_PREFIX = "end_";

    private static GeoHelper geometryHelper = new GeoHelper();
    /**
     * One FileStorage serves every readJsonFile call, while the files that load and loadWaypoints
     * download are saved through a fresh FileStorage each time.
     */
    private static FileStorage fileCache = new FileStorage();
    /**
     * syncHelper and appContext are static but assigned in the constructor, so each new
     * TrailDataLoader replaces them for every instance; the realm helpers, parseTrailCoordinates
     * and every isOnline check read them, so an instance must be constructed before any of these
     * run.
     */
    private static TrailPurchaseHelper syncHelper;
    private static Context appContext;
    private Callback listener;

    /**
     * parseTrailCoordinates reads its preferences through this stored context, not through the
     * context later passed to load.
     */
    public TrailDataLoader(Context context) {
        appContext = context;
        syncHelper = new TrailPurchaseHelper(appContext);
    }

    /**
     * Builds a new RealmInstances on each call and returns its waypoint realm; loadWaypoints,
     * which calls it, closes that realm on each of its return paths.
     */
    private static Realm openWaypointRealm(){
        RealmInstances instances = new RealmInstances();
        Realm realm = instances.getWaypointRealm(appContext);
        return realm;
    }

    public void setListener(Callback listener){
        this.listener = listener;
    }

    private static Realm openDefaultRealm(){
        RealmInstances instances = new RealmInstances();
        Realm realm = instances.getDefaultRealm(appContext);
        return realm;
    }

    /* Finds the nearest trail point to the given coordinates
    @pre -- A primary route must be saved in a SpatialTreeNode indexed and accessible
    at Globals.getInstance().getPrimaryRoute()
     */
    private TrailPoint findTrailPoint(LatLng coords){
        // The primary route is the SpatialTreeNode that load builds on its parsing path; while
        // none is set this returns null, and findClosestPoints then returns null for the whole
        // route.
        SpatialTreeNode root = Globals.getInstance().getPrimaryRoute();
        if (root != null){
            TrailPoint p = root.findNearestPoint(coords.latitude, coords.longitude);
            return p;
        }
        else return null;
    }

    /* Builds the route along the trails between consecutive locations
    by shortest path search over the trail junctions
     */
    public LinkedList<TrailPoint> findClosestPoints(Realm realm, List<LatLng> locations){
        // Paths for all segments are appended in order, so for locations A, B and C the list holds
        // the A-to-B path followed by the B-to-C path. With fewer than two locations the loop
        // never runs and this empty list is returned.
        LinkedList<TrailPoint> extractedPoints = new LinkedList<TrailPoint>();
        RealmResults<FilterSelection> selectionResults = realm.f(FilterSelection.class).d("selection_id", AppDefaults.Constants.mapKey).g();
        FilterSelection overlays = null;
        if (selectionResults.size() > 0){
            overlays = selectionResults.get(0);
        }
        // Without a FilterSelection result there are no trail ids to build a graph from, so the
        // route is abandoned with null.
        if (overlays == null) return null;
        // Each id in polylineIDs names one trail; the inner loop looks up its TrailLine and
        // compares the id with the trails of the snapped start and end points.
        String[] polylineIDs = realm.b(overlays).getSelectionArray();
        //Construct the graph from the realm dataset with start and end points as defined by location set
        for (int l = 0; l < locations.size()-1; l++){

            // The graph is rebuilt from scratch for each consecutive pair of locations because the
            // start and end junctions differ per segment, so n locations give n-1 graphs and n-1
            // shortest-path searches.
            List<TrailJunction> junctions = new ArrayList<TrailJunction>(); //junction points on all trails
            List<Edge> jEdges = new ArrayList<Edge>(); //edges between them. Note, multiple edges between the same 2 points when that point is an intersection between two trails
            // Both locations are snapped to their nearest point on the primary route; each snapped
            // point carries the trail id that decides which trail receives the start or end
            // junction.
            TrailPoint startPoint = findTrailPoint(locations.get(l));
            TrailPoint endPoint = findTrailPoint(locations.get(l+1));
            if (startPoint != null && endPoint != null){
                String startingTrail = startPoint.getTrailId();
                String endingTrail = endPoint.getTrailId();

                // for each Trail in the selection
                for (int i = 0; i < polylineIDs.length; i++){
                    String trailName = polylineIDs[i];
                    RealmResults<TrailLine> trailResults = realm.f(TrailLine.class).d("selectionId", AppDefaults.Constants.mapKey).d("trailId", trailName).g();
                    TrailLine polyLine = null;
                    if (trailResults.size() > 0){
                        polyLine = trailResults.get(0);
                    }
                    RealmList<TrailIntersection> intersections = polyLine.getIntersections();
                    //get the TPs "on the trail"
                    List<TrailJunction> tps = new ArrayList<TrailJunction>();
                    // A snapped point becomes a junction only on the trail it lies on, so it gets
                    // along-trail edges to that trail's junctions and reaches other trails only
                    // through them.
                    if (startingTrail.equals(trailName)){
                        tps.add(new TrailJunction(START_PREFIX, startPoint, null)); //add the starting point if it's on this polyline name
                    }
                    if (endingTrail.equals(trailName)){
                        tps.add(new TrailJunction(END_PREFIX, endPoint, null)); //add the ending point if it's on this polyline name
                    }
                    List<Integer> visited = new ArrayList<Integer>(); //Track intersections added so we don't do work/add extra edges for multiple trails that intersect with each other at one point
                    for(int t = 0; intersections != null && t < intersections.size(); t++){
                        boolean iVisited = false;
                        List<TrailIntersection> iTracked = new ArrayList<TrailIntersection>();
                        TrailIntersection intersection = intersections.get(t);
                        // Intersections of this trail that share thisIndex describe several trails
                        // crossing at one point. The first one met becomes a single junction
                        // holding all of them: for thisIndex values 12, 30, 12 the loop makes one
                        // junction for 12 with two intersections, one for 30, and skips the third
                        // entry because 12 is then in visited.
                        int thisInt = intersection.getThisIndex(); //get the index on the current trail
                        if (visited.size() > 0){
                            for (int n = 0; n < visited.size(); n++){
                                if (thisInt == visited.get(n)){
                                    //already gotten to it
                                    iVisited = true;
                                    break;
                                }
                            }
                        }
                        if (!iVisited){
                            // Ids count up from the junctions already made on earlier trails plus
                            // those pending for this trail, so they are numeric strings; with 5
                            // earlier junctions and 2 pending, the new id is 8.
                            String id =  "" + (junctions.size() + tps.size() + 1);
                            TrailPoint intP = polyLine.getPointAt(intersection.getThisIndex()); //lookup up the point in the current trail by index
                            iTracked.add(intersection);
                            for (int p = 0; p < intersections.size(); p++){
                                if (p != t){
                                    TrailIntersection peer = intersections.get(p);
                                    int peerJunctionIndex = peer.getThisIndex();
                                    if (thisInt == peerJunctionIndex){ //match another trail
                                        // visited only receives an index when a peer shares it; a
                                        // lone index needs no entry because no later t can carry
                                        // the same value.
                                        visited.add(thisInt); //mark that it's been added
                                        iTracked.add(peer);
                                    }
                                }
                            }
                            TrailJunction newTP = new TrailJunction(id, intP, iTracked);
                            tps.add(newTP);
                        }
                    }
                    // junctions receives the same TrailJunction objects as tps, so sorting tps
                    // next changes only the order used for building edges, not the order of
                    // junctions.
                    junctions.addAll(tps);
                    //sort list by trail index when done
                    Collections.sort(tps);
                    //connect neighbouring points with edges weighted by their index difference
                    for(int e = 0 ; e < tps.size(); e++){
                        // Edges join only neighbouring entries of the sorted tps, in both
                        // directions, weighted by the gap in point index. For indices 0, 40 and 95
                        // this adds 0 to 40 and 40 to 0 with weight 40, and 40 to 95 and 95 to 40
                        // with weight 55; the first and last entries add one edge each, middle
                        // entries add two.
                        if (e == 0){
                            // The weight counts index steps between the two points rather than
                            // ground distance, so the same stretch costs more on a trail with
                            // denser points.
                            double dist1 = (int) Math.abs(tps.get(e).getPoint().getPointIndex() - tps.get(e+1).getPoint().getPointIndex());
                            jEdges.add(new Edge("along_trail", tps.get(e), tps.get(e+1), dist1));
                        }
                        else if (e == tps.size()-1){
                            double dist1 = (int) Math.abs(tps.get(e).getPoint().getPointIndex() - tps.get(e-1).getPoint().getPointIndex());
                            jEdges.add(new Edge("along_trail", tps.get(e), tps.get(e-1), dist1));
                        }
                        else{
                            double dist1 = (int) Math.abs(tps.get(e).getPoint().getPointIndex() - tps.get(e+1).getPoint().getPointIndex());
                            double dist3 = (int) Math.abs(tps.get(e).getPoint().getPointIndex() - tps.get(e-1).getPoint().getPointIndex());
                            jEdges.add(new Edge("along_trail", tps.get(e), tps.get(e+1), dist1));
                            jEdges.add(new Edge("along_trail", tps.get(e), tps.get(e-1), dist3));
                        }
                    }
                }

                //add intersections edges - weight along these paths is 1
                for (int i = 0; i < junctions.size(); i ++){
                    // Junctions on different trails are joined where one's intersection names the
                    // other trail and index: an entry with thatName B and thatIndex 70 links to
                    // the junction on trail B whose intersection has thisIndex 70. These crossing
                    // edges weigh 1, so changing trails costs about as much as one index step
                    // along a trail.
                    TrailJunction p = junctions.get(i);
                    List<TrailIntersection> tIntersections = p.getIntersections();
                    if (tIntersections != null){
                        for (int t = 0; t < tIntersections.size(); t++){
                            TrailIntersection trailIntersection = tIntersections.get(t); //trailIntersection name serves to key to the other path
                            // thatIndex -1 marks the trail-end entries that load adds without a
                            // crossing trail; they have no partner junction to look for.
                            if (trailIntersection.getThatIndex() != -1){
                                for (int c = 0; c < junctions.size(); c++){
                                    if(c != i){ //don't compare a junction with itself
                                        TrailJunction peer = junctions.get(c);
                                        List<TrailIntersection> peerTrailIntersections = peer.getIntersections();
                                        if (peerTrailIntersections != null){
                                            for (int q = 0; q < peerTrailIntersections.size(); q++){
                                                TrailIntersection junction = peerTrailIntersections.get(q);
                                                if (trailIntersection.getThatName().equals(junction.getThisName())){ //match trail name
                                                    if (trailIntersection.getThatIndex() == junction.getThisIndex()){ //match index on crossing trail
                                                        String e1Id = trailIntersection.getThisName() + " point " + trailIntersection.getThisIndex() + " connects " + junction.getThisName() + " point  " + junction.getThisIndex();
                                                        // Both directions are added here, and the same pair
                                                        // is met again when the outer loop reaches peer, so
                                                        // each crossing contributes edges from both passes.
                                                        Edge between = new Edge(e1Id, p, peer, 1.0);
                                                        String e2Id = junction.getThisName() + " point " + junction.getThisIndex() + " connects " + trailIntersection.getThisName() + " point  " + trailIntersection.getThisIndex();
                                                        Edge between2 = new Edge(e2Id, peer, p, 1.0);
                                                        jEdges.add(between);
                                                        jEdges.add(between2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //build the graph to make the call
                TrailGraph graph = new TrailGraph(junctions, jEdges); //Setup the final graph for this segment
                // The finder works on a graph of this segment only, built over every trail in the
                // selection even when start and end lie on the same trail.
                ShortestPathFinder pathFinder = new ShortestPathFinder(graph); //instantiate the path finder class
                int start_index = 0;
                int end_index = 0;
                // The loop keeps the last junction whose id carries each prefix; if none matches,
                // the index stays 0 and the search uses the first junction in the list.
                for (int i = 0; i < junctions.size(); i++){
                    if (junctions.get(i).getId().startsWith(START_PREFIX)){
                        start_index = i;
                    }
                    if (junctions.get(i).getId().startsWith(END_PREFIX)){
                        end_index = i;
                    }
                }
                // The search runs once from the start junction, and pathTo then reads the path to
                // the end junction from that result.
                pathFinder.findShortestPaths(junctions.get(start_index)); //compute paths from the start point
                LinkedList<TrailJunction> shortestPath = pathFinder.pathTo(junctions.get(end_index)); //extract shortest path
                //Now merge this pathset with the total segment list of route
                if (shortestPath == null) {
                    // One unreachable segment discards the whole route: null is returned instead
                    // of the segments already collected.
                    return null;
                } else {  //Process this result and add to aggregate
                    for (int s = 0; s < shortestPath.size(); s++){
                        // Only each junction's TrailPoint is kept, so the result lists junctions
                        // and the snapped ends, not every trail point lying between them.
                        extractedPoints.add(shortestPath.get(s).getPoint());
                    }
                }
            } else {
                // If either location of this segment could not be snapped, the whole route is
                // abandoned.
                return null;
            }
        }
        return extractedPoints;
    }

    /* Loads the tracks of the given trail into Realm when needed, then loads its waypoints */
    public Integer load(Context context , String trailID){
        // isLoaded stays 0 for every early exit before waypoints are handled; otherwise the result
        // is whatever loadWaypoints returns, 1 or -1.
        Integer isLoaded = 0;
        // Collects the points of every trail object in the file; after parsing they fill the
        // spatial index that becomes the primary route.
        RealmList<TrailPoint> trailPoints = new RealmList<TrailPoint>();
        String preferencesTag = context.getString(AppResources.StringRes.prefs);
        SharedPreferences preferences = context.getSharedPreferences(preferencesTag, context.MODE_PRIVATE); //Get global prefs
        // A true tracks_new_ flag for this id selects the per-trail realm for the query and for
        // storing parsed trails; otherwise the default realm is used.
        boolean updateTrails = preferences.getBoolean("tracks_new_" + trailID, false);

        RealmInstances instances = new RealmInstances();
        Realm trailRealm = updateTrails ? instances.getTrailRealm(context, trailID) : instances.getDefaultRealm(context);

        RealmResults<TrailLine> trailQuery = trailRealm.f(TrailLine.class).d("selectionId", trailID).g();
        int size = trailQuery.size();

        // Tracks are reparsed when flagged as new or when this realm holds no trails for the id.
        // Otherwise only the waypoints are refreshed, with forceReload false.
        if (updateTrails || size == 0){
            // The old routes are cleared before parsing, so after any early return below Globals
            // holds neither a primary nor a secondary route.
            Globals globals = Globals.getInstance();
            globals.setPrimaryRoute((SpatialTreeNode)null);
            globals.setSecondaryRoute(null);
            //Get the tracks from the local file
            HashMap<String, Object> trails = fileCache.readJsonFile(context, trailID, "tracks.ghon");
            if (trails == null) {
                //Download the tracks file when it is missing locally
                if (!syncHelper.isOnline()) {
                    trailRealm.close();
                    return isLoaded;
                }
                // The first TrailObject whose androidTrailId equals this id supplies the
                // tracksGHON file and its tracksUpdate time, which FileStorage saves before the
                // file is read again; no result, an unreadable file or a ParseException returns 0
                // after closing the realm.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("TrailObject");
                query.whereEqualTo("androidTrailId", trailID);
                try {
                    // query.find and getData are blocking Parse calls, so load waits on the
                    // network at this point.
                    List<ParseObject> queriedTrackResults = query.find();
                    if (queriedTrackResults.size() <= 0) {
                        trailRealm.close();
                        return isLoaded;
                    }
                    ParseObject trackObj = queriedTrackResults.get(0);
                    long tracksUpdate = trackObj.getDate("tracksUpdate").getTime();
                    byte[] trackBytes = ((ParseFile) trackObj.get("tracksGHON")).getData();
                    new FileStorage().saveTracks(context, trackBytes, tracksUpdate, trailID);
                    trails = fileCache.readJsonFile(context, trailID, "tracks.ghon");
                    if (trails == null) {
                        trailRealm.close();
                        return isLoaded;
                    }
                } catch (ParseException e) {
                    trailRealm.close();
                    return isLoaded;
                }
            }
            if (trails != null) {
                //process the initial trail file
                SharedPreferences.Editor prefedit = preferences.edit();
                String primaryStr = null;
                // The primary trail ids are joined with commas, so ids A, B and C give A,B,C.
                // primary_exists_ is written as 1 for a non-empty list and -1 for an empty one;
                // when the key is missing nothing is written and primaryStr stays null.
                if (trails.containsKey(KEY_PRIMARY_TRAIL)) {
                    ArrayList<String> primaryTrail = (JSONArray) trails.get(KEY_PRIMARY_TRAIL);
                    if (primaryTrail.size() > 0) {
                        prefedit.putInt("primary_exists_" + trailID, 1);
                        // commit writes the preference synchronously, unlike the apply calls used
                        // for trail colours below.
                        prefedit.commit();
                        primaryStr = primaryTrail.get(0).toString();
                        for (int t = 0; t < primaryTrail.size(); t++) {
                            String trail = primaryTrail.get(t).toString();
                            if (t > 0){
                                primaryStr += "," + trail;
                            }
                        }
                    } else {
                        prefedit.putInt("primary_exists_" + trailID, -1);
                        prefedit.commit();
                    }
                }
                //extract the remaining summary structure values
                double length = trails.containsKey(KEY_TRAIL_LENGTH) ? Double.parseDouble(trails.get(KEY_TRAIL_LENGTH).toString()) : 0;
                String notes = trails.containsKey(KEY_NOTES) ? trails.get(KEY_NOTES).toString() : null;
                //Extract the trail composition
                if (trails.containsKey(KEY_TRAIL_OBJECTS)) {
                    // Without trail_objects nothing is parsed or stored and no spatial index is
                    // built, yet loadWaypoints still runs below with forceReload true.
                    String primarydirection = null;
                    String secondarydirection = null;
                    if (trails.containsKey(KEY_PRIMARY_DIRECTION)){
                        primarydirection = (String)trails.get(KEY_PRIMARY_DIRECTION);
                    }
                    if (trails.containsKey(KEY_SECONDARY_DIRECTION)){
                        secondarydirection = (String)trails.get(KEY_SECONDARY_DIRECTION);
                    }
                    //Save and persist the trail data collection object
                    ArrayList<HashMap<String, Object>> trailComposition = (JSONArray) trails.get(KEY_TRAIL_OBJECTS);
                    List<TrailLine> trailobjs = new ArrayList<TrailLine>();
                    String trailN = null;
                    long currentTime = System.currentTimeMillis();

                    //for each trail extracted, add as separate trail entry
                    for (int t = 0; t < trailComposition.size(); t++) {
                        HashMap<String, Object> trail = (JSONObject) trailComposition.get(t);
                        TrailIntersection[] tcps = null;
                        // trailN joins the ids of all trail objects in file order, for example
                        // t1,t2,t3, and is passed to the FilterSelection along with primaryStr.
                        if (t == 0){
                            trailN = (String) trail.get(KEY_ID);
                        } else{
                            trailN = trailN +"," + (String) trail.get(KEY_ID);
                        }
                        //get the id, name, color and coordinates for each trail object
                        String id = trail.containsKey(KEY_ID) ? (String) trail.get(KEY_ID) : null;
                        String name = trail.containsKey(KEY_NAME) ? trail.get(KEY_NAME).toString() : null;
                        // A missing color key and a color key holding JSON null both end up with
                        // the same default string.
                        String color = trail.containsKey(KEY_COLOR) ? (String) trail.get(KEY_COLOR) : "FFFF0000";
                        if (color == null) {
                            //default to red
                            color = "FFFF0000";
                        }
                        // The parsed colour is stored per route id and trail id under
                        // encoded_polyline_color_, next to the encoded polyline that
                        // parseTrailCoordinates stores for the same trail.
                        int trailColor = TrailLine.parseHexColor(color);
                        //store the trail color in prefs
                        prefedit.putInt("encoded_polyline_color_" + trailID + "_" + id, trailColor);
                        prefedit.apply();
                        String coordinatesStr = trail.containsKey(KEY_COORDINATES) ? (String) trail.get(KEY_COORDINATES) : null;
                        long startTime = System.currentTimeMillis();

                        //construct the trail points from the coordinates
                        RealmList<TrailPoint> trailTracks = parseTrailCoordinates(coordinatesStr, name, id);
                        // parseTrailCoordinates also widens the global bounds that the
                        // SpatialTreeNode below is built with, so every trail passes through it
                        // before that node is created.
                        if(trailTracks != null){
                            trailPoints.addAll(trailTracks);
                        } else{
                            trailRealm.close();
                            return 0;
                        }
                        //if the line width exists as a key, extract it
                        float lineWidth = trail.containsKey(KEY_LINE_WIDTH) ? Float.parseFloat(trail.get(KEY_LINE_WIDTH).toString()) : AppDefaults.Constants.defaultLineWidth;
                        //Add any missing trail intersections
                        if (trail.containsKey(KEY_JUNCTIONS)) {
                            // Each junction entry becomes a TrailIntersection from an index on
                            // this trail to an index on the trail named by trailID; the array
                            // keeps the file's order.
                            ArrayList<HashMap<String, String>> junctions = (JSONArray) trail.get(KEY_JUNCTIONS);
                            if (junctions != null && junctions.size() >= 1) { //is a basic connection
                                tcps = new TrailIntersection[junctions.size()];
                                for (int i = 0; i < junctions.size(); i++) {
                                    //get the trail id
                                    HashMap<String, Object> coincident = (JSONObject) junctions.get(i);
                                    String trailFPID = coincident.get(KEY_TRAIL_ID).toString();
                                    //get the trail path element identifiers
                                    int that = Integer.parseInt(coincident.get(KEY_THAT_TRAIL_INDEX).toString());
                                    int self = Integer.parseInt(coincident.get(KEY_THIS_TRAIL_INDEX).toString());
                                    TrailIntersection trailContact = new TrailIntersection(self, that, id, trailFPID);
                                    //add it to the list
                                    tcps[i] = trailContact;
                                }
                                //Check if both start and end of trail were intersection points
                                boolean isStart = false;
                                boolean isEnd = false;
                                // lastIndex is the index of the final point; on a one-point trail
                                // it is 0, so a single junction at 0 counts as both start and end.
                                int lastIndex = trailTracks.size() - 1;
                                int tcpsAugmentedLength = tcps.length;
                                // Every trail with a junction list also needs intersections at its
                                // first and last points so its ends become graph junctions.
                                // Missing ends are added with thatIndex -1 and a null other trail,
                                // the start first and the end last: for a 200-point trail with
                                // junctions at 50 and 199, only the start is missing and the array
                                // becomes 0, 50, 199.
                                for (int g = 0; g < tcps.length; g++) {
                                    if (tcps[g].getThisIndex() == 0) {
                                        isStart = true;
                                    }
                                    if (tcps[g].getThisIndex() == lastIndex) {
                                        isEnd = true;
                                    }
                                }
                                if (!isStart) {
                                    tcpsAugmentedLength++;
                                }
                                if (!isEnd) {
                                    tcpsAugmentedLength++;
                                }
                                // tcpsAugmentedLength exceeds tcps.length by the number of missing
                                // ends, 0, 1 or 2, and only when it differs is the array rebuilt.
                                if (tcpsAugmentedLength != tcps.length) {
                                    TrailIntersection startPoint = (isStart) ? null : new TrailIntersection(0, -1, id, null);
                                    TrailIntersection endPoint = (isEnd) ? null : new TrailIntersection(lastIndex, -1, id, null);
                                    if (!isStart && !isEnd) {
                                        //augment array by 2
                                        TrailIntersection[] tempCpsA = new TrailIntersection[tcps.length + 2];
                                        tempCpsA[0] = startPoint;
                                        for (int i = 0; i < tcps.length; i++) {
                                            tempCpsA[i + 1] = tcps[i];
                                        }
                                        tempCpsA[tempCpsA.length - 1] = endPoint;
                                        tcps = tempCpsA;
                                    } else if (!isStart && isEnd) {
                                        //augment array at start only
                                        TrailIntersection[] tempCpsA = new TrailIntersection[tcps.length + 1];
                                        tempCpsA[0] = startPoint;
                                        for (int i = 0; i < tcps.length; i++) {
                                            tempCpsA[i + 1] = tcps[i];
                                        }
                                        tcps = tempCpsA;
                                    } else if (isStart && !isEnd) {
                                        TrailIntersection[] tempCpsA = new TrailIntersection[tcps.length + 1];
                                        for (int i = 0; i < tcps.length; i++) {
                                            tempCpsA[i] = tcps[i];
                                        }
                                        tempCpsA[tempCpsA.length - 1] = endPoint;
                                        tcps = tempCpsA;
                                    }
                                }
                            } else { //Is a start and end trail, but no other intersections
                                // An empty or null junction list still yields the two end
                                // intersections, so a trail without crossings keeps its ends as
                                // junctions; a trail with no junctions key at all gets none.
                                tcps = new TrailIntersection[2];
                                int lastIndex = trailTracks.size() - 1;
                                TrailIntersection startPoint = new TrailIntersection(0, -1, id, null);
                                TrailIntersection endPoint = new TrailIntersection(lastIndex, -1, id, null);
                                tcps[0] = startPoint;
                                tcps[1] = endPoint;
                            }
                        }

                        //create a composition object
                        RealmList<TrailIntersection> tp = new RealmList<TrailIntersection>();
                        // tcps is null only when the trail object has no junctions key, which
                        // leaves an empty intersection list.
                        if(tcps != null) {
                            for (int i = 0; i < tcps.length; i++) {
                                tp.add(tcps[i]);
                            }
                        }
                        //create the trail object and keep it for saving
                        TrailLine trailObj = new TrailLine(AppDefaults.Constants.mapKey, trailTracks, name, id, color, lineWidth,  false);
                        //Add the trail intersections as new attribute set to the trail
                        trailObj.setIntersections(tp);
                        trailobjs.add(trailObj);
                    }
                    //create a trail selection that corresponds to the set of trail objects
                    FilterSelection filterSelection = new FilterSelection(trailID, primaryStr, trailN, primarydirection, secondarydirection, length, notes);
                    // These calls come only after every trail in the file has been parsed, so an
                    // early return of 0 inside the loop never hands trailRealm a partial set of
                    // trails.
                    trailRealm.t();
                    trailRealm.e(filterSelection);
                    trailRealm.a(trailobjs);
                    trailRealm.A();

                    //Create the trail data structure and add the current extracted trail points to the query index
                    SpatialTreeNode routeNode = new SpatialTreeNode(AppDefaults.Constants.mapKey, AppDefaults.Constants.mapKey, AppDefaults.Constants.MIN_LONGITUDE, AppDefaults.Constants.MAX_LONGITUDE, AppDefaults.Constants.MIN_LATITUDE, AppDefaults.Constants.MAX_LATITUDE);
                    // The index spans the global bounds as widened by parseTrailCoordinates and
                    // receives the points of every trail in the file; as the primary route it lets
                    // findTrailPoint snap locations onto any of them.
                    routeNode.insertAll(trailPoints);
                    globals.setPrimaryRoute(routeNode);
                }
            }
        }
        else {
            // When trails for this id are already present, only waypoints are checked, and cached
            // ones are kept unless their own update flag is set; the primary route in Globals is
            // left as it was.
            isLoaded = loadWaypoints(context, trailRealm, trailID, false);
            trailRealm.close();
            return isLoaded;
        }

        // After a fresh parse, waypoints are always reloaded, because forceReload is true.
        isLoaded = loadWaypoints(context, trailRealm, trailID, true);
        // trailRealm stays open through loadWaypoints because saveWaypoints passes it as
        // overlayRealm to recalculateWaypoint; it is closed only after that returns.
        trailRealm.close();
        return isLoaded;
    }

    /**
     * Turns one trail's coordinate string into TrailPoints through
     * NativeLibraryJniInterfaces.getAllCoords, whose rows are read as distance, latitude,
     * longitude and elevation. Besides returning the points, it stores their encoded polyline in
     * preferences and widens the global latitude and longitude bounds.
     */
    private RealmList<TrailPoint> parseTrailCoordinates( String coordinates, String name, String trailID){
        RealmList<TrailPoint> trailPoints = new RealmList<TrailPoint>();
        // The extremes start at the opposite ends of the valid ranges, so the first point sets all
        // four; points at latitude 45.1 and 45.3 leave minLat 45.1 and maxLat 45.3.
        double maxLat = -90, minLat = 90, maxLong = -180, minLong = 180;
        List<LatLng> points = new ArrayList<LatLng>();
        // trailSet is the global map key and the trailID parameter holds the id of one trail
        // object, not the route id given to load, so the polyline key is encoded_polyline_ plus
        // the map key plus that trail id.
        String trailSet = AppDefaults.Constants.mapKey;
        double[][] allCoords = NativeLibraryJniInterfaces.getAllCoords(coordinates);
        for (int c = 0; c < allCoords.length; c++) {
            double lat = allCoords[c][1];
            double lng = allCoords[c][2];
            double ele = allCoords[c][3];
            double dist = allCoords[c][0];
            points.add(new LatLng(lat, lng));
            // c, the row's position in the returned array, is given to each TrailPoint together
            // with the distance value from column 0.
            TrailPoint tp = new TrailPoint(trailSet, false, lat, lng, ele, dist, c, name, trailID); //create the trail points to be stored on disk
            trailPoints.add(tp);
            if (lat < minLat)
                minLat = lat;
            if (lat > maxLat)
                maxLat = lat;
            if (lng < minLong)
                minLong = lng;
            if (lng > maxLong)
                maxLong = lng;
        }
        // PolyUtil.encode compresses the full latitude and longitude list into the encoded
        // polyline format; elevation and distance are not part of it.
        String encodedPolyline = PolyUtil.encode(points);
        String preferencesTag = appContext.getString(AppResources.StringRes.prefs);
        SharedPreferences preferences = appContext.getSharedPreferences(preferencesTag, appContext.MODE_PRIVATE); //Get global prefs
        SharedPreferences.Editor editprefs = preferences.edit();
        editprefs.putString("encoded_polyline_" + trailSet + "_" + trailID, encodedPolyline);
        editprefs.apply();
        // These checks only widen the bounds, which are static AppDefaults floats, so they
        // accumulate across every trail and every load; with MIN_LATITUDE at 40 and a trail
        // reaching 39.5, it becomes 39.5.
        if (minLat < AppDefaults.Constants.MIN_LATITUDE)
            AppDefaults.Constants.MIN_LATITUDE = (float) minLat;
        if (maxLat > AppDefaults.Constants.MAX_LATITUDE)
            AppDefaults.Constants.MAX_LATITUDE = (float) maxLat;
        if (minLong < AppDefaults.Constants.MIN_LONGITUDE)
            AppDefaults.Constants.MIN_LONGITUDE = (float) minLong;
        if (maxLong > AppDefaults.Constants.MAX_LONGITUDE)
            AppDefaults.Constants.MAX_LONGITUDE = (float) maxLong;
        return trailPoints;
    }

    /**
     * Returns 1 on success or when cached waypoints are reused, and -1 when the file cannot be
     * read or downloaded. A true forceReload forces a reload even when cached waypoints exist.
     */
    public Integer loadWaypoints(Context context, Realm overlayRealm, String rootId, boolean forceReload) {
        Realm waypointRealm = openWaypointRealm();
        String preferencesTag = context.getString(AppResources.StringRes.prefs);
        SharedPreferences preferences = context.getSharedPreferences(preferencesTag, context.MODE_PRIVATE); //Get global prefs
        boolean update = preferences.getBoolean("waypoints_new_" + rootId, false);
        RealmResults<Waypoint> waypoints = waypointRealm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).d("route_name", syncHelper.getCurrentRouteTag()).g();
        // The cached check uses the map key under selection_id and the current route tag under
        // route_name; when it yields rows, only a waypoints_new_ flag or forceReload leads to
        // reparsing.
        if (waypoints.size() > 0 && !update && !forceReload){
            waypointRealm.close();
            return 1;
        }
        //Now check if the waypoint file is available
        HashMap<String, Object> waypointHashMap = fileCache.readJsonFile(context, rootId, "waypoints.json");
        // A readable local waypoints.json is always used before any download is tried.
        Map<String, WaypointInfo> wpMap = new HashMap<String, WaypointInfo>();
        if (waypointHashMap != null) {
            //Now process the intact file and store the results
            //Parse the waypoint info and HashMap the results
            for (String key : waypointHashMap.keySet()) {
                // Each top-level key is a waypoint id mapped to an object of fields. Missing
                // numbers fall back to 0.0 for elevation, latitude and longitude and to -1.0 for
                // trail_distance, a missing icon_set gives the single icon town, and missing text
                // fields stay null; a present but non-numeric number throws NumberFormatException.
                HashMap<String, Object> currWP = (JSONObject) waypointHashMap.get(key);
                WaypointInfo wpElevation = null;
                double ele = (currWP.get("elevation") != null) ? Double.parseDouble(currWP.get("elevation").toString()) : 0.0;
                double lat = (currWP.get("latitude") != null) ? Double.parseDouble(currWP.get("latitude").toString()) : 0.0;
                double lon = (currWP.get("longitude") != null) ? Double.parseDouble(currWP.get("longitude").toString()) : 0.0;
                String wpTitle = (currWP.get("waypoint_name") != null) ? (String) currWP.get("waypoint_name") : null;
                String altID = (currWP.get("alternate_id") != null) ? (String) currWP.get("alternate_id") : null;
                double mile = (currWP.get("trail_distance") != null) ? Double.parseDouble(currWP.get("trail_distance").toString()) : -1.0;
                String[] icons;
                if (currWP.get("icon_set") != null){
                    ArrayList<String> iconSet = (JSONArray)currWP.get("icon_set");
                    icons = new String[iconSet.size()];
                    for(int g = 0; g < iconSet.size(); g++){
                        icons[g] = iconSet.get(g);
                    }
                } else{
                    icons = new String[]{"town"};
                }
                String desc = (currWP.get("description") != null) ? (String) currWP.get("description") : null;
                String searchCol = (currWP.get("search_column") != null) ? (String) currWP.get("search_column") : null;
                String xtraSpace = (currWP.get("extra_space") != null) ? currWP.get("extra_space").toString() : null;
                String wptranslation = (currWP.get("waypoint_name_translations") != null) ? currWP.get("waypoint_name_translations").toString() : null;
                String detailtranslations = (currWP.get("description_translations") != null) ? currWP.get("description_translations").toString() : null;
                wpElevation = new WaypointInfo(ele, lat, lon, wpTitle, altID, mile, icons, desc, searchCol, xtraSpace, wptranslation, detailtranslations);
                wpMap.put(key, wpElevation);
            }
            saveWaypoints(waypointRealm, overlayRealm, wpMap);
            waypointRealm.close();
            return 1;
        } else {
            //Download the waypoint file when it is missing locally
            if (syncHelper.isOnline()){
                // Only when online is the TrailObject queried; offline, a missing file returns -1
                // without contacting the server.
                ParseQuery<ParseObject> query;
                query = ParseQuery.getQuery("TrailObject");
                //Configure the request that will be made
                query.whereEqualTo("androidTrailId", rootId);
                List<ParseObject> queriedRouteResults = null;
                try {
                    queriedRouteResults = query.find();
                    if (queriedRouteResults.size() > 0){
                        ParseObject wpobj = queriedRouteResults.get(0); //just grab the first result if there are more entries for some reason
                        // waypointsUpdate gives the update time and waypoints holds the file
                        // bytes; FileStorage saves them and the file is then read back through the
                        // same readJsonFile call as a local copy.
                        long wpUpdate = wpobj.getDate("waypointsUpdate").getTime();
                        ParseFile wpFile = (ParseFile) wpobj.get("waypoints");
                        byte[] wpBytes = wpFile.getData();
                        FileStorage store = new FileStorage();
                        store.saveWaypoints(context, wpBytes, wpUpdate, rootId);
                        waypointHashMap = fileCache.readJsonFile(context, rootId, "waypoints.json");
                        if (waypointHashMap != null) {
                            //Now process the intact file and store the results
                            for (String key : waypointHashMap.keySet()) {
                                // This parse matches the local-file block above field for field,
                                // with the same defaults, so both sources produce the same
                                // WaypointInfo for the same entry.
                                HashMap<String, Object> currWP = (JSONObject) waypointHashMap.get(key);
                                WaypointInfo wpElevation = null;
                                double ele = (currWP.get("elevation") != null) ? Double.parseDouble(currWP.get("elevation").toString()) : 0.0;
                                double lat = (currWP.get("latitude") != null) ? Double.parseDouble(currWP.get("latitude").toString()) : 0.0;
                                double lon = (currWP.get("longitude") != null) ? Double.parseDouble(currWP.get("longitude").toString()) : 0.0;
                                String wpTitle = (currWP.get("waypoint_name") != null) ? (String) currWP.get("waypoint_name") : null;
                                String altID = (currWP.get("alternate_id") != null) ? (String) currWP.get("alternate_id") : null;
                                double mile = (currWP.get("trail_distance") != null) ? Double.parseDouble(currWP.get("trail_distance").toString()) : -1.0;
                                String[] icons;
                                if (currWP.get("icon_set") != null){
                                    ArrayList<String> iconSet = (JSONArray)currWP.get("icon_set");
                                    icons = new String[iconSet.size()];
                                    for(int g = 0; g < iconSet.size(); g++){
                                        icons[g] = iconSet.get(g);
                                    }
                                } else{
                                    icons = new String[]{"town"};
                                }
                                String desc = (currWP.get("description") != null) ? (String) currWP.get("description") : null;
                                String searchCol = (currWP.get("search_column") != null) ? (String) currWP.get("search_column") : null;
                                String xtraSpace = (currWP.get("extra_space") != null) ? currWP.get("extra_space").toString() : null;
                                String wptranslation = (currWP.get("waypoint_name_translations") != null) ? currWP.get("waypoint_name_translations").toString() : null;
                                String detailtranslations = (currWP.get("description_translations") != null) ? currWP.get("description_translations").toString() : null;
                                wpElevation = new WaypointInfo(ele, lat, lon, wpTitle, altID, mile, icons, desc, searchCol, xtraSpace, wptranslation, detailtranslations);
                                wpMap.put(key, wpElevation);
                            }
                            saveWaypoints(waypointRealm, overlayRealm, wpMap);
                            waypointRealm.close();
                        } else {
                            waypointRealm.close();
                            return -1;
                        }
                    } else{
                        waypointRealm.close();
                        return -1;
                    }
                } catch (ParseException e) {
                    waypointRealm.close();
                    return -1;
                }
            } else {
                //return the fail result
                waypointRealm.close();
                return -1;
            }
        }
        // Reached only after a downloaded file was parsed and saved; every failure above has
        // already returned -1.
        return 1;
    }

    /**
     * Existing Waypoint results for the map key are handled first, then each entry is turned into
     * a Waypoint, located through recalculateWaypoint against overlayRealm, and the kept ones are
     * passed to realm at the end.
     */
    private void saveWaypoints(Realm realm, Realm overlayRealm, Map<String,WaypointInfo> waypointsList){
        //clear all current waypoint in realm DB
        Iterator<Map.Entry<String, WaypointInfo>> it = waypointsList.entrySet().iterator();
        List<Waypoint> realmList = new ArrayList<Waypoint>();
        RealmResults<Waypoint> waypoints = realm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).g();
        if(waypoints.size() > 0){
            realm.t();
            waypoints.g();
            realm.A();
        }
        // isRouteSelected is checked on every save, so the secondary route is released each time
        // waypoints are saved while no route is selected.
        if (!syncHelper.isRouteSelected()){
            //clear the in memory route data, but don't delete it from db
            Globals globals = Globals.getInstance();
            globals.setSecondaryRoute(null);
        }
        String trailSet = AppDefaults.Constants.mapKey;
        while (it.hasNext()) {
            Map.Entry<String, WaypointInfo> pair = it.next();
            // Each Waypoint takes its JSON key as id and the map key as its set;
            // recalculateWaypoint receives overlayRealm, the trail realm still open in load, and
            // its result is stored instead of realmWp.
            Waypoint realmWp = new Waypoint(pair.getKey(), trailSet, pair.getValue());
            Waypoint locatedRouteWaypoint = syncHelper.recalculateWaypoint(overlayRealm, AppDefaults.Constants.mapKey, realmWp);
            // Only waypoints that recalculateWaypoint returns are stored, and the others are
            // dropped.
            if (locatedRouteWaypoint != null){
                realmList.add(locatedRouteWaypoint);
            }
        }
        // This call group runs even when realmList is empty, for example when waypointsList is
        // empty or every recalculation returned null.
        realm.t();
        realm.a(realmList);
        realm.A();
    }
}
