/*
 * Declares a span from long start and end times, with accessors, size, an overlap test and a split
 * into slices of a given number of minutes. The constructor throws UnsupportedOperationException,
 * so no TimeSpan can be created.
 */
package com.esri.arcgis.discovery.util;

public class TimeSpan {
  public TimeSpan(long startTime, long endTime) {
    throw new UnsupportedOperationException();
  }

  public long startTime() {
    throw new UnsupportedOperationException();
  }

  public long endTime() {
    throw new UnsupportedOperationException();
  }

  public long size() {
    throw new UnsupportedOperationException();
  }

  public boolean overlaps(TimeSpan other) {
    throw new UnsupportedOperationException();
  }

  public TimeSpan[] splitByMinutes(int minutes) {
    throw new UnsupportedOperationException();
  }
}
