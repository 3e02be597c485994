/*
 * Drives the trail selector under Robolectric from a fresh start against the seeded local backend.
 * Each test launches through Host, answers the agreement dialog and waits in loaded until the LIST
 * tab's expandable list holds trail ids and no dialog shows. Checks read the list adapter's group
 * ids and the map tab's markers, and follow the result code and newTrailId extra that a pick sets
 * on the selector. Users and roles are made through PurchaseTest.request and logged in before
 * agreeing, so the catalogue loaded afterwards reflects that user's roles.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.ellelor.hsa_library.purchase.MainPurchaseActivity;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The trail selector as MainActivity opens it on a first start, against the seeded local backend. */
@RunWith(RobolectricTestRunner.class)
public class SelectorTest {
    /**
     * One Host per test; the offline test makes a second one for the later launch.
     */
    private final Host host = new Host();

    @Test
    public void firstOpenDownloadsTheCatalogueIntoTheListAndMap() throws Exception {
        SelectorActivity selector = agree();
        // The admin-only trail stays hidden from a user without a role.
        assertEquals("[NE01SampleTrail, NE02LakeLoop, NE03NotchBundle]", listed(selector).toString());
        // One marker per listed trail.
        assertEquals(3, map(selector).markers.size());
    }

    @Test
    public void disagreeReturns6000AndTheAppCloses() throws Exception {
        host.launch();
        // Time for the agreement dialog to appear before its button is read.
        host.run(1500);
        Activity selector = host.top();
        // The negative button declines the agreement.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(500);
        // The result code is read from the selector's shadow even after it finished.
        assertEquals(6000, shadowOf(selector).getResultCode());
        // MainActivity must be on top and finishing, so the app closes.
        assertTrue(host.top() instanceof MainActivity && host.top().isFinishing());
    }

    @Test
    public void pickingTheFreeTrailReturns1000WithItsFiles() throws Exception {
        SelectorActivity selector = agree();
        pickOnTheList(selector, "NE01SampleTrail", "Sample Ridge Trail");
        assertEquals(1000, shadowOf(selector).getResultCode());
        assertEquals("NE01SampleTrail", shadowOf(selector).getResultIntent().getStringExtra("newTrailId"));
        File dir = new File(selector.getFilesDir(), "NE01SampleTrail");
        // The pick leaves the trail's files under filesDir in a folder named by its id; both must
        // be non-empty.
        assertTrue(new File(dir, "waypoints.json").length() > 0 && new File(dir, "tracks.ghon").length() > 0);
    }

    @Test
    public void openedAgainAfterAPickOnTheListItOpensOnTheListAndTheMapStillWorks() throws Exception {
        pickOnTheList(agree(), "NE01SampleTrail", "Sample Ridge Trail");
        host.run(1500);
        ((MainActivity) host.top()).onMenuRefresh(); // the map menu's trail selector item
        SelectorActivity selector = loaded(host);
        // Reopened on page 1, the LIST tab where the pick was made.
        assertEquals(1, selector.viewPager.getCurrentItem());
        assertEquals("[NE01SampleTrail, NE02LakeLoop, NE03NotchBundle]", listed(selector).toString());
        click(selector, "MAP");
        // The MAP tab is page 0.
        assertEquals(0, selector.viewPager.getCurrentItem());
        assertEquals(3, map(selector).markers.size());
    }

    @Test
    public void laterOpenOfflineLoadsTheCatalogueFromTheLocalDatastore() throws Exception {
        agree();
        // Null active network info makes the device look offline for the second launch.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new Host relaunches while data stored by the first run stays.
        Host later = new Host();
        later.launch();
        SelectorActivity selector = loaded(later);
        assertEquals(3, listed(selector).size());
        assertEquals(3, map(selector).markers.size());
        // No internet alert may show, since the catalogue came from the local datastore.
        assertFalse(later.texts().contains(selector.getString(R.string.internet_connection_alert)));
    }

    @Test
    public void aFilterNarrowsBothTabsAndResetRestoresThem() throws Exception {
        SelectorActivity selector = agree();
        selector.getWindow().getDecorView().findViewById(R.id.search).performClick();
        host.run(500);
        Activity filter = host.top();
        // The Difficulty section is tapped open before its Easy row can be ticked.
        click(filter, "Difficulty");
        host.run(200);
        check(filter, "Easy");
        click(filter, selector.getString(R.string.apply));
        host.run(1000);
        // Only the easy trail remains on the list, and only its pin on the map.
        assertEquals("[NE02LakeLoop]", listed(selector).toString());
        assertEquals(1, map(selector).markers.size());
        // Reset is tapped from the LIST tab.
        click(selector, "LIST");
        click(selector, selector.getString(R.string.reset));
        host.run(500);
        assertEquals(3, listed(selector).size());
        assertEquals(3, map(selector).markers.size());
    }

