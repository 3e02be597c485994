// Stand-in for Google Maps' UiSettings: the stand-in map has no on-screen controls, so the switches
// change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void b(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    public void e(boolean enabled) {
    }

    public void i(boolean enabled) {
    }
}
