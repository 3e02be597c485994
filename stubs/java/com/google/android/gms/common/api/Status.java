// Stand-in for Google Play services' Status: only the status code.
package com.google.android.gms.common.api;

public final class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    /** getStatusCode: 0 is success. */
    public int getStatusCode() {
        return code;
    }
}
