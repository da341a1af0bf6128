/*
 * Service extension settings: a fixed service type and extension type, a capabilities string, an
 * enabled flag and a string property map.
 */
package com.esri.arcgis.discovery.admin.services;

import java.util.HashMap;
import java.util.Map;

public class Extension {
  private String serviceType;
  private String type;
  private String capabilities;
  /**
   * Defaults to false, so a new extension starts disabled until setEnabled(true) is called.
   */
  private boolean enabled;
  private Map<String, String> extensionProperties = new HashMap<String, String>();

  public Extension(String serviceType, String type) {
    this.serviceType = serviceType;
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public String getCapabilities() {
    return capabilities;
  }

  public void setCapabilities(String capabilities) {
    this.capabilities = capabilities;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns the live map, so changes made through it affect this extension.
   */
  public Map<String, String> getExtensionProperties() {
    return extensionProperties;
  }

  /**
   * A repeated name overwrites the earlier value.
   */
  public void setExtensionProperty(String name, String value) {
    extensionProperties.put(name, value);
  }
}
