/*
 * Callback interface whose one no-argument method signals that work has completed.
 */
package com.ellelor.hsa_library.utils;

public interface Callback {
    void onComplete();
}
