/*
 * Drives the app's start and its catalogue sync under Robolectric through the Host helper, then
 * reads what landed in the Realm stores and the shared preferences. The first test lets a full
 * launch run until the filter store holds the Moderate difficulty key, polling in half-second
 * steps. The other two pin hand-built ParseObjects into Parse's local datastore, remove the active
 * network, and call a DataSyncManager load directly. Each test writes the preferences it relies on
 * before it launches, because the app reads them during its start.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellelor.hsa_library.model.FilterHeader;
import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.model.FilterKey;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.utils.DataSyncManager;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The app's start against the local backend: MainActivity's loadConfig fetches the config route over
 * HTTPS with the pinned CA and initialises Parse; the selector's first sync stores the TrailObject
 * rows as Trail2 and then the filters.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {

    @Test
    public void startReachesTheServerAndStoresTrailsAndFilters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A user who accepted the terms: the selector starts the first sync at once.
        context.getSharedPreferences("hsa_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("legal_notice", true).putBoolean("new_legal_notice", true).putInt("tou_version", 2).commit();
        // Host.launch resets Parse's static client first, so this start initialises Parse as a
        // fresh process would.
        Host host = new Host();
        host.launch();
        List<String> ids = new ArrayList<>();
        // moderate stays null until the filter store holds the key, and that ends the loop. The
        // bound of 60 turns of run(500) gives the sync about half a minute, after which the
        // assertions below fail instead of the test hanging.
        List<String> moderate = null;
        for (int i = 0; i < 60 && moderate == null; i++) {
            host.run(500);
            // The filter store is opened and closed inside each turn, so no Realm instance stays
            // open across the run calls.
            Realm filters = new RealmInstances().getFilterRealm(context);
            FilterKey key = filters.where(FilterKey.class).d(FilterKey.FILTER_NAME, "Difficulty:Moderate").i();
            moderate = key == null ? null : key.getNames();
            filters.close();
        }

        // PARSE_URL in the encrypted preferences singleton shows the config route was fetched and
        // stored before the sync.
        assertTrue(com.pddstudio.preferences.encrypted.EncryptedPreferences.getSingletonInstance().contains("PARSE_URL"));
        // The count goes through the now-initialised Parse client, not the local stores. Four rows
        // are on the server, one more than the three trails expected locally below.
        assertEquals(4, ParseQuery.getQuery("TrailObject").count());

        Realm trails = new RealmInstances().getTrailInfoRealm(context);
        for (Trail2 trail : trails.where(Trail2.class).g()) {
            ids.add(trail.getAndroidTrailId());
        }
        trails.close();
        // Sorted so the check does not depend on the order Realm returns the rows in; the expected
        // list is alphabetical.
        java.util.Collections.sort(ids);
        // The admin-only trail stays hidden from a user who holds no admin role.
        assertEquals(Arrays.asList("NE01SampleTrail", "NE02LakeLoop", "NE03NotchBundle"), ids);

        Realm filters = new RealmInstances().getFilterRealm(context);
        assertEquals(2, filters.where(FilterHeader.class).g().size());
        // This is the names list read inside the loop, the value whose arrival ended it.
        assertEquals(Arrays.asList("NE01SampleTrail"), moderate);
        assertTrue(filters.where(FilterKey.class).d(FilterKey.FILTER_NAME, "Day hike/Shape:Loop").i() != null);
        // At least one FilterItem row is stored alongside the headers and keys.
        assertTrue(filters.where(FilterItem.class).g().size() > 0);
        filters.close();
    }

    /**
     * The app's start up to the terms (Parse set up, no sync yet), the given records cached in the
     * local datastore as an earlier sync leaves them, then an offline later start's catalogue load.
     */
    private static Boolean loadCachedOffline(Host host, ParseObject... cached) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        host.launch();
        // About 1.5 s of looping brings the start up to the terms. Unlike the first test, no
        // legal_notice preference is written, so no sync runs and adds rows.
        host.run(1500);
        // Marks the app as opened before, so the load below is a later start's.
        context.getSharedPreferences("hsa_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_open", false).commit();
        for (ParseObject object : cached) {
            // Each record is stamped with this build's app_group string before it is pinned to the
            // local datastore.
            object.put("appGroup", context.getString(R.string.app_group));
            object.pin();
        }
        // A null active network makes the device look offline, so the load has only the pinned
        // records to work from.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A one-slot array lets the lambda hand back the outcome; null means the listener has not
        // fired yet.
        Boolean[] result = new Boolean[1];
        DataSyncManager sync = new DataSyncManager(context);
        sync.setLoadListener(success -> result[0] = success);
        sync.load(false);
        // Up to 20 turns of at least 250 ms each. If the listener never fires, null is returned
        // and the caller's assertion fails.
        for (int i = 0; i < 20 && result[0] == null; i++) {
            host.run(250);
        }
        return result[0];
    }

    /**
     * Builds an unsaved ParseObject of the given class. A null id leaves androidTrailId unset,
     * which the skipped size record relies on.
     */
    private static ParseObject record(String className, String androidTrailId) {
        ParseObject record = new ParseObject(className);
        if (androidTrailId != null) {
            record.put("androidTrailId", androidTrailId);
        }
        return record;
    }

    @Test
    public void aCachedTrailWithWholeNumberBoundsIsStoredAndASizeRecordWithoutIdIsSkipped() throws Exception {
        // The bounds are whole numbers, so put boxes them as Integer values. The stored Trail2
        // must still read them back as doubles, 45.0 and -72.0.
        ParseObject trail = record("TrailObject", "NE21Whole");
        trail.put("trailID", "NE21");
        trail.put("waypointsUpdate", new Date());
        trail.put("tracksUpdate", new Date());
        trail.put("pinLocation", new ParseGeoPoint(44.5, -71.5));
        trail.put("swLatitude", 44);
        trail.put("swLongitude", -72);
        trail.put("neLatitude", 45);
        trail.put("neLongitude", -71);
        // The size record is tied to the trail by the same androidTrailId.
        ParseObject sizes = record("MapAndPhotoSize", "NE21Whole");
        sizes.put("feetMapSize", 1234);
        sizes.put("defaultPrice", 2.99);

        // The third record, a MapAndPhotoSize with no androidTrailId, must not make the load fail:
        // TRUE is still expected.
        assertEquals(Boolean.TRUE, loadCachedOffline(new Host(), trail, sizes, record("MapAndPhotoSize", null)));
        Context context = RuntimeEnvironment.getApplication();
        Realm trails = new RealmInstances().getTrailInfoRealm(context);
        Trail2 stored = trails.where(Trail2.class).d("androidTrailId", "NE21Whole").i();
        assertEquals(45.0, stored.getNeLatitude(), 0);
        assertEquals(-72.0, stored.getSwLongitude(), 0);
        trails.close();
        // feetMapSize 1234 lands in the preference whose key joins map_size_, -1 and the trail id;
        // 0 is the default when nothing was written.
        assertEquals(1234, context.getSharedPreferences("hsa_prefs", Context.MODE_PRIVATE).getLong("map_size_-1_NE21Whole", 0));
    }

    @Test
    public void aCachedEmptyTrailWithoutAPinIsStoredAndLeavesNoCommentBounds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept before loadCachedOffline sets it to null, so it can be put
        // back afterwards.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ParseObject trail = record("TrailObject", "NE21Empty");
        trail.put("trailID", "NE21");
        // Only the empty flag is set: no pinLocation and no bounds.
        trail.put("isEmpty", true);

        // The load's result is not checked here; only the stored row matters.
        loadCachedOffline(new Host(), trail);
        Realm trails = new RealmInstances().getTrailInfoRealm(context);
        assertEquals(1, trails.where(Trail2.class).d("androidTrailId", "NE21Empty").g().size());
        trails.close();
        // Online again, the comment fetch finds no trail with bounds to search.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Called online with only a trail that has no bounds. The test has no assertion after it,
        // so it passes when this returns without throwing.
        new DataSyncManager(context).updateMapBounds();
    }
}