    @Test
    public void helpShowsTheHelpOfTheShownTab() throws Exception {
        SelectorActivity selector = agree();
        selector.findViewById(R.id.help_button).performClick();
        host.run(300);
        // A first open shows the MAP tab, so the map's help text is expected.
        assertTrue(host.texts().contains(selector.getString(R.string.help_map_selector)));
    }

    @Test
    public void anAdminOfTheAppGroupSeesTheAdminOnlyTrail() throws Exception {
        host.launch();
        host.run(1500);
        // Logged in before agreeing, so the catalogue is loaded for this user.
        ParseUser.logIn("trailadmin", "admin-pass");
        SelectorActivity selector = agreeShown();
        // The admin sees the fourth, admin-only trail too.
        assertEquals("[NE01SampleTrail, NE02LakeLoop, NE03NotchBundle, NE04Preview]", listed(selector).toString());
        assertEquals(4, map(selector).markers.size());
    }

    @Test
    public void aUserWhoMayReadTheAdminRoleButIsNotInItSeesNoAdminOnlyTrail() throws Exception {
        host.launch();
        host.run(1500);
        try {
            // An IOException from the request, such as for a user left from before, is swallowed;
            // the login below needs only that the user exists.
            PurchaseTest.request("POST", "/users", "{\"username\":\"rolereader\",\"password\":\"reader-pass\"}");
        } catch (IOException made) {
        }
        String user = ParseUser.logIn("rolereader", "reader-pass").getObjectId();
        // An "admin" role with no users, which only this user may read.
        try {
            // An admin role with no users, readable only by this user.
            PurchaseTest.request("POST", "/roles", "{\"name\":\"admin\",\"ACL\":{\"" + user + "\":{\"read\":true}}}");
        } catch (IOException made) {
        }
        SelectorActivity selector = agreeShown();
        // Reading the role is not membership, so the admin-only trail stays hidden.
        assertEquals("[NE01SampleTrail, NE02LakeLoop, NE03NotchBundle]", listed(selector).toString());
        assertEquals(3, map(selector).markers.size());
    }

    @Test
    public void aFreeAccessTrailRoleOpensThePaidAdminOnlyTrail() throws Exception {
        host.launch();
        host.run(1500);
        // The seeded user and role, made here too for a database seeded before they were added.
        String role = "FreeAccessTrail-NE04";
        try {
            PurchaseTest.request("POST", "/users", "{\"username\":\"previewer\",\"password\":\"preview-pass\"}");
        } catch (IOException seeded) {
        }
        String user = ParseUser.logIn("previewer", "preview-pass").getObjectId();
        try {
            // The role is readable by its own members and gets the user added through an
            // AddRelation on its users.
            PurchaseTest.request("POST", "/roles", "{\"name\":\"" + role + "\",\"ACL\":{\"role:" + role
                    + "\":{\"read\":true}},\"users\":{\"__op\":\"AddRelation\",\"objects\":[{\"__type\":"
                    + "\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user + "\"}]}}");
        } catch (IOException seeded) {
        }
        SelectorActivity selector = agreeShown();
        pickOnTheList(selector, "NE04Preview", "Preview Trail");
        // The role opens the paid trail without a purchase, so the pick returns 1000.
        assertEquals(1000, shadowOf(selector).getResultCode());
        assertEquals("NE04Preview", shadowOf(selector).getResultIntent().getStringExtra("newTrailId"));
    }

    @Test
    public void aPinsLabelOpensTheFreeTrailAndAPaidOnesPurchaseScreen() throws Exception {
        SelectorActivity selector = agree();
        tapPin(selector, "NE02LakeLoop", "Lake Loop");
        // The paid trail's label opens the purchase screen instead of returning a result.
        assertTrue(host.top() instanceof MainPurchaseActivity);
        // Back returns to the selector for the second tap.
        host.top().onBackPressed();
        host.run(1000);
        tapPin(selector, "NE01SampleTrail", "Sample Ridge Trail");
        assertEquals(1000, shadowOf(selector).getResultCode());
        assertEquals("NE01SampleTrail", shadowOf(selector).getResultIntent().getStringExtra("newTrailId"));
    }

    // --- driving the screens ---

