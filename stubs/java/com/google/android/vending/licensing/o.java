// Stand-in for the Play licensing (LVL) ServerManagedPolicy (obfuscated o); the stand-in server decides alone.
package com.google.android.vending.licensing;

import android.content.Context;

public class o {
    public o(Context context, AESObfuscator obfuscator) {
    }
}
