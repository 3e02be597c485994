package com.ellelor.hsa_library.hellocharts.model;

/**
 * The app's hellocharts fork of Viewport: the edges are the fields a (left), b (top), c (right) and
 * d (bottom). The views hand it on to lecho.lib.hellocharts with {@link #real(lecho.lib.hellocharts.model.Viewport)}.
 */
public class Viewport extends lecho.lib.hellocharts.model.Viewport {
    public float a;
    public float b;
    public float c;
    public float d;

    public Viewport(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        // real() reads these copies, not the library fields, so edges must be changed through a to
        // d.
        a = left;
        b = top;
        c = right;
        d = bottom;
    }

    public Viewport(lecho.lib.hellocharts.model.Viewport v) {
        // real(v) yields a library viewport either way, so a fork viewport is copied from its a to
        // d.
        this(real(v).left, real(v).top, real(v).right, real(v).bottom);
    }

    /** The library's viewport with the edges this one holds now. */
    public static lecho.lib.hellocharts.model.Viewport real(lecho.lib.hellocharts.model.Viewport v) {
        // A library viewport is returned itself, not copied.
        if (!(v instanceof Viewport)) return v;
        Viewport f = (Viewport) v;
        return new lecho.lib.hellocharts.model.Viewport(f.a, f.b, f.c, f.d);
    }
}
