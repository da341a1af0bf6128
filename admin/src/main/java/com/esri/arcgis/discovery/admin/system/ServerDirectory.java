/*
 * Describes one server directory: the constructor fixes its name, path and type, and the virtual
 * path, description, cleanup mode and maximum file age can be changed later. Until they are set,
 * those optional values are null, and maxFileAge is 0.
 */
package com.esri.arcgis.discovery.admin.system;

public class ServerDirectory {
  private String name;
  private String directoryPath;
  private ServerDirectoryType directoryType;
  private String virtualPath;
  private String description;
  private ServerDirectoryCleanupMode cleanupMode;
  /**
   * maxFileAge is a plain long; no unit is fixed here and negative values are not checked.
   */
  private long maxFileAge;

  /**
   * None of the three arguments is checked, so nulls are stored as given.
   */
  public ServerDirectory(String name, String directoryPath, ServerDirectoryType directoryType) {
    this.name = name;
    this.directoryPath = directoryPath;
    this.directoryType = directoryType;
  }

  public String getName() {
    return name;
  }

  public String getDirectoryPath() {
    return directoryPath;
  }

  public ServerDirectoryType getDirectoryType() {
    return directoryType;
  }

  public String getVirtualPath() {
    return virtualPath;
  }

  public void setVirtualPath(String virtualPath) {
    this.virtualPath = virtualPath;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public ServerDirectoryCleanupMode getCleanupMode() {
    return cleanupMode;
  }

  public void setCleanupMode(ServerDirectoryCleanupMode cleanupMode) {
    this.cleanupMode = cleanupMode;
  }

  public long getMaxFileAge() {
    return maxFileAge;
  }

  public void setMaxFileAge(long maxFileAge) {
    this.maxFileAge = maxFileAge;
  }
}
