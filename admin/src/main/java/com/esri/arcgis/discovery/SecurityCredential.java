/*
 * Holds a caller's username and roles, with all the roles kept in one string.
 */
package com.esri.arcgis.discovery;

public class SecurityCredential {
  private String username;
  private String roles;

  public String getUsername() {
    return username;
  }

  public String getRoles() {
    return roles;
  }
}
