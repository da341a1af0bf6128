// Stand-in for the engine object library: a service description that holds the values set on it.
package com.esri.arcgis.server;

public class IServiceDescription3Proxy implements IServiceDescription3 {
  private String name;
  private String type;
  private String parentType;
  private String description;
  private String capabilities;
  private String url;

  /**
   * This stub ignores all three arguments; the engine library's proxy uses them to create the
   * object on the given server.
   */
  public IServiceDescription3Proxy(String progID, String classID, Object server) {
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public void setParentType(String parentType) {
    this.parentType = parentType;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public void setCapabilities(String capabilities) {
    this.capabilities = capabilities;
  }

  @Override
  public void setURL(String url) {
    this.url = url;
  }
}
