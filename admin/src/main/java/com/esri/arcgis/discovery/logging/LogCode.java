/*
 * Log code contract: each code supplies its text through message().
 */
package com.esri.arcgis.discovery.logging;

public interface LogCode {
    String message();
}
