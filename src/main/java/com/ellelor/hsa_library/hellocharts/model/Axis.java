/*
 * Wraps the library Axis setters in short methods; b returns the axis so calls can be chained, and
 * the others return nothing.
 */
package com.ellelor.hsa_library.hellocharts.model;

/**
 * The app's hellocharts fork of Axis.
 */
public class Axis extends lecho.lib.hellocharts.model.Axis {

    public Axis b(boolean hasLines) {
        setHasLines(hasLines);
        return this;
    }

    public void a(String name) {
        setName(name);
    }

    public void c(int color) {
        setTextColor(color);
    }

    public void d(int size) {
        setTextSize(size);
    }

    /**
     * d(int) sets the text size and d(boolean) sets the separation line.
     */
    public void d(boolean hasSeparationLine) {
        setHasSeparationLine(hasSeparationLine);
    }
}
