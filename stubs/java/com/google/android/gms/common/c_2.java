// Stand-in for Google Play services' ConnectionResult (obfuscated c_2); the stand-in client never fails.
package com.google.android.gms.common;

public class c_2 {
}
