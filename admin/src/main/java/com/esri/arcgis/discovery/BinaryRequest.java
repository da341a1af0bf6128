/*
 * Request subtype carrying a raw byte payload, readable through a getter only.
 */
package com.esri.arcgis.discovery;

public class BinaryRequest extends Request {
  private byte[] binaryRequest;

  public byte[] getBinaryRequest() {
    return binaryRequest;
  }
}
