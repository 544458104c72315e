/*
 * Maps a value to the Class of its declared type; the value itself is never read.
 */
package com.torlelio.doctormobile.util;

public class TypeUtils {

    /**
     * Overloads are chosen at compile time, so byte, short and Integer arguments also land here
     * and give int.class.
     */
    public static Class getType(int i) {
        return int.class;
    }

    public static Class getType(long l) {
        return long.class;
    }

    public static Class getType(boolean b) {
        return boolean.class;
    }

    public static Class getType(char b) {
        return char.class;
    }

    public static Class getType(float f) {
        return float.class;
    }

    public static Class getType(double d) {
        return double.class;
    }

    public static Class getType(String s) {
        return String.class;
    }

}
