/*
 * Declares a test of a Throwable against an exception class; its body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class ExceptionUtil {
    public static boolean contains(Throwable throwable, Class<? extends Throwable> type) {
        throw new UnsupportedOperationException();
    }
}
