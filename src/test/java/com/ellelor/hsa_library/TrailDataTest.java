/*
 * Exercises the trail data layer without the UI. Track and waypoint JSON is written into
 * files/<trail>/, TrailDataLoader is run, and the trail-line and waypoint realms, preferences and
 * primary route are read back. Spatial trees are built directly from hand-made points, and an old
 * routes realm is seeded and migrated. AppDefaults.Constants.mapKey is static and must be set
 * before loading, because the loader's keys follow it.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.ellelor.hsa_library.model.FilterSelection;
import com.ellelor.hsa_library.model.SchemaVersion;
import com.ellelor.hsa_library.model.SpatialTreeNode;
import com.ellelor.hsa_library.model.Trail;
import com.ellelor.hsa_library.model.TrailLine;
import com.ellelor.hsa_library.model.TrailDataLoader;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.TrailSegment;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The data layer's work, called as the map screen and the selector call it. */
@RunWith(RobolectricTestRunner.class)
public class TrailDataTest {
    /**
     * Used as the folder name, the selection id in the realms, and the suffix of preference keys.
     */
    private static final String TRAIL = "NE01SampleTrail";
    private final Context context = RuntimeEnvironment.getApplication();

    private void write(String name, String json) throws Exception {
        File folder = new File(context.getFilesDir(), TRAIL);
        folder.mkdirs();
        // Single quotes become double quotes so the JSON can be written in Java literals without
        // escaping. getBytes uses the platform charset, which is harmless for this ASCII text.
        Files.write(new File(folder, name).toPath(), json.replace('\'', '"').getBytes());
    }

    @Test
    public void loadsTracksAndWaypointsFilesIntoTheRealms() throws Exception {
        // Each coordinate group holds four comma fields with the latitude second, as the assert
        // below on point 2 (44.27) shows. The junction ties T1's index 2 to T2's index 0, and both
        // sit at 44.27,-71.30.
        write("tracks.ghon", "{'primary_trail':['T1'],'trail_length':520.5,'notes':'n','primary_direction':'NOBO',"
                + "'secondary_direction':'SOBO','trail_objects':["
                + "{'id':'T1','name':'Main*1','color':'FF0000FF','line_width':5,"
                + "'coordinates':'0,44.25,-71.32,610;900,44.26,-71.31,790;1800,44.27,-71.30,905;2700,44.28,-71.29,1120',"
                + "'junctions':[{'trailID':'T2','thisTrailIndex':2,'thatTrailIndex':0}]},"
                + "{'id':'T2','name':'Spur*2','color':'0000FF','coordinates':'0,44.27,-71.30,905;800,44.275,-71.295,1010'}]}");
        // WP002 leaves out trail_distance, icon_set and extra_space, so the loader must accept
        // waypoints without them.
        write("waypoints.json", "{'WP001':{'latitude':44.25,'longitude':-71.32,'elevation':610,'trail_distance':0,"
                + "'waypoint_name':'Trailhead','icon_set':['parking'],'extra_space':{'links':['http://a::A']}},"
                + "'WP002':{'latitude':44.28,'longitude':-71.29,'elevation':1120,'waypoint_name':'Camp'}}");
        Class.forName(MainActivity.class.getName()); // loads native-lib, as the app's start does
        AppDefaults.Constants.mapKey = TRAIL; // as MainActivity sets it from trail_identity

        // The loader reports success as the Integer 1.
        assertEquals(Integer.valueOf(1), new TrailDataLoader(context).load(context, TRAIL));

        Realm lines = new RealmInstances().openTrailLineRealm(context);
        List<TrailLine> trails = lines.where(TrailLine.class).d("selectionId", TRAIL).g();
        assertEquals(2, trails.size());
        // The query order is not fixed, so the main trail and the spur are picked by id.
        TrailLine main = trails.get(0).getTrailId().equals("T1") ? trails.get(0) : trails.get(1);
        TrailLine spur = main == trails.get(0) ? trails.get(1) : trails.get(0);
        assertEquals(4, main.getPointList().size());
        assertEquals(44.27, main.getPointList().get(2).getLatitude(), 1e-9);
        // The junction plus the two added ends; the spur lists no junctions and gets none of the main's.
        assertEquals(3, main.getIntersections().size());
        assertNull(spur.getIntersections());
        // The spur has no intersections, so none of its segments counts as crossing.
        assertFalse(spur.isSegmentCrossing(spur.getPointList().get(0), spur.getPointList().get(1)));
        // The spur's six-digit colour (BBGGRR) is drawn opaque.
        assertEquals(Color.RED, context.getSharedPreferences(context.getString(AppResources.StringRes.prefs),
                Context.MODE_PRIVATE).getInt("encoded_polyline_color_" + TRAIL + "_T2", 0));
        // The filter header is taken from primary_direction.
        assertEquals("NOBO", lines.where(FilterSelection.class).d("selection_id", TRAIL).i().getHeader());
        // The load also sets the primary route in the Globals singleton. The query point lies
        // about 0.0001° from T1's last point (44.28,-71.29), which has index 3.
        TrailPoint nearest = Globals.getInstance().getPrimaryRoute().findNearestPoint(44.2801, -71.2899);
        assertEquals("T1", nearest.getTrailId());
        assertEquals(3, nearest.getPointIndex());
        // A route along the main trail, built as the map builds it, passes the spur's missing junctions.
        LinkedList<TrailPoint> route = new TrailDataLoader(context).findClosestPoints(lines,
                Arrays.asList(new LatLng(44.25, -71.32), new LatLng(44.28, -71.29)));
        assertEquals(0, route.getFirst().getPointIndex());
        assertEquals(3, route.getLast().getPointIndex());
        lines.close();

        Realm waypoints = new RealmInstances().openWaypointsRealm(context);
        // Waypoints are stored with both selection_id and route_name set to the trail id.
        List<Waypoint> stored = waypoints.where(Waypoint.class).d("selection_id", TRAIL).d("route_name", TRAIL).g();
        assertEquals(2, stored.size());
        Waypoint head = stored.get(0).getWaypointId().equals("WP001") ? stored.get(0) : stored.get(1);
        assertEquals("Trailhead", head.getWaypointName());
        waypoints.close();
    }

