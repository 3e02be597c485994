/*
 * Empty class that declares no fields or methods.
 */
package com.ellelor.hsa_library;

class LayoutPlaceholder {
}
