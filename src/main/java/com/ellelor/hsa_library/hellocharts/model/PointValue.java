package com.ellelor.hsa_library.hellocharts.model;

/**
 * The app's hellocharts fork of PointValue: a lecho.lib.hellocharts point that also carries a tag
 * (the waypoint id, or "my_location").
 */
public class PointValue extends lecho.lib.hellocharts.model.PointValue {
    private Object tag;

    public PointValue(float x, float y) {
        super(x, y);
    }

    /**
     * Takes a String but stores an Object, so getTag callers cast it back.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
