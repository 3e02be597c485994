/*
 * Lets callers pass in and get back lists of the fork's Line; the raw casts hold because each fork
 * Line is a library Line.
 */
package com.ellelor.hsa_library.hellocharts.model;

import java.util.List;

/**
 * The app's hellocharts fork of LineChartData, over the fork's Lines.
 */
public class LineChartData extends lecho.lib.hellocharts.model.LineChartData {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public LineChartData(List<Line> lines) {
        super((List) lines);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Line> n() {
        return (List) getLines();
    }

    /**
     * b sets the bottom X axis and a sets the left Y axis.
     */
    public void b(Axis axis) {
        setAxisXBottom(axis);
    }

    public void a(Axis axis) {
        setAxisYLeft(axis);
    }
}
