/*
 * Adapts the lecho preview line chart to the fork's own types by converting at every crossing.
 * Zoom types go through ZoomType.real(). Listener callbacks and the maximum viewport come back
 * wrapped in the fork's Viewport. Viewports handed in go through Viewport.real before they reach
 * the superclass.
 */
package com.ellelor.hsa_library.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ellelor.hsa_library.hellocharts.gesture.ZoomType;
import com.ellelor.hsa_library.hellocharts.listener.ViewportChangeListener;
import com.ellelor.hsa_library.hellocharts.model.Viewport;

/**
 * The app's hellocharts fork of PreviewLineChartView: lecho.lib.hellocharts' PreviewLineChartView, taking and
 * giving the fork's data, viewports, zoom type and listeners.
 */
public class PreviewLineChartView extends lecho.lib.hellocharts.view.PreviewLineChartView {

    public PreviewLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomType(ZoomType zoomType) {
        setZoomType(zoomType.real());
    }

    public void setViewportChangeListener(final ViewportChangeListener listener) {
        // Each library callback is relayed to the given listener, with the library viewport
        // wrapped in a new fork Viewport on every change.
        setViewportChangeListener(new lecho.lib.hellocharts.listener.ViewportChangeListener() {
            @Override
            public void onViewportChanged(lecho.lib.hellocharts.model.Viewport viewport) {
                listener.onViewportChanged(new Viewport(viewport));
            }
        });
    }

    @Override
    public Viewport getMaximumViewport() {
        return new Viewport(super.getMaximumViewport());
    }

    @Override
    public void setMaximumViewport(lecho.lib.hellocharts.model.Viewport viewport) {
        // The parameter is typed as the library Viewport so that this overrides the library
        // setter; the value is converted by Viewport.real first.
        super.setMaximumViewport(Viewport.real(viewport));
    }

    @Override
    public void setCurrentViewport(lecho.lib.hellocharts.model.Viewport viewport) {
        super.setCurrentViewport(Viewport.real(viewport));
    }
}
