// Stand-in for the Play licensing (LVL) ServerManagedPolicy; the stand-in server decides alone.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    /**
     * Both arguments are ignored; LVL's policy keeps its cached state through them.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
