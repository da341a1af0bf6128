/*
 * Holds the parameters of a metric query: a name, metadata, JSON text, a since string, a from/to
 * date pair, an aggregation interval and the MetricQuery entries. Each value is set and read on
 * its own, except the two dates, which are set together.
 */
package com.esri.arcgis.discovery.admin.metric;

public class Metric {
  private String metricName;
  private String metadata;
  private String json;
  private String since;
  private long dateFrom;
  private long dateTo;
  private int aggregationInterval;
  private MetricQuery[] metricQueries;

  public String getMetricName() {
    return metricName;
  }

  /**
   * The setter is named setName while the getter is getMetricName; both use metricName.
   */
  public void setName(String metricName) {
    this.metricName = metricName;
  }

  public String getMetadata() {
    return metadata;
  }

  public void setMetadata(String metadata) {
    this.metadata = metadata;
  }

  public String getJson() {
    return json;
  }

  public void setJson(String json) {
    this.json = json;
  }

  public String getSince() {
    return since;
  }

  public void setSince(String since) {
    this.since = since;
  }

  public long getDateFrom() {
    return dateFrom;
  }

  public long getDateTo() {
    return dateTo;
  }

  /**
   * Sets both ends in one call; the order of the two values is not checked.
   */
  public void setDateRange(long dateFrom, long dateTo) {
    this.dateFrom = dateFrom;
    this.dateTo = dateTo;
  }

  public int getAggregationInterval() {
    return aggregationInterval;
  }

  /**
   * An int that starts at 0 until it is set.
   */
  public void setAggregationInterval(int aggregationInterval) {
    this.aggregationInterval = aggregationInterval;
  }

  public MetricQuery[] getMetricQueries() {
    return metricQueries;
  }

  /**
   * Stores the caller's array itself, so later changes to it show through getMetricQueries.
   */
  public void setMetricQueries(MetricQuery[] metricQueries) {
    this.metricQueries = metricQueries;
  }
}
