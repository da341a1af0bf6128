/*
 * Declares a reader's machine name and TimeSpan, a map from service key to ServiceStatistics
 * arrays for given time slices, and a map from service key to lifecycle events; every body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.util.TimeSpan;

import java.util.HashMap;
import java.util.Set;

public class StatisticsReader {
  public String getMachineName() {
    throw new UnsupportedOperationException();
  }

  public TimeSpan getTimeSpan() {
    throw new UnsupportedOperationException();
  }

  public HashMap<String, ServiceStatistics[]> getData(Set<String> services, TimeSpan[] timeSlices) {
    throw new UnsupportedOperationException();
  }

  public HashMap<String, ServiceLifecycleEvents> getLifecycleData(Set<String> services) {
    throw new UnsupportedOperationException();
  }
}
