/*
 * Declares the admin and server Logger factories, each taking the log, etc and statistics
 * directories; both bodies throw UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.logging;

public class LoggerFactory {
  public static Logger getAdminLogger(String logDir, String etcDir, String statsDir) {
    throw new UnsupportedOperationException();
  }

  public static Logger getServerLogger(String logDir, String etcDir, String statsDir) {
    throw new UnsupportedOperationException();
  }
}
