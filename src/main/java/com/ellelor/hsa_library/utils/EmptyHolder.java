/*
 * Package-private class with only a no-argument constructor and no state.
 */
package com.ellelor.hsa_library.utils;

class EmptyHolder {
    EmptyHolder() {}
}
