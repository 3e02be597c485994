package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.ellelor.hsa_library.hellocharts.model.Line;
import com.ellelor.hsa_library.hellocharts.model.PointValue;
import com.ellelor.hsa_library.hellocharts.view.LineChartView;
import com.ellelor.hsa_library.model.Trail3;
import com.ellelor.hsa_library.utils.RealmInstances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.prefs), Context.MODE_PRIVATE);
    }

    /** A returning user's stored state: the trail chosen before, the selector not to open again. */
    private static SharedPreferences.Editor returningUser() {
        return prefs().edit().putString("trail_identity", "NE01SampleTrail").putBoolean("pref_show_selector", false);
    }

    @Test
    public void mainScreenShowsThreeTabsThatSwitchWithThePager() throws Exception {
        returningUser().commit();
        Host host = new Host();
        MainActivity main = (MainActivity) host.launch();
        host.run(1000);
        ActionBar bar = main.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("MAP", bar.getTabAt(0).getText().toString());
        assertEquals("GUIDE", bar.getTabAt(1).getText().toString());
        assertEquals("ELEVATION", bar.getTabAt(2).getText().toString());
        bar.selectTab(bar.getTabAt(2));
        host.run(100);
        assertEquals(2, main.viewPager.getCurrentItem());
        main.viewPager.setCurrentItem(1);
        host.run(100);
        assertEquals(1, bar.getSelectedNavigationIndex());
        // Back steps to the previous page before it offers to close the app.
        main.onBackPressed();
        host.run(100);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(0, bar.getSelectedNavigationIndex());
    }

    @Test
    public void backOnTheMapAsksToCloseAndKeepOpenKeepsTheApp() throws Exception {
        returningUser().commit();
        Host host = new Host();
        MainActivity main = (MainActivity) host.launch();
        host.run(1000);
        main.onBackPressed();
        host.run(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.close_app_question), shadowOf(dialog).getMessage().toString());
        Button keepOpen = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.keep_open), keepOpen.getText().toString());
        keepOpen.performClick();
        host.run(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(main, host.top());
    }

    /** The last rating prompt shown, if any. */
    private static AlertDialog ratingPrompt() {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
            if (message != null && message.toString().equals(RuntimeEnvironment.getApplication().getString(R.string.request_rating))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    @Test
    public void ratingPromptComesOnTheEleventhOpenUntilTurnedOff() throws Exception {
        returningUser().putInt("app_opened", 10).commit();
        Host host = new Host();
        host.launch();
        host.run(300);
        assertNull("no prompt before the eleventh open", ratingPrompt());
        assertEquals(11, prefs().getInt("app_opened", 0));
        host.top().finish();

        host = new Host();
        MainActivity main = (MainActivity) host.launch();
        host.run(300);
        AlertDialog prompt = ratingPrompt();
        assertNotNull(prompt);
        assertEquals(0, prefs().getInt("app_opened", -1));
        CheckBox dontShow = prompt.findViewById(R.id.checkbox);
        assertEquals(main.getString(R.string.do_not_show_this_again), dontShow.getText().toString());
        dontShow.performClick();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(prefs().getBoolean("request_rating", true));
        main.finish();

        prefs().edit().putInt("app_opened", 11).commit();
        host = new Host();
        host.launch();
        host.run(300);
        assertFalse("turned off", ratingPrompt().isShowing());
    }

    @Test
    @Config(qualifiers = "mcc999") // the flavour without in-app purchases asks for location at start
    public void refusedLocationPermissionStopsTheAsking() throws Exception {
        returningUser().commit();
        Host host = new Host();
        MainActivity main = (MainActivity) host.launch();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        main.onRequestPermissionsResult(100, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(prefs().getBoolean("ask_for_location_permissions", true));
        main.finish();

        host = new Host();
        main = (MainActivity) host.launch();
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "mcc999") // the flavour without in-app purchases moves loose map files at start
    public void aLooseMapFileThatCannotBeCopiedStaysInTheOldFolder() throws Exception {
        returningUser().commit();
        Context app = RuntimeEnvironment.getApplication();
        File old = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/hsa_library_maps/feet/hsa_library_maps_1.zip");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        // The copy cannot be written: a folder already holds its name in the new place.
        new File(app.getExternalFilesDir("hsa_library_maps"), "feet/NE01SampleTrail/" + old.getName()).mkdirs();

        new Host().launch();
        assertTrue(old.exists());
        assertNull(prefs().getString("PATH_TO_MAPS_NE01SampleTrail_feet", null));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void locationAllowedWhileTheClientConnectsAgainIsFollowedOnceItConnects() throws Exception {
        returningUser().commit();
        Host host = new Host();
        MainActivity main = (MainActivity) host.launch();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The user leaves the app and answers the question on the way back, as the client connects.
        host.leaveAndReturn(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            main.onRequestPermissionsResult(100, asked,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        });
        host.run(500);
        simulateFix(main);
        host.run(500);
        assertEquals(44.2705, new GeoHelper().getStoredLocation(main).getLatitude(), 1e-4);
    }

    /** A GPS fix on the main trail, as the device's location service reports it. */
    private static void simulateFix(MainActivity main) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.2705);
        fix.setLongitude(-71.3033);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void locationFixIsStoredAndMovesTheChartMarker() throws Exception {
        // The location the app stored last time: the trailhead, 610 m up.
        returningUser().putFloat("stored_latitude", 44.2551f).putFloat("stored_longitude", -71.3201f).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host host = new Host();
        MainActivity main = (MainActivity) host.launch();
        host.run(1500);
        LineChartView chart = main.findViewById(R.id.chart);
        assertEquals(610 / 0.3048, marker(chart).g(), 5); // feet
        simulateFix(main);
        host.run(500);
        Location stored = new GeoHelper().getStoredLocation(main);
        assertEquals(44.2705, stored.getLatitude(), 1e-4);
        assertEquals(-71.3033, stored.getLongitude(), 1e-4);
        // The chart's marker moves to the trail point nearest the fix: the main trail's third, 905 m up.
        assertEquals(905 / 0.3048, marker(chart).g(), 5);
    }

    /** The elevation chart's "my_location" point. */
    private static PointValue marker(LineChartView chart) {
        PointValue marker = null;
        for (Line line : chart.getLineChartData().n()) {
            for (PointValue point : line.m()) {
                marker = "my_location".equals(point.e()) ? point : marker;
            }
        }
        return marker;
    }

    @Test
    public void trailPickedInTheSelectorBecomesTheMainScreensTrail() throws Exception {
        // A user who accepted the terms and last looked at the paid Lake Loop; the selector opens.
        prefs().edit().putBoolean("legal_notice", true).putBoolean("new_legal_notice", true)
                .putInt("tou_version", 2).putString("trail_identity", "NE02LakeLoop").commit();
        Host host = new Host();
        MainActivity main = (MainActivity) host.launch();
        ExpandableListView trails = null;
        for (int i = 0; i < 60 && (trails == null || trails.getExpandableListAdapter() == null
                || trails.getExpandableListAdapter().getGroupCount() < 3); i++) {
            host.run(500);
            TrailListFragment list = host.top() instanceof SelectorActivity ? (TrailListFragment) ((SelectorActivity) host.top())
                    .getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1") : null;
            trails = list == null ? null : (ExpandableListView) list.getListView();
        }
        assertEquals("NE02LakeLoop", AppDefaults.Constants.mapKey);
        host.click("LIST");
        int group = 0;
        while (!"NE01SampleTrail".equals(trails.getExpandableListAdapter().getGroup(group))) {
            group++;
        }
        trails.expandGroup(group);
        host.run(200);
        // A tap on the trail's row under its group.
        Host.layout(host.top().getWindow().getDecorView());
        int row = trails.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        assertTrue(tap(trails.getChildAt(row - trails.getFirstVisiblePosition())));
        host.run(3000);
        assertEquals(main, host.top());
        assertEquals("NE01SampleTrail", AppDefaults.Constants.mapKey);
        assertEquals("NE01SampleTrail", prefs().getString("trail_identity", null));
        assertFalse(prefs().getBoolean("pref_show_selector", true));
        // The free trail is loaded for the map: its lines are in the trail line store.
        Realm lines = new RealmInstances().openTrailLineRealm(main);
        assertTrue(lines.where(Trail3.class).d("selectionId", "NE01SampleTrail").g().size() > 0);
        lines.close();
    }

    /** Taps the first view of the tree that reacts to a tap. */
    private static boolean tap(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
