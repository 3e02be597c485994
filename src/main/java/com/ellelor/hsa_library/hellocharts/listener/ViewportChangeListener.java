package com.ellelor.hsa_library.hellocharts.listener;

import com.ellelor.hsa_library.hellocharts.model.Viewport;

/**
 * The app's hellocharts fork: the chart's current viewport changed, given as the fork's Viewport.
 */
public interface ViewportChangeListener {
    /**
     * Receives a new fork Viewport built from the library's viewport on each change.
     */
    void onViewportChanged(Viewport viewport);
}
