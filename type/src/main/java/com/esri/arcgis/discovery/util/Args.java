/*
 * Varargs null check whose body always throws UnsupportedOperationException, whatever the
 * arguments are.
 */
package com.esri.arcgis.discovery.util;

public class Args {
    public static void checkForNull(Object... args) {
        throw new UnsupportedOperationException();
    }
}
