/*
 * Declares static String lookups of the lib, auto-deploy, default log home, default stats, etc,
 * runtime and web server home directories. Five of them take a create flag and the two default
 * lookups take none. Every body throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class PathFinder {
  public static String getArcGISLibDir(boolean create) {
    throw new UnsupportedOperationException();
  }

  public static String getAutoDeployDir(boolean create) {
    throw new UnsupportedOperationException();
  }

  public static String getDefaultLogHomeDir() {
    throw new UnsupportedOperationException();
  }

  public static String getDefaultStatsDir() {
    throw new UnsupportedOperationException();
  }

  public static String getEtcDir(boolean create) {
    throw new UnsupportedOperationException();
  }

  public static String getRuntimeDir(boolean create) {
    throw new UnsupportedOperationException();
  }

  public static String getWebServerHomeDir(boolean create) {
    throw new UnsupportedOperationException();
  }
}
