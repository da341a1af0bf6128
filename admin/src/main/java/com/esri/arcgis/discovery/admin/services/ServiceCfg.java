/*
 * Read-only record of one service's configuration, from name and type through capabilities and
 * configured State to extensions keyed by string and a deprecated flag; nothing here assigns a
 * field, so a plain new instance returns null from each getter and false from isDeprecated.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.State;

import java.util.Map;

public class ServiceCfg {
  private String name;
  private String type;
  private String provider;
  private String description;
  private String capabilities;
  private State configuredState;
  private Map<String, Extension> allExtensions;
  private boolean deprecated;

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getProvider() {
    return provider;
  }

  public String getDescription() {
    return description;
  }

  public String getCapabilities() {
    return capabilities;
  }

  public State getConfiguredState() {
    return configuredState;
  }

  /**
   * Returns the live map, not a copy.
   */
  public Map<String, Extension> getAllExtensions() {
    return allExtensions;
  }

  public boolean isDeprecated() {
    return deprecated;
  }
}
