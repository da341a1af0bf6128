/*
 * Response subtype holding a SOAP reply string passed in at construction.
 */
package com.esri.arcgis.discovery;

public class SoapResponse extends Response {
  private String soapResponse;

  public SoapResponse(String soapResponse) {
    this.soapResponse = soapResponse;
  }
}
