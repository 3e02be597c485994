/*
 * Drives the offline map download screen under Robolectric against the archive found under the
 * hsa.s3.store system property, and checks what a download, delete, cancel or failed listing
 * leaves in preferences, on disk and in the tile overlay. Each test starts from returningUser,
 * which stores the trail identity and the expected archive size, and then opens TileLoader through
 * the shared Host, advancing it with host.run between steps. The download helper presses start and
 * then the positive button of the latest dialog, so the mobile-data warning has to be the newest
 * dialog at that moment. Tests that repoint the store restore the property in a finally block, so
 * a failing test does not change the store the later tests see.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.google.android.gms.maps.model.TileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The offline map screen as the map menu opens it, and the offline overlay serving its tiles. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {
    static final String TRAIL = "NE01SampleTrail";
    /**
     * The archive as the store holds it: its length becomes the stored map size, and its entries
     * are the bytes the overlay must serve. The relative path matches the one installed() rebuilds
     * on the device side.
     */
    static final File STORE_SET = new File(System.getProperty("hsa.s3.store"),
            "hsa_library_maps/feet/" + TRAIL + "/" + TRAIL + "_maps.zip");

    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setup; tests read PREF_MAPS_ plus the trail from it to see whether a set counts
     * as installed ("-1"), deleted ("1") or never installed (null).
     */
    SharedPreferences prefs;

    /** A returning user on the free default trail, with the map sizes the app stored from the server. */
    @Before
    public void returningUser() {
        prefs = app.getSharedPreferences(app.getString(R.string.prefs), Context.MODE_PRIVATE);
        // commit writes synchronously, so both values are in place before the screen is opened and
        // reads them.
        prefs.edit().putString("trail_identity", TRAIL).putLong("map_size_-1_" + TRAIL, STORE_SET.length()).commit();
        AppDefaults.Constants.mapKey = TRAIL; // as MainActivity's start sets it from trail_identity
    }

    TileLoader openFromMapMenu() throws Exception {
        // An Intent with no extras, as the map menu sends it; the run afterwards lets the screen
        // set the start button's text before it is asserted.
        TileLoader screen = (TileLoader) host.open(new Intent().setClass(app, TileLoader.class));
        host.run(100);
        return screen;
    }

    /**
     * Only works for AlertDialog, since getButton is looked up on the cast; the run afterwards
     * lets the click's handler take effect before the caller asserts.
     */
    void click(Dialog dialog, int which) throws Exception {
        ((AlertDialog) dialog).getButton(which).performClick();
        host.run(100);
    }

    File installed() {
        // The first external files directory for hsa_library_maps ends in files/hsa_library_maps,
        // so its parent is files and the store's relative path is rebuilt beneath it, e.g.
        // files/hsa_library_maps/feet/NE01SampleTrail/NE01SampleTrail_maps.zip.
        return new File(app.getExternalFilesDirs("hsa_library_maps")[0].getParentFile(), "hsa_library_maps/feet/" + TRAIL + "/" + TRAIL + "_maps.zip");
    }

    /** Start download, then "Continue" on the mobile-data warning. */
    void download(TileLoader screen) throws Exception {
        screen.startButton.performClick();
        host.run(100);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // A longer run than the other steps, giving the transfer and install time to finish before
        // the caller checks the result.
        host.run(400);
    }

    @Test
    public void downloadInstallsTheSetAndTheOverlayServesItsTiles() throws Exception {
        TileLoader screen = openFromMapMenu();
        assertEquals(app.getString(R.string.start_download), screen.startButton.getText().toString());
        download(screen);

        assertTrue(screen.isFinishing());
        // A successful install sets both the trail's own key and the default preferences'
        // PREF_MAPS to "-1".
        assertEquals("-1", prefs.getString("PREF_MAPS_" + TRAIL, null));
        assertEquals("-1", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_MAPS", null));
        TileProvider overlay = new OfflineTileProvider(256, 256, app) {};
        // getTile takes x, y and zoom, while the archive entry is named zoom/x/y, so tile (2473,
        // 2970) at zoom 13 must come back byte for byte as entry 13/2473/2970.png.
        try (ZipFile zip = new ZipFile(STORE_SET); InputStream tile = zip.getInputStream(zip.getEntry("13/2473/2970.png"))) {
            assertArrayEquals(tile.readAllBytes(), overlay.getTile(2473, 2970, 13).data);
        }
        // The neighbouring column 2474 has no entry, and the overlay must answer with the NO_TILE
        // marker itself.
        assertSame(TileProvider.NO_TILE, overlay.getTile(2474, 2970, 13));

        TileLoader again = openFromMapMenu();
        assertEquals(app.getString(R.string.delete_maps), again.startButton.getText().toString());
        assertEquals(0, new NetworkStatus().getMapStatus(app)); // the map's download prompt stays hidden
    }

    @Test
    public void deleteAfterConfirmingRemovesTheSetAndTurnsTheOverlayOff() throws Exception {
        download(openFromMapMenu());
        TileLoader screen = openFromMapMenu();
        screen.startButton.performClick();
        // Declining the delete confirmation must leave the installed archive in place.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(installed().isFile());

        screen.startButton.performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(installed().exists());
        assertTrue(screen.isFinishing());
        assertEquals("1", prefs.getString("PREF_MAPS_" + TRAIL, null));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_MAPS", null));
    }

    @Test
    public void cancellingMidwayAsksThenStopsWithoutInstalling() throws Exception {
        List<Runnable> network = new ArrayList<>();
        // AsyncTask work is collected in the list rather than run, so the transfer is held back
        // while the cancel dialogs are exercised.
        ShadowPausedAsyncTask.overrideExecutor(network::add); // the transfer has not got far yet
        TileLoader screen = openFromMapMenu();
        download(screen);
        Dialog progress = screen.progressDialog;
        assertTrue(progress.isShowing());

        // Cancelling the progress dialog asks for confirmation; the negative answer must keep the
        // progress showing.
        progress.cancel(); // back while the progress shows
        host.run(100);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(progress.isShowing());

        progress.cancel();
        host.run(100);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The held tasks only run after the cancel was confirmed, so the transfer must stop
        // without installing, and the screen stays open.
        network.forEach(Runnable::run);
        host.run(300);
        assertFalse(progress.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(prefs.getString("PREF_MAPS_" + TRAIL, null));
        assertFalse(installed().exists());
    }

    @Test
    public void aFailedListingRelaunchesWithConnectionLostAndKeepsTheMapType() throws Exception {
        String store = System.getProperty("hsa.s3.store");
        // Points the store at a sibling path, so the listing fails.
        System.setProperty("hsa.s3.store", store + "-unreachable");
        try {
            // as the settings' map type change opens it, for satellite maps
            TileLoader screen = (TileLoader) host.open(new Intent().setClass(app, TileLoader.class).putExtra("TOPO_TYPE", "-3"));
            host.run(100);
            download(screen);
        } finally {
            System.setProperty("hsa.s3.store", store);
        }
        // The top activity is the screen relaunched with LOST_CONNECTION, which shows the
        // lost-connection message until its positive button is pressed.
        TileLoader relaunched = (TileLoader) host.top();
        assertTrue(relaunched.getIntent().getBooleanExtra("LOST_CONNECTION", false));
        assertTrue(host.texts().contains(app.getString(R.string.the_connection_to_the_server_was_lost)));
        assertEquals("satellite", relaunched.currentMapType);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(host.texts().contains(app.getString(R.string.the_connection_to_the_server_was_lost)));
    }

    @Test
    public void anArchiveTheStoreListsButCannotServeIsAFailureNotAnInstall() throws Exception {
        File store = Files.createTempDirectory("s3-store").toFile();
        File listed = new File(store, "hsa_library_maps/feet/" + TRAIL + "/" + TRAIL + "_maps.zip");
        listed.getParentFile().mkdirs();
        // A dangling symlink is listed as the archive, but opening it fails. This needs a file
        // system that supports symbolic links.
        Files.createSymbolicLink(listed.toPath(), new File(store, "gone.zip").toPath()); // listed, its object gone
        String given = System.getProperty("hsa.s3.store");
        System.setProperty("hsa.s3.store", store.getPath());
        try {
            download(openFromMapMenu());
        } finally {
            System.setProperty("hsa.s3.store", given);
        }
        assertTrue(host.top().getIntent().getBooleanExtra("LOST_CONNECTION", false));
        assertTrue(host.texts().contains(app.getString(R.string.the_connection_to_the_server_was_lost)));
        // A failed install must leave the trail's map key unset.
        assertNull(prefs.getString("PREF_MAPS_" + TRAIL, null));
    }
}
