/*
 * Declares an https URL conversion and an SSL check that returns an int rather than a boolean;
 * both throw UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class TomcatUtil {
  public static String convertToHttpsURL(String url) {
    throw new UnsupportedOperationException();
  }

  public static int isSSLEnabled(String webServerHomeDir) {
    throw new UnsupportedOperationException();
  }
}
