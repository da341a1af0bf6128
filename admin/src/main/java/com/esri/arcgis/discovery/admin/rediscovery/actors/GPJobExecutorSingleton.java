/*
 * Static flags that always report enabled, never disabled, and the control flag as not set.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

public class GPJobExecutorSingleton {
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isControlFlagSet() {
        return false;
    }
}