    private static TrailPoint point(double lat, double lng, int index) {
        // Every helper point belongs to trail T1 at elevation 500, with distance index*100 and the
        // given index.
        return new TrailPoint("M", false, lat, lng, 500, index * 100, index, "Main*1", "T1");
    }

    @Test
    public void findsTheNearestTrailPointAndNoneBeyondThreeKilometres() {
        // The bounds -72..-70 and 43..45 enclose every point the tests insert.
        SpatialTreeNode root = new SpatialTreeNode("M", "M", -72, -70, 43, 45);
        RealmList<TrailPoint> points = new RealmList<>();
        // A line running east, long enough that the tree splits its cells.
        for (int i = 0; i < 120; i++) {
            // The latitude wobbles by 0, 0.0001 or 0.0002 while the longitude steps 0.002 east
            // from -71.5. Point 119 ends at -71.262.
            points.add(point(44.0 + (i % 3) * 0.0001, -71.5 + i * 0.002, i));
        }
        root.insertAll(points);

        // (-71.42 + 71.5) / 0.002 = 40, so point 40 (latitude 44.0001) is the nearest to the
        // query.
        assertEquals(40, root.findNearestPoint(44.003, -71.42).getPointIndex());
        // -71.25 lies 0.012° east of point 119, under about 1 km at this latitude, so it is still
        // in range.
        assertEquals(119, root.findNearestWithinRange(44.0, -71.25).getPointIndex());
        assertNull(root.findNearestWithinRange(44.1, -71.42)); // about 11 km north
    }

    @Test
    public void aTreeRemovesOnlyThePointsItHolds() {
        SpatialTreeNode root = new SpatialTreeNode("M", "M", -72, -70, 43, 45);
        TrailPoint north = point(44.9, -70.1, 0);
        // An empty tree holds nothing to remove.
        assertFalse(root.tryRemove(north));
        RealmList<TrailPoint> points = new RealmList<>();
        // Enough points in the south-west that the root splits; the north-east quadrant stays empty.
        for (int i = 0; i < 60; i++) {
            // All 60 points lie at 43.5 between -71.9 and -71.841.
            points.add(point(43.5, -71.9 + i * 0.001, i));
        }
        root.insertAll(points);
        // north shares trail T1 and index 0 with points.get(0) but lies elsewhere. It is still not
        // removed, so a match needs more than trail and index.
        assertFalse(root.tryRemove(north));
        assertTrue(root.tryRemove(points.get(7)));
        // Removing the same point a second time fails, because it is no longer held.
        assertFalse(root.tryRemove(points.get(7)));
    }

    @Test
    public void aPointWithoutTrailNameOrIdIsCopied() {
        // The no-argument constructor leaves trail name and id unset, and copy must cope with
        // that.
        TrailPoint bare = new TrailPoint();
        bare.setLatitude(44.27);
        bare.setPointIndex(2);
        TrailPoint copy = bare.copy();
        assertEquals(44.27, copy.getLatitude(), 1e-9);
        assertEquals(2, copy.getPointIndex());
    }

    @Test
    public void upgradeMigratesAnOlderRoutesRealm() {
        // A returning user's routes.realm from schema version 0: pins only, no segment data.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().b("routes.realm").schemaVersion(0).build());
        Trail route = new Trail();
        route.setRouteName("Day one");
        // Two pins separated by "::" give two segments. The test expects the second one's startKm
        // to be 44.27, the latitude of the second pin, and its order to be 1.
        route.setPins("44.25,-71.32::44.27,-71.30");
        Trail unpinned = new Trail();
        unpinned.setRouteName("Not planned yet");
        // Empty pins must leave getTrailSegments null, not an empty list.
        unpinned.setPins("");
        old.t();
        old.e(route);
        old.e(unpinned);
        old.A();
        old.close();
        Realm versions = new RealmInstances().openRealmVersionRealm(context);
        versions.t();
        // Records routes at version 0 so the upgrade treats it as out of date.
        versions.e(new SchemaVersion("routes", 0));
        versions.A();
        versions.close();

        // As SelectorActivity runs it on the first start of the new version.
        new RealmInstances().getMigrationRealm(context).close();
        // After these calls the test expects seven SchemaVersion rows, with routes raised to 1.
        SchemaVersion.createMissingSchemas(context);
        SchemaVersion.upgradeSchemas(context);

        Realm routes = new RealmInstances().openRoutesRealm(context);
        RealmList<TrailSegment> segments = routes.where(Trail.class).i().getTrailSegments();
        assertEquals(2, segments.size());
        assertEquals(44.27, segments.get(1).getStartKm(), 1e-9);
        assertEquals(1, segments.get(1).getOrder());
        assertNull(routes.where(Trail.class).d("routeName", "Not planned yet").i().getTrailSegments());
        routes.close();
        versions = new RealmInstances().openRealmVersionRealm(context);
        assertEquals(1, versions.where(SchemaVersion.class).d("schemaName", "routes").i().readCurrentVersion());
        assertEquals(7, versions.where(SchemaVersion.class).g().size());
        versions.close();
    }
}
