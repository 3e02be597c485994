package com.ellelor.hsa_library.utils;

import java.lang.reflect.Field;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Once, loads a class named by an encoded string and sets one of its static fields
 * from another of its static fields.
 */
public class ReflectiveInitializer {
    static final ReentrantLock initLock = new ReentrantLock();
    /**
     * Read and written only while holding initLock.
     */
    static boolean initialized = false;
    static short xorKey = 5927;

    public static final short[] encodedClassName = {
            29768, 31241, 32590, 28751, 25678, 29269, 25926, 30291, 25422, 25426, 29506, 14671, 25670,
            18507, 32325, 25926, 25950, 14676, 29252, 25173, 32339, 28169, 21576, 31041, 32320
    };

    public static final short[] encodedTargetField = {31334, 26455, 21354};
    public static final short[] encodedSourceField = {31345, 29269, 25678, 30793, 21576, 29506};

    /**
     * Decodes the names, reads the int source field and stores a short derived from it into the
     * target field. Both fields must be static, because null is passed as the instance.
     */
    public static void initialize() {
        initLock.lock();
        try {
            if (!initialized) {
                String className = decode(encodedClassName);
                String targetFieldName = decode(encodedTargetField);
                String sourceFieldName = decode(encodedSourceField);

                ClassLoader classLoader = ReflectiveInitializer.class.getClassLoader();
                Class<?> targetClass = classLoader.loadClass(className);
                Field targetField = targetClass.getDeclaredField(targetFieldName);

                Class<?> sourceClass = targetClass;
                Field sourceField = sourceClass.getDeclaredField(sourceFieldName);
                // Throws ClassCastException if the field does not hold an Integer. The outer catch
                // then leaves initialized false, so a later call tries again.
                int mapKeyInt = (Integer) sourceField.get(null);

                // high half XOR low half of the source value
                short mapKeyShort = (short)((mapKeyInt >> 16) ^ (mapKeyInt & 0xffff));
                targetField.set(null, mapKeyShort);

                // Set only after the write succeeds. Any exception leaves it false.
                initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            initLock.unlock();
        }
    }

    public static boolean isInitialized() {
        initLock.lock();
        try {
            return initialized;
        } finally {
            initLock.unlock();
        }
    }

    /**
     * Each short, XORed with xorKey, yields two bytes, high byte first. A zero short or a zero
     * byte ends the string.
     */
    private static String decode(short[] encoded) {
        byte[] result = new byte[encoded.length * 2]; // worst case: each short = 2 chars
        int resultIndex = 0;

        for (int i = 0; i < encoded.length; i++) {
            if (encoded[i] == 0) break;  // End of string marker

            short decoded = (short)(encoded[i] ^ xorKey);

            // High byte
            byte high = (byte)(decoded >> 8);
            if (high != 0) {
                result[resultIndex++] = high;
            } else {
                break;  // High byte is null, end of string
            }

            // Low byte
            byte low = (byte)(decoded & 0xFF);
            if (low != 0) {
                result[resultIndex++] = low;
            } else {
                break;  // Low byte is null, end of string
            }
        }

        // Trim the result array to the actual length
        if (resultIndex < result.length) {
            byte[] trimmed = new byte[resultIndex];
            System.arraycopy(result, 0, trimmed, 0, resultIndex);
            result = trimmed;
        }

        // Uses the platform default charset.
        return new String(result);
    }
}
