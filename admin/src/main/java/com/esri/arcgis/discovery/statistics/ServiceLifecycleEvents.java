/*
 * Declares getting a list of lifetime events, merging in another instance and sorting; every body
 * throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.statistics;

import java.util.List;

public class ServiceLifecycleEvents {
  public List<ServiceLifeTimeEvent> getServiceLifetimeEvents() {
    throw new UnsupportedOperationException();
  }

  public void merge(ServiceLifecycleEvents other) {
    throw new UnsupportedOperationException();
  }

  public void sort() {
    throw new UnsupportedOperationException();
  }
}
