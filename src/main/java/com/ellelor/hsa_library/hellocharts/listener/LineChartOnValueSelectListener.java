package com.ellelor.hsa_library.hellocharts.listener;

import com.ellelor.hsa_library.hellocharts.model.PointValue;

/**
 * The app's hellocharts fork: a tap on a chart point, given as the fork's PointValue (with its tag).
 */
public interface LineChartOnValueSelectListener {
    /**
     * lineIndex and pointIndex locate the tapped point in the chart data.
     */
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
