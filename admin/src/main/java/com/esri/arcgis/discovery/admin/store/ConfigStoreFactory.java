/*
 * getConfigStore always throws UnsupportedOperationException; getGuardFlags always returns a new
 * empty int array.
 */
package com.esri.arcgis.discovery.admin.store;

public class ConfigStoreFactory {
  public static ConfigStore getConfigStore() {
    throw new UnsupportedOperationException();
  }

  public static int[] getGuardFlags() {
    return new int[0];
  }
}
