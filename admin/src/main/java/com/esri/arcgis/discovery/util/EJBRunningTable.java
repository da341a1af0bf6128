/*
 * Declares a static clean call on a runtime directory; its body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class EJBRunningTable {
    public static void clean(String runtimeDir) {
        throw new UnsupportedOperationException();
    }
}
