/*
 * Checks how filter rows fetched from Parse are stored. A ParseObject shaped like a fetched
 * FilterHeader row is handed to saveFilters by reflection, and filter.realm is read back. A second
 * test checks FilterKey.removeNames on a key that lists no trail names.
 */
package com.ellelor.hsa_library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Storing the filters fetched from Parse into filter.realm, as fetchFilters hands them on. */
@RunWith(RobolectricTestRunner.class)
public class FilterHeaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFilterWhoseOrderIsFractionalIsSaved() throws Exception {
        ParseObject row = new ParseObject("FilterHeader");
        // The row carries this app's own app_group string.
        row.put(FilterHeader.APP_GROUP, context.getString(AppResources.StringRes.app_group));
        row.put(FilterHeader.HEADER, "Season");
        // The order is fractional, and the stored getOrder must return 1.5 exactly (delta 0).
        row.put(FilterHeader.ORDER, 1.5);
        row.put(FilterHeader.SELECTIONS, Arrays.asList("Summer", "Winter"));
        // Looked up with getDeclaredMethod and setAccessible, so a method without public access
        // can be reached. invoke(null, ...) works only if the method is static.
        Method save = FilterHeader.class.getDeclaredMethod("saveFilters", Context.class, List.class);
        save.setAccessible(true);
        save.invoke(null, context, Collections.singletonList(row));

        Realm filters = new RealmInstances().openFilterRealm(context);
        FilterHeader stored = filters.where(FilterHeader.class).d(FilterHeader.HEADER, "Season").i();
        assertEquals(1.5, stored.getOrder(), 0);
        assertEquals(Arrays.asList("Summer", "Winter"), stored.getSelectionList());
        filters.close();
    }

    @Test
    public void removingTrailsFromAKeyThatHasNoneLeavesItWithout() {
        FilterKey key = new FilterKey("Season:Winter");
        key.removeNames(Arrays.asList("NE01SampleTrail"));
        // With no names to begin with, removing one leaves getNames null, not an empty list.
        assertNull(key.getNames());
    }
}
