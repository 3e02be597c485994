/*
 * Listener interface that delivers one boolean success result.
 */
package com.ellelor.hsa_library.utils;

public interface BoolListener {
    void onResult(boolean success);
}
