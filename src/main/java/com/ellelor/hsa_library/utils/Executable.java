/*
 * A single action with no arguments and no result, run through execute.
 */
package com.ellelor.hsa_library.utils;

public interface Executable {
    public void execute();
}
