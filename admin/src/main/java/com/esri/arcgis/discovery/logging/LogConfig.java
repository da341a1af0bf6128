/*
 * Mutable holder of one StatConfig; it is null until setStatConfig runs, and the getter returns
 * that same object.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.statistics.StatConfig;

public class LogConfig {
  private StatConfig statConfig;

  public StatConfig getStatConfig() {
    return statConfig;
  }

  public void setStatConfig(StatConfig statConfig) {
    this.statConfig = statConfig;
  }
}
