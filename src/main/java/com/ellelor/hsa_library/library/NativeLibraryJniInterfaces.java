package com.ellelor.hsa_library.library;

/**
 * Calls into native-lib, which MainActivity loads.
 */
public class NativeLibraryJniInterfaces {
    /**
     * Decodes one trail's coordinate string into rows of distance, latitude, longitude and
     * elevation, in trail order.
     */
    public static native double[][] getAllCoords(String coordinates);
}
