/*
 * Drives the route map under Robolectric as a returning user would. start seeds the shared
 * preferences, launches the app through Host and waits until the map shows the sample trail's
 * markers and lines, with the latest dialog closed and the menu button shown. Tests then work the
 * screen with synthetic touches: press puts a tap or long press on a map coordinate, and menu
 * walks the radial menu by angle and radius. savedRoutes, clickItem, type and button read and
 * answer whichever AlertDialog is latest. Results are read from the MapView's markers, polylines
 * and tile overlays, and from the route and waypoint Realms.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ellelor.hsa_library.model.Trail;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.MenuWidget;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.RouteManager;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The route map (page 0 of MainActivity) of a returning user on the seeded sample trail. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
    /**
     * Trail id used in every per-trail preference key, in the Realm queries and in the offline
     * tile path.
     */
    static final String KEY = "NE01SampleTrail";
    // The sample trail's main line as seeded (stubs/parse/seed.js).
    static final LatLng START = new LatLng(44.2551, -71.3201), SPRING = new LatLng(44.2652, -71.3102),
            RIDGE = new LatLng(44.2851, -71.2902);

    /**
     * One Host per test; helpers ask host.top() afresh at each step, since taps open and finish
     * activities.
     */
    final Host host = new Host();
    /**
     * Set inside start's wait condition from the launched activity's view tree, so it stays null
     * if no MapView appeared; every later helper reads it.
     */
    MapView map;

    /** A returning user: notice accepted, trail chosen, the camera last left on the trail. */
    void start(String... prefs) throws Exception {
        // The saved camera centre and zoom 13 for KEY place the trail's points on screen, which
        // press and the projection lookups rely on; the wait below fails the test if these prefs
        // do not lead to the map.
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("hsa_prefs", Context.MODE_PRIVATE).edit()
                .putString("trail_identity", KEY).putBoolean("legal_notice", true)
                .putBoolean("new_legal_notice", true).putInt("tou_version", 2)
                .putBoolean("pref_show_selector", false).putBoolean("first_time_opened_" + KEY, false)
                .putFloat("where_was_i_latitude_" + KEY, 44.2701f).putFloat("where_was_i_longitude_" + KEY, -71.3051f)
                .putFloat("f_zoom_level_" + KEY, 13f);
        // Extra prefs come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < prefs.length; i += 2) editor.putString(prefs[i], prefs[i + 1]);
        // commit writes synchronously, so the values are in place before the launch reads them.
        editor.commit();
        host.launch();
        // Ready means at least the three waypoint markers and two trail lines, the latest dialog
        // no longer showing and the menu button shown; 20000 is the limit handed to runUntil.
        boolean ready = host.runUntil(() -> (map = find(host.top().getWindow().getDecorView(), MapView.class)) != null
                && map.markers.size() >= 3 && map.polylines.size() >= 2 && !ShadowDialog.getLatestDialog().isShowing()
                && host.top().findViewById(AppResources.IdRes.open_menu).isShown(), 20000);
        // On failure the message carries the screen's texts and the marker and polyline counts, or
        // null when no MapView was found.
        assertTrue(host.texts() + " " + (map == null ? null : map.markers.size() + " " + map.polylines.size()), ready);
        host.run(300);
    }

    @Test
    public void theTrailLinesAndWaypointMarkersAppear() throws Exception {
        start();
        List<Integer> sizes = new ArrayList<>();
        // Only visible lines count, so hidden lines left on the map do not change the sizes.
        for (Polyline line : map.polylines) if (line.visible) sizes.add(line.points.size());
        // Sorted so the check does not depend on drawing order: 2 then 4.
        sizes.sort(null);
        assertEquals(List.of(2, 4), sizes); // the spur and the main line
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.markers) markers.add(marker.getTitle() + " " + marker.getSnippet());
        // Sorted so the order in which markers were added does not matter.
        markers.sort(null);
        assertEquals(List.of("Ridge Camp waypoint;WP003", "Spring waypoint;WP002", "Trailhead waypoint;WP001"), markers);
    }

    @Test
    public void tappingAMarkersInfoWindowOpensItsDetails() throws Exception {
        start();
        // A short tap, not a long press, so the marker's info window opens instead of a pin being
        // placed.
        press(SPRING, false);
        // The info window is taken as the last child added to the MapView.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertTrue(texts(window).contains("Spring"));
        window.performClick();
        host.run(500);
        assertTrue(host.top() instanceof Details);
        // Details receives the tapped waypoint's id in the waypoint_id extra.
        assertEquals("WP002", host.top().getIntent().getStringExtra("waypoint_id"));
    }

    @Test
    public void aRouteIsBuiltSavedRenamedLoadedAndDeleted() throws Exception {
        start();
        buildRoute("Ridge Loop");
        Polyline route = routeLine();
        assertNotNull(route);
        // The route's line ends at RIDGE, the last of the three pins.
        assertEquals(RIDGE, route.points.get(route.points.size() - 1));
        assertEquals(List.of("Ridge Loop"), savedRoutes());
        // Routes live in their own Realm, opened from the top activity and closed right after the
        // query.
        io.realm.Realm routes = new RealmInstances().openRoutesRealm(host.top());
        assertEquals(3, ((Trail) routes.f(Trail.class).d("route_name", "Ridge Loop").i()).getTrailSegments().size()); // one per pin
        routes.close();
        // Three waypoint rows stored for this trail under the route's name.
        assertEquals(3, routeWaypoints("Ridge Loop"));

        clickItem(0, 1); // the route's actions: rename
        // The rename dialog takes the new name; 1500 lets the rename finish before the checks.
        type("Summit Walk");
        host.run(1500);
        assertEquals(List.of("Summit Walk"), savedRoutes());
        assertEquals(0, routeWaypoints("Ridge Loop")); // every one of the route's waypoints is renamed
        assertEquals(3, routeWaypoints("Summit Walk"));

        menu(0, 1); // Routes, Clear route: back to the whole trail
        host.run(500);
        // With the route cleared, no visible line has more than four points.
        assertNull(routeLine());
        // Reopens the saved-routes dialog only so clickItem has a list to tap; the names are not
        // needed.
        savedRoutes();
        clickItem(0, 0); // show on map
        host.run(1500);
        assertNotNull(routeLine());
        assertEquals(2, trailLines()); // the trail's lines drawn again replace the old ones

        savedRoutes();
        clickItem(0, 2); // delete
        host.run(1000);
        // With the last route gone, the dialog lists a single placeholder row.
        assertEquals(List.of("No saved routes"), savedRoutes());
        // Deleting the shown route also takes its line off the map.
        assertNull(routeLine());
    }

    @Test
    public void aNameAlreadyUsedIsRefused() throws Exception {
        start();
        buildRoute("Ridge Loop");
        // A second route over the same three pins, finished and offered a name that differs only
        // in case and surrounding spaces.
        placePins();
        host.top().findViewById(AppResources.IdRes.route_finished_button).performClick();
        host.run(200);
        type(" ridge LOOP ");
        assertTrue(host.texts().contains("Duplicate route name"));
        button(DialogInterface.BUTTON_POSITIVE); // back to the name dialog
        assertTrue(host.texts().contains("Route name"));
        // The refused name stored nothing; the list still holds only the first route.
        assertEquals(List.of("Ridge Loop"), savedRoutes());
    }

    @Test
    public void aPinAFifthOfAnInchOffTheTrailSnapsToIt() throws Exception {
        start();
        menu(0, 0); // Routes, New route
        // A quarter inch on the screen is the reach of a pin: a fifth of an inch south-west of the trailhead.
        Point p = map.getProjection().toScreenLocation(START);
        // The offset on each axis is a fifth of an inch divided by the square root of two, so the
        // diagonal is a fifth of an inch; at xdpi 160, 32 / 1.414 rounds to 23 pixels.
        int offset = Math.round(0.2f * map.getResources().getDisplayMetrics().xdpi / (float) Math.sqrt(2));
        // x goes left and y down, south-west; the added 4 cancels the 4 that press takes off y, so
        // the press lands exactly offset pixels from the trailhead on each axis.
        press(map.getProjection().fromScreenLocation(new Point(p.x - offset, p.y + offset + 4)), true);
        assertEquals(4, map.markers.size()); // the three waypoints and the route's first pin, on the trailhead
        // The pin sits on the trailhead itself, not where the finger was.
        assertEquals(START, map.markers.get(3).getPosition());
    }

    @Test
    public void routeCallsOnANameWithNoSavedRouteChangeNothing() throws Exception {
        start();
        // Made straight from the activity to call the route API without the menu.
        RouteManager routes = new RouteManager(host.top());
        // renameRoute reports false when no route has the old name.
        assertFalse(routes.renameRoute("Ridge Loop", "Summit Walk"));
        // Deleting a name with no saved route must not throw and must leave the list empty.
        routes.deleteRoute("Ridge Loop");
        assertEquals(List.of("No saved routes"), savedRoutes());
        new RouteManager(host.top(), null).reset(); // a manager made for a trail starts with no pins
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        start();
        // The path holds one index for an inner-ring item, or two for an item in the ring that
        // item opens: 3, 0 is the first item under inner item 3.
        opens(SelectorActivity.class, 5);
        opens(ParseAccount.class, 1, 0);
        opens(Information.class, 1, 1);
        opens(TrailInfo.class, 1, 2);
        opens(PreferencesActivityHC.class, 1, 3);
        opens(TileLoader.class, 3, 0);
        opens(PhotoLoader.class, 3, 1);

        menu(4); // GPS settings
        // The settings screen is checked through the intent's action, recorded on the shadow.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(host.top()).getNextStartedActivity().getAction());
        menu(2, 0); // share by text
        Intent sms = shadowOf(host.top()).getNextStartedActivity();
        assertEquals("sms", sms.getData().getScheme());
        // The text message body must not be empty.
        assertFalse(sms.getStringExtra("sms_body").isEmpty());
        menu(2, 1); // share by e-mail, with the map's snapshot
        host.run(300);
        Intent mail = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The attachment's URI path must name a file with bytes, so the snapshot was written
        // before the mail intent.
        assertTrue(new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void offlineTilesOnDiskAreServedByTheOverlay() throws Exception {
        // The feet map set as TileLoader leaves it: <folder>/<suffix>_maps/feet/<key>/<key>_maps.zip
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Built under the app's external files folder, the same folder passed to start as the feet
        // maps path.
        File zip = new File(folder, "hsa_library_maps/feet/" + KEY + "/" + KEY + "_maps.zip");
        zip.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed when a zip is already in place.
        Files.copy(new File("stubs/s3/store/hsa_library_maps/feet/" + KEY + "/" + KEY + "_maps.zip").toPath(),
                zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The settings screen chose the feet topo for this trail (both places it keeps the choice).
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("PREF_MAPS", "-1").commit();
        // Per-trail prefs: the map choice for KEY and the folder holding its feet maps.
        start("PREF_MAPS_" + KEY, "-1", "PATH_TO_MAPS_" + KEY + "_feet", folder.getPath());

        // The host is read as the extensions GoogleMap, whose tileOverlays lists the overlays
        // added; exactly one is expected.
        com.androidmapsextensions.GoogleMap tiles = (com.androidmapsextensions.GoogleMap) map.host;
        assertEquals(1, tiles.tileOverlays.size());
        // getTile(x, y, zoom) for 2473, 2970 at zoom 13 must return the bytes of zip entry
        // 13/2473/2970.png, so entries are laid out zoom/x/y.
        Tile tile = tiles.tileOverlays.get(0).provider.getTile(2473, 2970, 13);
        // try-with-resources closes the zip after the comparison.
        try (ZipFile archive = new ZipFile(zip)) {
            assertArrayEquals(archive.getInputStream(archive.getEntry("13/2473/2970.png")).readAllBytes(), tile.data);
        }
    }

    /** Starts a route from the menu, pins it at the trail's start, spring and ridge, and saves it. */
    void buildRoute(String name) throws Exception {
        placePins();
        // The finish button opens the name dialog; the 2000 after OK lets the save finish before
        // callers check.
        host.top().findViewById(AppResources.IdRes.route_finished_button).performClick();
        host.run(200);
        type(name);
        host.run(2000);
    }

    void placePins() throws Exception {
        menu(0, 0); // Routes, New route
        // Long presses, since a short tap on a marker opens its info window.
        for (LatLng point : new LatLng[]{START, SPRING, RIDGE}) {
            press(point, true);
            // Each pin is let settle before the next press.
            host.run(300);
        }
    }

    Polyline routeLine() {
        // The last qualifying line in the list wins, so after a reload the newest drawn is
        // returned; null when none qualifies.
        Polyline newest = null;
        for (Polyline line : map.polylines) if (line.visible && line.points.size() > 4) newest = line; // the trail's lines have 4 and 2
        return newest;
    }

    int trailLines() {
        int lines = 0;
        // Counts visible trail lines, the ones with four points or fewer.
        for (Polyline line : map.polylines) if (line.visible && line.points.size() <= 4) lines++;
        return lines;
    }

    /** How many of the trail's waypoints are stored for the route. */
    int routeWaypoints(String route) {
        io.realm.Realm waypoints = new RealmInstances().getWaypointRealm(host.top());
        int count = waypoints.f(Waypoint.class).d("selection_id", KEY).d("route_name", route).g().size();
        // Closed before returning, so each call balances its own open.
        waypoints.close();
        return count;
    }

    /** The names that the saved-routes dialog lists; the dialog stays open. */
    List<String> savedRoutes() throws Exception {
        // The saved-routes item is last in the Routes ring: with 2 items its index is 1, or 2
        // while Clear route makes the ring 3.
        menu(0, childCount(0) - 1);
        host.run(200);
        // The list dialog is the latest shown and is left open for clickItem.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
        return names;
    }

    /** Clicks an item of the showing list dialog, then one of the dialog that follows. */
    void clickItem(int... items) throws Exception {
        for (int item : items) {
            // Each index goes to whichever dialog is latest at that moment, so a second index
            // reaches the dialog the first opened.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
            host.run(200);
        }
    }

    /** Types into the showing dialog's field and presses OK. */
    void type(String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * which is one of the DialogInterface.BUTTON_ constants.
     */
    void button(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.run(300);
    }

    void opens(Class<? extends Activity> screen, int... path) throws Exception {
        menu(path);
        host.run(500);
        assertEquals(screen, host.top().getClass());
        // Finishing the opened screen must bring MainActivity back on top before the next menu
        // call.
        host.top().finish();
        host.run(300);
        assertTrue(host.top() instanceof MainActivity);
    }

    /** Opens the radial menu and taps the item at each index of the ring it reaches. */
    void menu(int... path) throws Exception {
        // Looked for first because the menu can still be open from an earlier step.
        if (find(host.top().getWindow().getDecorView(), MenuWidget.class) == null) {
            host.top().findViewById(AppResources.IdRes.open_menu).performClick(); // GPS settings leaves it open
            host.run(200);
        }
        MenuWidget menu = find(host.top().getWindow().getDecorView(), MenuWidget.class);
        // The inner ring has six items; the outer ring's size is that of the item picked in the
        // inner ring, looked up only when the path has a second index.
        int[] ringSizes = {6, path.length > 1 ? childCount(path[0]) : 0};
        float dp = menu.getResources().getDisplayMetrics().density;
        for (int ring = 0; ring < path.length; ring++) {
            // Each item spans 360 / size degrees clockwise from twelve o'clock and the tap goes to
            // its middle: item 1 of 6 sits at (1 + 0.5) * 60 = 90 degrees, straight right of the
            // centre.
            double angle = Math.toRadians((path[ring] + 0.5) * 360.0 / ringSizes[ring]);
            // The inner ring is 90dp from the centre and the outer 180dp.
            float radius = (90 + 90 * ring) * dp;
            // sin gives the x offset and minus cos the y offset, as screen y grows downward.
            tap(menu, menu.getWidth() / 2f + (float) (radius * Math.sin(angle)),
                    menu.getHeight() / 2f - (float) (radius * Math.cos(angle)));
        }
        host.run(200);
    }

    int childCount(int item) {
        // Routes holds Clear route only while a saved route is the current one.
        boolean routeShown = !KEY.equals(RuntimeEnvironment.getApplication().getSharedPreferences("hsa_prefs",
                Context.MODE_PRIVATE).getString("current_route_tag_" + KEY, KEY));
        // Sizes of the rings opened by inner items 0 to 3; any other item throws
        // ArrayIndexOutOfBoundsException.
        return new int[]{routeShown ? 3 : 2, 4, 2, 2}[item];
    }

    /** A tap or long press on the map where it shows the point. */
    void press(LatLng point, boolean longPress) throws Exception {
        Point p = map.getProjection().toScreenLocation(point);
        p.y -= 4; // on the marker's image, which stands on the point
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The main looper is idled between down and up: the long-press timeout plus 100 for a long
        // press, 50 for a tap, so the view's own timers decide the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        // The up event's time is read after the idle, matching the time that passed.
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        host.run(200);
    }

    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 after down with no looper idle in between, so the pair reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Collects every TextView's text depth-first, hidden views included.
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, the root included; returns the first match, or null when
        // none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
