/*
 * Four log levels; their ordinals run from SEVERE at 0 to FINE at 3.
 */
package com.esri.arcgis.discovery.logging;

public enum Level {
    SEVERE,
    WARNING,
    INFO,
    FINE
}
