/*
 * Looks up a field declared directly on a class, given as a class name loaded through this class's
 * class loader, as a Class, or as an instance's runtime class. Each overload returns null instead
 * of throwing when loading or lookup fails, including for a null argument, and finds no inherited
 * fields, since getDeclaredField checks only the class itself.
 */
package com.ellelor.hsa_library.utils;

import java.lang.reflect.Field;

public final class FieldLookup {
    public static Field findField(String classtype, String fieldName) {
        try {
            ClassLoader loader = FieldLookup.class.getClassLoader();
            Class<?> c = loader.loadClass(classtype);
            Field field = c.getDeclaredField(fieldName);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    public static Field findField(Class<?> type, String fieldName) {
        try {
            Field field = type.getDeclaredField(fieldName);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    public static Field findField(Object object, String fieldName) {
        try {
            Class<?> c = object.getClass();
            Field field = c.getDeclaredField(fieldName);
            return field;
        } catch (Exception e) {
            return null;
        }
    }
}
