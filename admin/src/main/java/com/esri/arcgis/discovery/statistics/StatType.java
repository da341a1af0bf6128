/*
 * Three statistics kinds, usage, instance and lifecycle, used to choose readers in
 * StatisticsStore.getReaders.
 */
package com.esri.arcgis.discovery.statistics;

public enum StatType {
  USAGE_STAT,
  INSTANCE_STAT,
  LIFECYCLE_STAT
}
