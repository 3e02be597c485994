/*
 * Single-method callback that receives a boolean success flag.
 */
package com.ellelor.hsa_library.utils;

public interface BoolCallback {
    void onResult(boolean success);
}
