/*
 * Checks that UnitPreferences converts a distance when the direction is reversed but the trail's
 * selection row is not stored yet.
 */
package com.ellelor.hsa_library.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ellelor.hsa_library.AppDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitPreferencesTest {

    @Test
    public void aReversedDistanceWithoutASelectionRowIsMeasuredFromTheStart() {
        Context context = RuntimeEnvironment.getApplication();
        // mapKey is static and is set before UnitPreferences is created. The primary_exists_ key
        // below uses the same trail id.
        AppDefaults.Constants.mapKey = "NE01SampleTrail";
        // The trail had a primary route, and its lines are loading again: no selection row yet.
        context.getSharedPreferences("hsa_prefs", Context.MODE_PRIVATE).edit()
                .putInt("primary_exists_NE01SampleTrail", 1).commit();
        // PREF_DIRECTION is read from the default shared preferences, not from "hsa_prefs".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_DIRECTION", "reverse").commit();

        // With reverse set and no selection row, the test expects the value a distance measured
        // from the start gives: 1.6 for 2575, to within 1e-9.
        assertEquals(1.6, new UnitPreferences(context).getDistanceInUnits(2575, true), 1e-9);
    }
}
