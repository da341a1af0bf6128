/*
 * Public mutable pair of an int event code and a long timestamp.
 */
package com.esri.arcgis.discovery.statistics;

public class ServiceLifeTimeEvent {
  public int event;
  public long timestamp;
}
