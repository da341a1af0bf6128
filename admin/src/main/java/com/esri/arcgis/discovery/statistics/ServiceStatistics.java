/*
 * Declares a copy constructor, counters for total, failed, usage-timed-out and wait-timed-out
 * requests, response-time and running-instance Statistics, and include, which takes another
 * instance. Every member throws UnsupportedOperationException, including the only constructor,
 * which also needs an existing instance, so no ServiceStatistics can be created.
 */
package com.esri.arcgis.discovery.statistics;

public class ServiceStatistics {
  public ServiceStatistics(ServiceStatistics other) {
    throw new UnsupportedOperationException();
  }

  public long getTotalRequests() {
    throw new UnsupportedOperationException();
  }

  public long getFailedRequests() {
    throw new UnsupportedOperationException();
  }

  public long getUsageTimedoutRequests() {
    throw new UnsupportedOperationException();
  }

  public long getWaitTimedoutRequests() {
    throw new UnsupportedOperationException();
  }

  public Statistic getResponseTimesStatistic() {
    throw new UnsupportedOperationException();
  }

  public Statistic getRunningInstancesStatistic() {
    throw new UnsupportedOperationException();
  }

  public void include(ServiceStatistics other) {
    throw new UnsupportedOperationException();
  }
}
