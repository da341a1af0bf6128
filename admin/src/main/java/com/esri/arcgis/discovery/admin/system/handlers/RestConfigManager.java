/*
 * Declares a single static reinitializeRest call; its body throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.admin.system.handlers;

public class RestConfigManager {
    public static void reinitializeRest() {
        throw new UnsupportedOperationException();
    }
}
