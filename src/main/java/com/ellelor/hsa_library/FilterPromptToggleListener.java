package com.ellelor.hsa_library;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * The filter prompt's "don't show again" box: a checked box stops the prompt from showing.
 */
class FilterPromptToggleListener implements View.OnClickListener {
    final TrailSelectorFragment fragment;
    final SharedPreferences prefs;

    FilterPromptToggleListener(TrailSelectorFragment fragment, SharedPreferences prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        CheckedTextView box = (CheckedTextView) v;
        // Toggled first so the saved value follows the new state.
        box.toggle();
        // Stores the inverse: a checked box saves false for show_filter_prompt.
        prefs.edit().putBoolean("show_filter_prompt", !box.isChecked()).apply();
    }
}
