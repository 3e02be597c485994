/*
 * Exercises the guide list, the Details pager, waypoint search, the elevation chart and comments
 * through the Host helper. Each test starts from a returning user's stored preferences and a
 * six-second launch. The helpers act on whatever screen Host reports on top: page switches
 * MainActivity's pager, openDetails walks from the guide's list into a Details screen, and
 * shownPage finds the pager child laid out at the left edge. Assertions read visible texts or the
 * shown page's title, so each step waits with run before reading.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelor.hsa_library.hellocharts.model.Line;
import com.ellelor.hsa_library.hellocharts.model.PointValue;
import com.ellelor.hsa_library.hellocharts.view.LineChartView;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The guide list, Details, search, elevation chart and comments, from a returning user's start. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private Host host = new Host();

    @Before
    public void returningUser() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Terms accepted at version 2, a trail chosen and the selector turned off, so the launch
        // goes straight to the main screen for NE01SampleTrail.
        c.getSharedPreferences(c.getString(R.string.prefs), Context.MODE_PRIVATE).edit()
                .putString("trail_identity", "NE01SampleTrail").putBoolean("legal_notice", true)
                .putBoolean("new_legal_notice", true).putBoolean("pref_show_selector", false)
                .putBoolean("first_open", false).putInt("tou_version", 2).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        host.launch();
        // Six seconds lets the start's background work finish before any test reads the screen.
        host.run(6000);
    }

    private void page(int page) throws Exception {
        ViewPager pager = host.top().findViewById(R.id.pager);
        // Page 1 is the guide and page 2 the elevation chart, as the tests below use them.
        pager.setCurrentItem(page);
        host.run(1500);
    }

    /** The Details page the pager shows. */
    private View shownPage() {
        // Laying out first gives the pager's children their positions. The current page is the
        // child whose left edge is at zero; the neighbours the pager keeps lie off to the sides.
        Host.layout(host.top().getWindow().getDecorView());
        ViewPager pager = host.top().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return pager.getChildAt(i);
            }
        }
        // null if no child starts at the left edge; the callers would then fail on the null.
        return null;
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void openDetails(String name) throws Exception {
        page(1);
        assertTrue(host.click("All waypoints"));
        host.run(500);
        // The texts on screen are the failure message, so a missing row shows what was listed
        // instead.
        assertTrue(host.texts().toString(), host.click(name));
        host.run(3000);
        // Tapping a row starts Details; Host follows started activities during run, so Details
        // becomes the top screen.
        assertEquals(Details.class, host.top().getClass());
        assertEquals(name, text(shownPage(), AppResources.IdRes.detail_title));
    }

    @Test
    public void listRowOpensDetailsAndPagingMovesToTheNext() throws Exception {
        openDetails("Spring");
        ((ViewPager) host.top().findViewById(R.id.pager)).setCurrentItem(2);
        host.run(500);
        assertEquals("Ridge Camp", text(shownPage(), AppResources.IdRes.detail_title));
    }

    @Test
    public void nextWaterAndThePhotoShowOnceAlsoAfterLeavingAndReturning() throws Exception {
        // The photo set of the trail, downloaded: it holds the trailhead's photo.
        File set = new File(host.top().getFilesDir(), "hsa_library_photos/NE01SampleTrail/photos_1.zip");
        // Creates the trail's photo folder so the copy has a place to land.
        set.getParentFile().mkdirs();
        // REPLACE_EXISTING overwrites a set already at that path instead of throwing.
        Files.copy(PhotoSetTest.STORE_SET.toPath(), set.toPath(), StandardCopyOption.REPLACE_EXISTING);
        openDetails("Trailhead");
        // The next water follows the trailhead, no shelter does.
        ViewGroup next = shownPage().findViewById(AppResources.IdRes.next_previous_container);
        assertEquals(View.VISIBLE, next.getVisibility());
        // next_previous_container holds the section title and the next water's row, but no shelter
        // row.
        assertEquals(2, next.getChildCount()); // its title and its row
        // Nothing is handed to the screen on its way back; only the pause, stop, start and resume
        // cycle is exercised.
        host.leaveAndReturn(() -> { });
        host.run(500);
        next = shownPage().findViewById(AppResources.IdRes.next_previous_container);
        // Still two children after the return, so the next-water row was not added a second time.
        assertEquals(2, next.getChildCount());
        // One child in the photo scroller, so the trailhead's photo also shows only once after
        // returning.
        assertEquals(1, ((ViewGroup) shownPage().findViewById(AppResources.IdRes.photo_scroller)).getChildCount());
    }

    @Test
    public void aCategoryWithoutIconsBeforeOneWithIconsLeavesTheGuideShown() throws Exception {
        // The selector's sync stores the trail rows that the lines below edit.
        syncInTheSelector();
        // The trail's waypoint lists as the server may send them: a bare name, then "title::icons".
        Realm realm = new RealmInstances().openTrailObjectRealmFresh(host.top());
        Trail2 trail = realm.where(Trail2.class).d("androidTrailId", "NE01SampleTrail").g().get(0);
        realm.t();
        // Campsites has no :: part and comes before Water, whose part after :: is water.
        trail.setCategories("Campsites;Water::water");
        realm.A();
        realm.close();
        ((MainActivity) host.top()).onRouteChanged(); // as a route change on the map reloads the guide
        page(1);
        assertTrue(host.click("All waypoints"));
        host.run(500);
        // The guide still lists Spring, so the category without icons did not stop the list from
        // showing.
        assertTrue(host.texts().toString(), host.texts().contains("Spring"));
    }

    @Test
    public void searchFindsAWaypointByPartOfItsNameIgnoringCase() throws Exception {
        page(1);
        // The waypoint button opens the search view, whose first child is the text field typed
        // into.
        host.top().findViewById(R.id.waypoint_button).performClick();
        ViewGroup search = host.top().findViewById(R.id.search_view);
        ((EditText) search.getChildAt(0)).setText("RIDGE");
        host.run(500);
        ListView results = search.findViewById(R.id.realm_recycler_view);
        Host.layout(host.top().getWindow().getDecorView());
        // RIDGE in capitals must match only Ridge Camp: a single row in the results adapter.
        assertEquals(host.texts().toString(), 1, results.getAdapter().getCount());
        assertTrue(host.click("Ridge Camp"));
        host.run(3000);
        assertEquals("Ridge Camp", text(shownPage(), AppResources.IdRes.detail_title));
    }

    @Test
    public void chartPointTapOpensDetails() throws Exception {
        page(2);
        LineChartView chart = host.top().findViewById(R.id.chart);
        Host.layout(host.top().getWindow().getDecorView());
        PointValue spring = null;
        // Scans the points of every line for the one tagged WP002, which the tap below must open
        // as Spring.
        for (Line line : chart.getLineChartData().n()) {
            for (PointValue point : line.m()) {
                if ("WP002".equals(point.getTag())) {
                    spring = point;
                }
            }
        }
        // 790 m divided by 0.3048 m per foot is about 2592 ft, checked with a tolerance of 5 ft.
        assertEquals(790 / 0.3048, spring.getY(), 5); // feet
        // Chart values are turned into screen pixels after the layout above, so the tap lands
        // where the point is drawn.
        float x = chart.getChartComputator().computeRawX(spring.getX());
        float y = chart.getChartComputator().computeRawY(spring.getY());
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same pixels make a single tap on the point.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(500);
        // The tap shows Spring's name together with a Detail page button, which is then clicked.
        assertTrue(host.texts().toString(), host.texts().contains("Spring"));
        assertTrue(host.click("Detail page"));
        host.run(3000);
        assertEquals("Spring", text(shownPage(), AppResources.IdRes.detail_title));
    }

    @Test
    public void signedInUserPostsACommentAndSeesIt() throws Exception {
        // Logs in through Parse before Details opens; the posted comment then carries this user's
        // name, as the hiker posted on check shows.
        ParseUser.logIn("hiker", "hiker-pass");
        openDetails("Trailhead");
        View shown = shownPage();
        shown.findViewById(AppResources.IdRes.register_button_add).performClick();
        ((EditText) shown.findViewById(AppResources.IdRes.register_edit)).setText("Parking was full by 8.");
        shown.findViewById(AppResources.IdRes.register_button_confirm).performClick();
        host.run(1000);
        // An OK dialog follows the post and has to be dismissed before the page shows the comment.
        assertTrue(host.click("OK"));
        host.run(500);
        assertTrue(text(shownPage(), AppResources.IdRes.register_text).contains("hiker posted on"));
        assertTrue(text(shownPage(), AppResources.IdRes.register_text).contains("Parking was full by 8."));
    }

    /** The trail selector, opened as the map menu opens it, syncs the catalogue and the comments
     *  near its trails; back returns to the map. */
    private void syncInTheSelector() throws Exception {
        // The selector is started directly with its Intent and becomes the top screen.
        host.open(new Intent(host.top(), SelectorActivity.class));
        host.run(1500);
        assertTrue(host.click("Cancel")); // the filter tip
        host.run(3000);
        // Back on the selector; run then lets Host pop it once it finishes and resume the map
        // below it.
        host.top().onBackPressed();
        host.run(1000);
    }

    @Test
    public void commentOnTheServerAppearsAfterSyncOnce() throws Exception {
        syncInTheSelector();
        openDetails("Spring");
        assertEquals(1, seededComments());
        // The next start syncs the comments again and keeps one copy.
        host.top().finish();
        host = new Host();
        host.launch();
        host.run(6000);
        openDetails("Spring");
        assertEquals(1, seededComments());
    }

    /** How often the comment seeded on the server shows on the Details page. */
    private int seededComments() {
        String comments = text(shownPage(), AppResources.IdRes.register_text);
        // With limit -1 trailing empty pieces are kept, so the piece count minus one is the number
        // of occurrences. A text ending with the comment once splits into two pieces, giving 1.
        return comments.split("Spring was flowing well.", -1).length - 1;
    }
}
