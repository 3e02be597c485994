package com.ellelor.hsa_library;

import android.view.View;

/**
 * The chart's floating button: moves both charts back to the user's location on the trail.
 */
class ForwardClickListener implements View.OnClickListener {
    final ChartFragment.LoadChartTask task;

    ForwardClickListener(ChartFragment.LoadChartTask loadTask) {
        task = loadTask;
    }

    @Override
    public void onClick(View v) {
        // The zoom reset runs on the fragment the task belongs to.
        task.getFragment().resetZoomToLocation();
    }
}
