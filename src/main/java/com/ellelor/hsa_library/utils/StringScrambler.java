package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.security.Config;

public final class StringScrambler {

    /**
     * Packs two bytes per 16-bit char, high byte first, and XORs each with Config.mAppDM. The
     * string gets three extra chars, which stay zero before the XOR.
     */
    public static String encode(String string) {
        byte[] bytes = string.getBytes();

        char[] shorts = new char[bytes.length/2 + 3];

        for (int i =0; i < bytes.length; i=i+2) {
            // A negative byte is sign-extended here. The OR with s2 can also set the high byte
            // when bytes[i+1] is negative.
            short s1 = (short) (bytes[i] << 8);
            short s2 = 0;
            if((i+1) < bytes.length) {
                s2 = (short) bytes[i + 1];
            }
            short s3 = (short) (s1 | s2);

            shorts[i/2] = (char) (s3 ^ Config.mAppDM);
        }

        return new String(shorts);
    }

    /** The same decoding, for scrambled chars held as a String (the form encode returns). */
    public static String decode(String chars) {
        short[] shorts = new short[chars.length()];
        for (int i = 0; i < shorts.length; i++) shorts[i] = (short) chars.charAt(i);
        return decode(shorts);
    }

    public static String decode( short[] shorts ) {
        // A zero key makes decoding impossible to tell apart from plain input, so null is
        // returned.
        if( Config.mAppDM == 0 ) return null;

        byte[] bytes = new byte[shorts.length*2];
        int index = 0;
        for( int i = 0; i < shorts.length; i++ ) {
            short s = (short) (shorts[i] ^ Config.mAppDM);
            byte b = (byte) (s >> 8);

            // A zero high byte marks the end of the data, as in the unused padding shorts.
            if(b == 0) {
                break;
            }

            bytes[i*2] = b;
            index++;

            b = (byte) (s & 0xFF);

            // A zero low byte is dropped only in the last short, which is where an odd-length
            // input ends.
            if(b == 0 && i==(shorts.length-1) ) {
                break;
            }

            bytes[i*2+1] = b;
            index++;
        }

        byte[] newBytes = bytes;
        if(index < bytes.length) {
            newBytes = new byte[index];
            System.arraycopy(bytes,0,newBytes,0,index);
        }

        return new String(newBytes);
    }
}
