/*
 * Reads fields by reflection, private ones too, so tests can look inside objects that offer no
 * getter.
 */
package com.sf.flat.support.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

    /**
     * The value of the named field of obj, declared in its class or a superclass; null when there
     * is no such field.
     */
    public static Object getField(Object obj, String name) {
        // Walks up from the runtime class, so a subclass's field wins over one of the same name
        // above it. obj must not be null.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                // An access failure also gives null, so null can't tell a missing field from a
                // null value.
                return null;
            }
        }
        return null;
    }
}