    private SelectorActivity agreeShown() throws Exception {
        // The positive button agrees; loaded then waits for the catalogue.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        return loaded(host);
    }

    /** Picks the trail on the LIST tab: its group expanded, then its row tapped. */
    private void pickOnTheList(SelectorActivity selector, String id, String name) throws Exception {
        click(selector, "LIST");
        // The group's index is the id's position among the listed groups.
        list(selector).expandGroup(listed(selector).indexOf(id));
        host.run(200);
        // The second view showing the name, index 1 in tree order, is tapped; the first is passed
        // over.
        click(selector, name, 1);
        host.run(500);
    }

    /** Taps the trail's pin on the map as a finger would, then the label it shows. */
    private void tapPin(SelectorActivity selector, String id, String name) throws Exception {
        // Laid out first so the pins have screen positions.
        Host.layout(selector.getWindow().getDecorView());
        MapView map = map(selector);
        for (Marker pin : map.markers) {
            // The snippet must start with the id and a semicolon, so an id that is only a prefix
            // of another does not match.
            if (pin.getSnippet().startsWith(id + ";")) {
                Point p = map.getProjection().toScreenLocation(pin.getPosition());
                long now = SystemClock.uptimeMillis();
                // Five pixels above the point, on the pin's image.
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
            }
        }
        host.run(300);
        List<View> label = new ArrayList<>();
        collect(map, name, label);
        View window = label.get(0);
        while (!window.hasOnClickListeners()) window = (View) window.getParent();
        window.performClick();
        host.run(1000);
    }


    private SelectorActivity agree() throws Exception {
        host.launch();
        host.run(1500);
        return agreeShown();
    }

    /** Runs until the selector's list holds the catalogue and no dialog is open. */
    private static SelectorActivity loaded(Host host) throws Exception {
        host.run(500);
        SelectorActivity selector = (SelectorActivity) host.top();
        // Up to 40 more rounds of 500 after the first 500; it returns even if still not loaded,
        // leaving the assertions to fail.
        for (int i = 0; i < 40 && (list(selector).getExpandableListAdapter() == null
                || list(selector).getExpandableListAdapter().getGroupCount() == 0 || syncing(selector)); i++) {
            host.run(500);
        }
        return selector;
    }

    private static boolean syncing(SelectorActivity selector) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any dialog still showing counts, the agreement dialog included.
            if (dialog.isShowing()) return true;
        }
        return false;
    }

    private static View button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is assumed to be an AlertDialog; the cast fails otherwise.
        return ((AlertDialog) dialog).getButton(which);
    }

    private static android.widget.ExpandableListView list(SelectorActivity selector) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; position
        // 1 is the list.
        TrailListFragment fragment = (TrailListFragment) selector.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        return (android.widget.ExpandableListView) fragment.getListView();
    }

    private static List<String> listed(SelectorActivity selector) {
        ExpandableListAdapter adapter = list(selector).getExpandableListAdapter();
        List<String> ids = new ArrayList<>();
        // Each group is a trail id String.
        for (int i = 0; i < adapter.getGroupCount(); i++) ids.add((String) adapter.getGroup(i));
        return ids;
    }

    private static MapView map(SelectorActivity selector) {
        // The first MapView in the selector's tree, or null when the map tab has none.
        return find(selector.getWindow().getDecorView(), MapView.class);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the n-th shown view with this text, as a finger would: its clickable row or the list's item. */
    private static void click(Activity activity, String text, int... nth) {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at 1080 by 1920 so views have sizes before the search; collect
        // skips views that are not VISIBLE.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<View> hits = new ArrayList<>();
        collect(root, text, hits);
        // With no nth given, the first match is used.
        View view = hits.get(nth.length > 0 ? nth[0] : 0);
        // Walks up from the matched view: the first clickable or listening view is clicked; if
        // instead the parent is an AdapterView, the view is clicked as that adapter's item. If
        // neither is found the tap does nothing.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> parent = (AdapterView<?>) v.getParent();
                int position = parent.getPositionForView(v);
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Ticks the check box in the row that shows this text. */
    private static void check(Activity activity, String text) {
        // The row is tapped first, then its check box is ticked.
        click(activity, text);
        List<View> hits = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, hits);
        // The check box is searched for within the text's parent row.
        find((View) hits.get(0).getParent(), android.widget.CheckBox.class).performClick();
    }

    private static void collect(View view, String text, List<View> out) {
        // Views that are not VISIBLE, and their whole subtrees, are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // The whole text must match exactly, case included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, out);
        }
    }
}
