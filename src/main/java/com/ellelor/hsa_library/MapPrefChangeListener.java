package com.ellelor.hsa_library;

import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Stores the chosen map type for the current trail as PREF_MAPS_<mapKey>, which the map and
 * SettingsChangeListener read back.
 */
class MapPrefChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesFragment fragment;
    final SharedPreferences sp;

    MapPrefChangeListener(PreferencesFragment fragment, SharedPreferences sp) {
        this.fragment = fragment;
        this.sp = sp;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // commit() writes at once, before this returns. newValue must be a String or the cast
        // throws. Returning true also lets the preference keep its own value.
        sp.edit().putString("PREF_MAPS_" + AppDefaults.Constants.mapKey, (String) newValue).commit();
        return true;
    }
}
