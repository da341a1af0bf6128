/*
 * Declares a default config built from a statistics directory, plus getters for the sampling
 * interval and the directory; each body throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.statistics;

public class StatConfig {
  public static StatConfig defaultStatConfig(String statisticsDir) {
    throw new UnsupportedOperationException();
  }

  public int getSamplingInterval() {
    throw new UnsupportedOperationException();
  }

  public String getStatisticsDir() {
    throw new UnsupportedOperationException();
  }
}
