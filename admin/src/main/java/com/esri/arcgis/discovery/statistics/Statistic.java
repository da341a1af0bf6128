/*
 * Declares a long count and double maximum and average accessors; each body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.statistics;

public class Statistic {
  public long getCount() {
    throw new UnsupportedOperationException();
  }

  public double getMaximum() {
    throw new UnsupportedOperationException();
  }

  public double average() {
    throw new UnsupportedOperationException();
  }
}
