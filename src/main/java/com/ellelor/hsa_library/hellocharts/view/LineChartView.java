/*
 * Extends the library LineChartView and converts at each boundary: fork types going in become
 * library ones, and library types coming out are wrapped or cast back to fork types. Listeners are
 * wrapped in library listeners that forward to the fork's, and viewports pass through Viewport's
 * a, b, c and d edges.
 */
package com.ellelor.hsa_library.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ellelor.hsa_library.hellocharts.gesture.ZoomType;
import com.ellelor.hsa_library.hellocharts.listener.LineChartOnValueSelectListener;
import com.ellelor.hsa_library.hellocharts.listener.ViewportChangeListener;
import com.ellelor.hsa_library.hellocharts.model.Line;
import com.ellelor.hsa_library.hellocharts.model.LineChartData;
import com.ellelor.hsa_library.hellocharts.model.PointValue;
import com.ellelor.hsa_library.hellocharts.model.Viewport;

import java.util.ArrayList;

/**
 * The app's hellocharts fork of LineChartView: lecho.lib.hellocharts' LineChartView, taking and giving the
 * fork's data, viewports, zoom type and listeners.
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomType(ZoomType zoomType) {
        setZoomType(zoomType.real());
    }

    public void setOnValueTouchListener(final LineChartOnValueSelectListener listener) {
        setOnValueTouchListener(new lecho.lib.hellocharts.listener.LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, lecho.lib.hellocharts.model.PointValue value) {
                // The cast expects every point in the chart to be the fork's PointValue, so the
                // tag set on it comes through.
                listener.onValueSelected(lineIndex, pointIndex, (PointValue) value);
            }

            @Override
            public void onValueDeselected() {
                listener.onValueDeselected();
            }
        });
    }

    public void setViewportChangeListener(final ViewportChangeListener listener) {
        setViewportChangeListener(new lecho.lib.hellocharts.listener.ViewportChangeListener() {
            @Override
            public void onViewportChanged(lecho.lib.hellocharts.model.Viewport viewport) {
                // Each change hands the listener a fresh fork Viewport copied from the library
                // one.
                listener.onViewportChanged(new Viewport(viewport));
            }
        });
    }

    /** Data other than the fork's (the library's start-up sample) is replaced by an empty chart. */
    @Override
    public void setLineChartData(lecho.lib.hellocharts.model.LineChartData data) {
        super.setLineChartData(data instanceof LineChartData ? data : new LineChartData(new ArrayList<Line>()));
    }

    @Override
    public LineChartData getLineChartData() {
        // The cast holds as long as data arrives only through the override above, which stores
        // either fork data or an empty fork chart.
        return (LineChartData) super.getLineChartData();
    }

    @Override
    public Viewport getMaximumViewport() {
        // This is a copy: changing its fields has no effect until it is passed back to
        // setMaximumViewport.
        return new Viewport(super.getMaximumViewport());
    }

    @Override
    public void setMaximumViewport(lecho.lib.hellocharts.model.Viewport viewport) {
        // real rebuilds a library viewport from the a, b, c and d fields, so edits to those fields
        // are what the chart receives; a plain library viewport passes through unchanged.
        super.setMaximumViewport(Viewport.real(viewport));
    }

    @Override
    public Viewport getCurrentViewport() {
        return new Viewport(super.getCurrentViewport());
    }

    @Override
    public void setCurrentViewport(lecho.lib.hellocharts.model.Viewport viewport) {
        super.setCurrentViewport(Viewport.real(viewport));
    }
}
