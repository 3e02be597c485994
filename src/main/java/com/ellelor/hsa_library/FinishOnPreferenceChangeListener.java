/*
 * Finishes the activity that hosts the given preferences fragment on any preference change, and
 * returns true so the new value is kept.
 */
package com.ellelor.hsa_library;

import android.preference.Preference;

class FinishOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final PreferencesFragment fragment;

	FinishOnPreferenceChangeListener(PreferencesFragment theFragment) {
		fragment = theFragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		fragment.getActivity().finish();
		return true;
	}
}
