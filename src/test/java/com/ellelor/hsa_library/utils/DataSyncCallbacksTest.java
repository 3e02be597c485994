/*
 * Calls the catalogue sync's query callbacks directly with a failure or an empty result. It checks
 * what the load listener receives and that no dialog appears.
 */
package com.ellelor.hsa_library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.parse.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The catalogue sync's query callbacks when a query fails or finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncCallbacksTest {

    @Test
    public void aFailedFirstOpenQueryAfterTheOneTimeWarningReportsFailure() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the one-time internet warning as already shown before the failure arrives.
        context.getSharedPreferences("hsa_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("internet_warning_displayed", true).commit();
        // A one-slot array holds the result because a lambda can only capture effectively final
        // variables.
        Boolean[] result = new Boolean[1];
        DataSyncManager sync = new DataSyncManager(context);
        sync.setLoadListener(success -> result[0] = success);

        // A null result list with CONNECTION_FAILED must reach the listener as false.
        new GroupFetchCallback(sync, "TrailObject").done(null, new ParseException(ParseException.CONNECTION_FAILED, "offline"));
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void anEmptyResultWithoutAContextShowsNoAlert() {
        // A manager built with a null context. Neither callback may show a dialog for an empty
        // result with no error.
        new FetchResultCallback(new DataSyncManager(null), "TrailObject").done(new ArrayList<>(), null);
        new GroupFetchCallback(new DataSyncManager(null), "TrailObject").done(new ArrayList<>(), null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
