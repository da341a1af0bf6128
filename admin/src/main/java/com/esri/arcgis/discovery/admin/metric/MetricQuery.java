/*
 * Public resource and metric type arrays for one metric query, with no accessors.
 */
package com.esri.arcgis.discovery.admin.metric;

public class MetricQuery {
  public String[] resources;
  public String[] metrictypes;
}
