// Stand-in for Google Play services' LocationSettingsRequest (obfuscated t) and its builder a_2.
package com.google.android.gms.location;

public class t {
    public static class a_2 {
        /** build */
        public t a() {
            return new t();
        }
    }
}
