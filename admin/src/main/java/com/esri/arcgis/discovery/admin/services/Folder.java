/*
 * Service folder with a fixed name, an optional description, a default flag and a web encryption
 * flag.
 */
package com.esri.arcgis.discovery.admin.services;

public class Folder {
  private String name;
  private String description;
  /**
   * Both flags default to false, and the description to null, until their setters run.
   */
  private boolean isDefault;
  private boolean webEncrypted;

  public Folder(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public void setIsDefault(boolean isDefault) {
    this.isDefault = isDefault;
  }

  public boolean isWebEncrypted() {
    return webEncrypted;
  }

  public void setWebEncrypted(boolean webEncrypted) {
    this.webEncrypted = webEncrypted;
  }
}
