package com.ellelor.hsa_library;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The filter prompt's OK: hides the prompt and opens the filter screen.
 */
class FilterPromptOkListener implements View.OnClickListener {
    final TrailSelectorFragment fragment;
    final LinearLayout layout;

    FilterPromptOkListener(TrailSelectorFragment fragment, LinearLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The prompt is hidden before the filter screen opens, so it is gone on return.
        layout.setVisibility(View.GONE);
        ((RouteEvents.RouteSelectionListener) fragment.g()).onFilterRequested();
    }
}
