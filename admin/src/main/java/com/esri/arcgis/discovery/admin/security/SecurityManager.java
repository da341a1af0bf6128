/*
 * Shares its simple name with java.lang.SecurityManager, so code must import this one explicitly.
 */
package com.esri.arcgis.discovery.admin.security;

public class SecurityManager {
  public boolean isFederatedServer() {
    throw new UnsupportedOperationException();
  }
}
