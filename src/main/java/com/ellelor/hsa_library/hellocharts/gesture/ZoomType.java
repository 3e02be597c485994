package com.ellelor.hsa_library.hellocharts.gesture;

/**
 * The app's hellocharts fork: the zoom type the chart views take, handed on to
 * lecho.lib.hellocharts' ZoomType of the same name.
 */
public enum ZoomType {
    HORIZONTAL_AND_VERTICAL;

    public lecho.lib.hellocharts.gesture.ZoomType real() {
        // Maps by name, so every constant here needs a library constant of the same name.
        return lecho.lib.hellocharts.gesture.ZoomType.valueOf(name());
    }
}
