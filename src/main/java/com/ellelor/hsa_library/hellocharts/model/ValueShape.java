package com.ellelor.hsa_library.hellocharts.model;

/**
 * The app's hellocharts fork: CUSTOM marks a series drawn with the icon named beside it; it is drawn
 * with lecho's plain diamond as a placeholder shape.
 */
public enum ValueShape {
    /**
     * The only shape; Line.a draws every series as a diamond whatever is passed.
     */
    CUSTOM
}
