// Stand-in for Google Play services' ResultCallback (obfuscated t).
package com.google.android.gms.common.api;

public interface t<R> {
    void a(R result);
}
