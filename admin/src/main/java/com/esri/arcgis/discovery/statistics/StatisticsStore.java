/*
 * Declares a store opened on a statistics directory, a logger setter and a lookup of readers by
 * StatType; the constructor throws UnsupportedOperationException, so no instance can be created.
 */
package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.Logger;

import java.util.List;

public class StatisticsStore {
  public StatisticsStore(String statisticsDir) {
    throw new UnsupportedOperationException();
  }

  public void setLogger(Logger logger) {
    throw new UnsupportedOperationException();
  }

  public List<StatisticsReader> getReaders(StatType type) {
    throw new UnsupportedOperationException();
  }
}
