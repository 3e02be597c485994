/*
 * Hides the prompt's layout and clears the "came from main" flag in the preferences it was given.
 */
package com.ellelor.hsa_library;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dismisses the filter prompt until the selector is next opened from the main screen.
 */
class HideLayoutClickListener implements View.OnClickListener {
    final TrailSelectorFragment fragment;
    final LinearLayout layout;
    final SharedPreferences prefs;

    HideLayoutClickListener(TrailSelectorFragment fragment, LinearLayout layout, SharedPreferences prefs) {
        this.fragment = fragment;
        this.layout = layout;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        // apply saves in the background; the flag is not checked here.
        prefs.edit().putBoolean("pref_came_from_main", false).apply();
    }
}
