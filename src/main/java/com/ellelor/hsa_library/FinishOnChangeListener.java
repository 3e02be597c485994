/*
 * Preference change listener that closes the activity hosting the settings fragment when a watched
 * preference changes.
 */
package com.ellelor.hsa_library;

import android.preference.Preference;

class FinishOnChangeListener implements android.preference.Preference.OnPreferenceChangeListener {
    final PreferencesFragment settingsFragment;

    FinishOnChangeListener(PreferencesFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        settingsFragment.getActivity().finish();
        // Returning true accepts the new value, so it is saved even as the activity finishes.
        return true;
    }
}
