/*
 * Declares a call that ends ArcSOC processes, taking a wait time in seconds.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

public class ArcSOCManager {
    public void killArcSOCProcesses(int waitTimeInSeconds) {
        throw new UnsupportedOperationException();
    }
}
