package com.ellelor.hsa_library.hellocharts.util;

/**
 * The app's hellocharts fork of ChartUtils: b is lecho.lib.hellocharts' default darken colour.
 */
public abstract class ChartUtils extends lecho.lib.hellocharts.util.ChartUtils {
    public static final int b = DEFAULT_DARKEN_COLOR;
}
