package com.ellelor.hsa_library.hellocharts.model;

import java.util.List;

/**
 * The app's hellocharts fork of Line: a lecho.lib.hellocharts line with a name, over the fork's
 * PointValues.
 */
public class Line extends lecho.lib.hellocharts.model.Line {
    /**
     * Held only by this subclass; the library line does not read it.
     */
    private String name;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Line(List<PointValue> values) {
        // The raw cast hands the fork's point list to the library, and m() casts it back the same
        // way.
        super((List) values);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<PointValue> m() {
        return (List) getValues();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Shape of the points; CUSTOM (drawn with the named icon) is shown as a plain diamond. */
    public void a(ValueShape shape, String icon) {
        // Both arguments are ignored; every line gets the library's diamond shape.
        setShape(lecho.lib.hellocharts.model.ValueShape.DIAMOND);
    }

    public void b(int color) {
        setColor(color);
    }

    public void e(boolean hasLines) {
        setHasLines(hasLines);
    }

    public void f(boolean hasPoints) {
        setHasPoints(hasPoints);
    }
}
