/*
 * Declares a static lookup of the LogServiceMXBean for a statistics directory; it throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.logging.impl;

public class LogService {
  public static LogServiceMXBean getLogServiceMXBean(String statsDir) {
    throw new UnsupportedOperationException();
  }
}
