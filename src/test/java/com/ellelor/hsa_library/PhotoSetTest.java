/*
 * Drives the photo set screen as Details opens it for waypoint WP001, against the archive found
 * under the hsa.s3.store property, and checks where the user lands after a download, a delete and
 * a failed transfer. Setup stores the trail identity, the expected archive size and the trail id
 * set, and inserts the one waypoint that Details needs in order to stay open. The transfer runs on
 * its own thread, so tests poll host.top() up to 120 times at 250 ms each, about 30 seconds,
 * rather than waiting a fixed time.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.RealmInstances;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipFile;

/** The photo set screen as Details opens it for a waypoint. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSetTest {
    static final String TRAIL = "NE01SampleTrail";
    /**
     * The store keeps the set under NE01/AndroidPhotos, while the app installs it under its
     * internal files directory, as the archive field in setup shows.
     */
    static final File STORE_SET = new File(System.getProperty("hsa.s3.store"), "NE01/AndroidPhotos/photos_1.zip");

    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();
    File archive;

    /** A returning user on the free default trail, with what the app stored from the server. */
    @Before
    public void returningUser() {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs), Context.MODE_PRIVATE);
        prefs.edit().putString("trail_identity", TRAIL).putLong("photo_size_" + TRAIL, STORE_SET.length())
                .putStringSet("ios_trailIds_set", new HashSet<>(Arrays.asList("NE01;" + TRAIL))).commit();
        AppDefaults.Constants.mapKey = TRAIL; // as MainActivity's start sets it from trail_identity
        // Internal files directory, unlike the external one the maps use.
        archive = new File(app.getFilesDir(), "hsa_library_photos/" + TRAIL + "/photos_1.zip");
        // the waypoint Details opens on; with none, Details closes at once
        Realm waypoints = new RealmInstances().openWaypointsRealm(app);
        waypoints.e(new Waypoint(1, TRAIL, TRAIL, "Sample Trail", "Trailhead", "WP001", "W1", "town",
                45.0, -71.0, 300, 0, "The trailhead.", "", "", "Sample Trail", "The trailhead."));
        waypoints.A();
    }

    Button openFromDetails() throws Exception {
        // CAME_FROM_DETAILS and waypoint_id tell the screen where to return; later asserts check
        // that WP001 is carried back.
        host.open(new Intent().setClass(app, PhotoLoader.class)
                .putExtra("CAME_FROM_DETAILS", true).putExtra("waypoint_id", "WP001"));
        host.run(100);
        return host.top().findViewById(R.id.start_button);
    }

    void click(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Longer than the open step, so the dialog's action has time to take effect.
        host.run(300);
    }

    /** Start download, then "Continue" on the mobile-data warning. */
    void download() throws Exception {
        Button start = openFromDetails();
        assertEquals(app.getString(R.string.start_download), start.getText().toString());
        start.performClick();
        host.run(100);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void downloadReturnsToDetailsAndDeleteAfterConfirmingRemovesTheSet() throws Exception {
        download();
        // Stops as soon as Details is on top, or after about 30 seconds.
        for (int i = 0; i < 120 && !(host.top() instanceof Details); i++) {
            host.run(250); // the transfer runs on its own thread
        }
        assertTrue(host.top() instanceof Details);
        assertEquals("WP001", host.top().getIntent().getStringExtra("waypoint_id"));
        try (ZipFile zip = new ZipFile(archive)) { // where Details' photo strip reads it
            // The installed archive must hold the photo keyed by the waypoint id.
            assertNotNull(zip.getEntry("WP001/photo1.jpg"));
        }

        Button start = openFromDetails();
        assertEquals(app.getString(R.string.delete_photos), start.getText().toString());
        start.performClick();
        // Declining the delete confirmation must keep the archive.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(archive.isFile());

        start.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(archive.exists());
    }

    @Test
    public void aFailedDownloadRelaunchesWithConnectionLostAndTheWayBackToDetails() throws Exception {
        String store = System.getProperty("hsa.s3.store");
        System.setProperty("hsa.s3.store", store + "-unreachable");
        try {
            download();
            // Polls until the relaunched screen carries LOST_CONNECTION, restoring the store
            // property even if this times out.
            for (int i = 0; i < 120 && !host.top().getIntent().getBooleanExtra("LOST_CONNECTION", false); i++) {
                host.run(250); // the transfer runs on its own thread
            }
        } finally {
            System.setProperty("hsa.s3.store", store);
        }
        assertTrue(host.top().getIntent().getBooleanExtra("LOST_CONNECTION", false));
        // The relaunch keeps waypoint_id, so the screen can still go back to the same Details.
        assertEquals("WP001", host.top().getIntent().getStringExtra("waypoint_id"));
        assertTrue(host.texts().contains(app.getString(R.string.the_connection_to_the_server_was_lost)));
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(host.texts().contains(app.getString(R.string.the_connection_to_the_server_was_lost)));
    }
}
