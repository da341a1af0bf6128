/*
 * Abstract base for requests, holding an ID, a URL, a folder name, the caller's SecurityCredential
 * and an environment property map. Subclasses add the payload, either as SOAP text or as raw
 * bytes, and expose each field through a getter only.
 */
package com.esri.arcgis.discovery;

import java.util.Map;

public abstract class Request {
  private String requestID;
  private String requestURL;
  private String folderName;
  private SecurityCredential securityCredential;
  private Map<String, Object> allEnvProperties;

  public String getRequestID() {
    return requestID;
  }

  public String getRequestURL() {
    return requestURL;
  }

  public String getFolderName() {
    return folderName;
  }

  public SecurityCredential getSecurityCredential() {
    return securityCredential;
  }

  public Map<String, Object> getAllEnvProperties() {
    return allEnvProperties;
  }
}
