// Stand-in for the Play licensing (LVL) AESObfuscator; nothing is cached, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * All three arguments are ignored; LVL derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
