/*
 * Product code enum with SERVER as its only constant; toInt throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.servicelib;

public enum EsriProductCode {
  SERVER;

  public int toInt() {
    throw new UnsupportedOperationException();
  }
}
