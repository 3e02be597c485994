/*
 * Builds an argument bundle for PreferencesFragment from the starting intent and puts the fragment
 * in as the whole content of the activity, which has no layout of its own.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts PreferencesFragment. The callers' extras OPEN_MAPSPREF, OPEN_UNITS_PREF and
 * OPEN_DIRECTION_PREF become the fragment's arguments show_mapprefs, show_units_prefs and
 * show_direction_prefs.
 */
public class PreferencesActivityHC extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        // An absent extra reads as false, so a plain start passes false for all three arguments.
        args.putBoolean("show_mapprefs", getIntent().getBooleanExtra("OPEN_MAPSPREF", false));
        args.putBoolean("show_units_prefs", getIntent().getBooleanExtra("OPEN_UNITS_PREF", false));
        args.putBoolean("show_direction_prefs", getIntent().getBooleanExtra("OPEN_DIRECTION_PREF", false));
        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(args);
        // android.R.id.content is the activity's root content view; replace also runs on each
        // recreation and puts in a fresh fragment with the same arguments.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
