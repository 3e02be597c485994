// Stand-in for Google Play services' GoogleApiClient (obfuscated k): a device with services always present;
// connect() calls the connection callbacks back on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class k {
    /** ConnectionCallbacks. */
    public interface b_2 {
        void e(android.os.Bundle connectionHint);

        void o(int cause);
    }

    /** OnConnectionFailedListener. */
    public interface c_2 {
        void a(com.google.android.gms.common.c_2 result);
    }

    /** Builder. */
    public static class a_2 {
        private final k client;

        public a_2(Context context) {
            client = new k(context);
        }

        public a_2 a(b_2 callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public a_2 a(c_2 listener) {
            return this;
        }

        public a_2 a(Api api) {
            return this;
        }

        public k a() {
            return client;
        }
    }

    public final Context context;
    private final List<b_2> callbacks = new ArrayList<>();
    private boolean connecting, connected;

    k(Context context) {
        this.context = context;
    }

    public boolean h() {
        return connected;
    }

    public boolean i() {
        return connecting;
    }

    public void c() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            connected = true;
            for (b_2 callback : callbacks) callback.e(null);
        });
    }

    public void d() {
        connecting = connected = false;
    }
}
