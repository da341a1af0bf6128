/*
 * Request subtype whose payload is a SOAP message held as a string.
 */
package com.esri.arcgis.discovery;

public class SoapRequest extends Request {
  private String soapRequest;

  public String getSoapRequest() {
    return soapRequest;
  }
}
