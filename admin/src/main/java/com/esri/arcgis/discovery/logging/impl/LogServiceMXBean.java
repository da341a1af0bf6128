/*
 * JMX treats this as an MXBean because of its name suffix; configure takes a LogConfig.
 */
package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.logging.LogConfig;

public interface LogServiceMXBean {
  void configure(LogConfig config);
}
