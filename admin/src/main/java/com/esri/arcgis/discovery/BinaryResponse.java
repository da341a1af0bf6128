/*
 * Response subtype that holds a byte array passed in at construction.
 */
package com.esri.arcgis.discovery;

public class BinaryResponse extends Response {
  private byte[] binaryResponse;

  public BinaryResponse(byte[] binaryResponse) {
    this.binaryResponse = binaryResponse;
  }
}
