package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellelor.hsa_library.model.FilterHeader;
import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.model.FilterKey;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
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
        Host host = new Host();
        host.launch();
        List<String> ids = new ArrayList<>();
        List<String> moderate = null;
        for (int i = 0; i < 60 && moderate == null; i++) {
            host.run(500);
            Realm filters = new RealmInstances().getFilterRealm(context);
            FilterKey key = filters.where(FilterKey.class).d(FilterKey.FILTER_NAME, "Difficulty:Moderate").i();
            moderate = key == null ? null : key.getNames();
            filters.close();
        }

        assertTrue(d.f.a.a.c_2.d().a("PARSE_URL"));
        assertEquals(4, ParseQuery.getQuery("TrailObject").count());

        Realm trails = new RealmInstances().getTrailInfoRealm(context);
        for (Trail2 trail : trails.where(Trail2.class).g()) {
            ids.add(trail.getAndroidTrailId());
        }
        trails.close();
        java.util.Collections.sort(ids);
        // The admin-only trail stays hidden from a user who holds no admin role.
        assertEquals(Arrays.asList("NE01SampleTrail", "NE02LakeLoop", "NE03NotchBundle"), ids);

        Realm filters = new RealmInstances().getFilterRealm(context);
        assertEquals(2, filters.where(FilterHeader.class).g().size());
        assertEquals(Arrays.asList("NE01SampleTrail"), moderate);
        assertTrue(filters.where(FilterKey.class).d(FilterKey.FILTER_NAME, "Day hike/Shape:Loop").i() != null);
        assertTrue(filters.where(FilterItem.class).g().size() > 0);
        filters.close();
    }
}
