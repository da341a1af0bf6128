/*
 * Builds one report of per-service statistics across a fixed list of time slices and renders it as
 * JSON, CSV or HTML. The constructor fixes which services the report covers and sizes one
 * statistics array per service to the number of slices. addMachineData and addMachineLifecycleData
 * then merge each machine's data into those arrays and into a per-service lifecycle event map, and
 * sort puts the merged events in order. Each output method walks the metric's queries target by
 * target and metric by metric, emitting one value per slice. When a slice has no statistics, some
 * metrics fall back to an activity check computed from the lifecycle events. All literal keys and
 * labels come from decodeString, which decodes them from a static table on first use and caches
 * the result.
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.statistics.ServiceLifeTimeEvent;
import com.esri.arcgis.discovery.statistics.ServiceLifecycleEvents;
import com.esri.arcgis.discovery.statistics.ServiceStatistics;
import com.esri.arcgis.discovery.util.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds mutable report state and no synchronization, so all merges and the sort call should finish
 * before any of the three output methods runs.
 */
public class MetricReport {

  /**
   * Maps a service name to one ServiceStatistics per time slice, indexed the same way as
   * timeSlices. The key set is fixed by the constructor, and addMachineData only merges into keys
   * already present. A null slot means no machine reported data for that slice.
   */
  HashMap<String, ServiceStatistics[]> consolidatedData = new HashMap<String, ServiceStatistics[]>();
  /**
   * Maps a service name to its merged lifecycle events. It starts with the filtered services that
   * match the constructor's name test, and addMachineLifecycleData can add further keys.
   */
  HashMap<String, ServiceLifecycleEvents> lifecycleEvents = new HashMap<String, ServiceLifecycleEvents>();
  /**
   * Slice boundaries shared by every statistics array. Element i of each array in consolidatedData
   * belongs to timeSlices[i].
   */
  TimeSpan[] timeSlices;
  Metric metric;

  public HashMap<String, ServiceStatistics[]> getConsolidatedData() {
    return consolidatedData;
  }

  public TimeSpan[] getTimeSlices() {
    return timeSlices;
  }

  public Metric getMetric() {
    return metric;
  }

  /**
   * Throws NullPointerException if timeSlices is null, because its length is read unconditionally.
   * An empty filteredServices leaves consolidatedData empty, and every output method then returns
   * only its empty form.
   */
  public MetricReport(Set<String> filteredServices, TimeSpan[] timeSlices, Metric metric) {
    this.timeSlices = timeSlices;
    this.metric = metric;
    int numSlices = timeSlices.length;
    for (String service : filteredServices) {
      // Every slot starts null and is filled only when addMachineData supplies data for that
      // slice.
      this.consolidatedData.put(service, new ServiceStatistics[numSlices]);
    }
    for (String service : filteredServices) {
      // Only services whose names carry both the tested prefix and suffix get an empty lifecycle
      // entry up front. The others get one only if a machine later reports lifecycle data for
      // them.
      if (service.startsWith(decodeString(32435, -22578)) && service.endsWith(decodeString(32416, 7558))) {
        this.lifecycleEvents.put(service, new ServiceLifecycleEvents());
      }
    }
  }

  /**
   * Emits the metric name and metadata, the slice end times, and one array per query. Each query
   * array holds one object per target and metric pair, and each object carries the target, the
   * metric and an array with one value per slice.
   */
  public JSONObject toJSON() {
    JSONObject outputJSON = new JSONObject();
    outputJSON.put(decodeString(32410, -3613), metric.getMetricName());
    outputJSON.put(decodeString(32428, -14023), metric.getMetadata());

    // With no services, only the name and metadata are written, and the time and data arrays are
    // left out entirely.
    if (consolidatedData == null || consolidatedData.size() <= 0) {
      return outputJSON;
    }

    JSONArray timesInEpoch = new JSONArray();
    if (timeSlices != null) {
      for (int i = 0; i < timeSlices.length; i++) {
        // Each slice is labelled by its end time, as the long that endTime returns.
        timesInEpoch.put(timeSlices[i].endTime());
      }
      outputJSON.put(decodeString(32419, -11627), timesInEpoch);
    }

    JSONArray metricData = new JSONArray();
    MetricQuery[] queries = metric.getMetricQueries();
    for (MetricQuery queryObj : queries) {
      String targets[] = queryObj.resources;
      String metrics[] = queryObj.metrictypes;
      JSONArray serviceData = new JSONArray();
      // Targets form the outer loop and metrics the inner one. A query with targets A and B and
      // metrics m1 and m2 therefore yields the pairs (A,m1), (A,m2), (B,m1), (B,m2) in that order.
      for (String target : targets) {
        for (String metric : metrics) {
          // The query was for a particular target and a metric.
          JSONObject tmp = new JSONObject();
          ServiceStatistics[] stats = consolidatedData.get(target);
          // A target outside the filtered service set produces no entry at all, so a query's array
          // can hold fewer objects than targets times metrics.
          if (stats == null) continue;
          JSONArray metricValuesPerTimeSlice = new JSONArray();
          for (int i = 0; i < stats.length; i++) {
            // With a null metric nothing is appended for any slice, yet the pair is still emitted
            // below with an empty values array.
            if (metric != null) {
              // The second test lets the metric that lists active service names run even for a
              // slice with no statistics, since that branch never reads stats[i].
              if (stats[i] != null || metric.equals(decodeString(32397, -3962))) {
                if (metric.equals(decodeString(32389, -30981))) {
                  metricValuesPerTimeSlice.put(stats[i].getTotalRequests());
                } else if (metric.equals(decodeString(32414, 15189))) {
                  metricValuesPerTimeSlice.put(stats[i].getFailedRequests());
                } else if (metric.equals(decodeString(32408, -387))) {
                  // Reports the sum of the two timeout counters for the slice. For example, 3
                  // usage timeouts and 2 wait timeouts give 5.
                  metricValuesPerTimeSlice.put(stats[i].getUsageTimedoutRequests() + stats[i].getWaitTimedoutRequests());
                } else if (metric.equals(decodeString(32422, 31935))) {
                  // A slice with no response-time samples gets JSON null instead of a maximum or
                  // average that would be meaningless.
                  if (stats[i].getResponseTimesStatistic().getCount() == 0) {
                    metricValuesPerTimeSlice.put(JSONObject.NULL);
                  } else {
                    metricValuesPerTimeSlice.put(stats[i].getResponseTimesStatistic().getMaximum());
                  }
                } else if (metric.equals(decodeString(32442, -28324))) {
                  if (stats[i].getResponseTimesStatistic().getCount() == 0) {
                    metricValuesPerTimeSlice.put(JSONObject.NULL);
                  } else {
                    metricValuesPerTimeSlice.put(stats[i].getResponseTimesStatistic().average());
                  }
                } else if (metric.equals(decodeString(32395, -27652))) {
                  // The running-instance maximum is cast to int, which drops any fractional part.
                  metricValuesPerTimeSlice.put((int) stats[i].getRunningInstancesStatistic().getMaximum());
                } else if (metric.equals(decodeString(32386, -5506))) {
                  metricValuesPerTimeSlice.put(stats[i].getRunningInstancesStatistic().average());
                } else if (metric.equals(decodeString(32397, -3962))) {
                  // The list comes from listActiveServiceNames, which always checks the first
                  // slice. Every slice of this metric therefore receives the same array.
                  JSONArray activeInstances = new JSONArray();
                  String[] activeServices = listActiveServiceNames();
                  for (String activeInstance : activeServices) {
                    activeInstances.put(activeInstance);
                  }
                  metricValuesPerTimeSlice.put(activeInstances);
                } else {
                  // An unrecognised metric name becomes a string value of a fixed prefix followed
                  // by the name, so the slice still gets an entry.
                  metricValuesPerTimeSlice.put(decodeString(32427, 20048) + metric);
                }
                // Skips the trailing null append, so each slice contributes exactly one value.
                continue;
              } else if (metric.equals(decodeString(32389, -30981)) || metric.equals(decodeString(32408, -387))) {
                if (target.startsWith(decodeString(32435, -22578))) {
                  Integer activeCount = getActiveCountInWindow(target, timeSlices[i].startTime(), timeSlices[i].endTime());
                  if (activeCount == null) {
                    metricValuesPerTimeSlice.put(JSONObject.NULL);
                  } else {
                    metricValuesPerTimeSlice.put(activeCount);
                  }
                  continue;
                }
              }
              // no information found for the statistic in the current time slice for the requested service instance.
              metricValuesPerTimeSlice.put(JSONObject.NULL);
            }
          }
          tmp.put(decodeString(32438, -8757), target);
          tmp.put(decodeString(32443, -19516), metric);
          tmp.put(decodeString(32433, 10599), metricValuesPerTimeSlice);
          serviceData.put(tmp);
        }
      }
      // Each query adds one array, even when all of its targets were skipped and the array is
      // empty.
      metricData.put(serviceData);
    }
    outputJSON.put(decodeString(32434, -5472), metricData);
    return outputJSON;
  }

  /**
   * Produces a header row and then one row per slice. The header's columns follow the same query,
   * target and metric order as the data cells.
   */
  public String toCSV() {
    // Used only to format each slice's end time as the row label.
    SimpleDateFormat df = new SimpleDateFormat(decodeString(32396, -24676));
    StringBuffer sb = new StringBuffer("");
    // With no services, an empty string is returned, with no header at all.
    if (consolidatedData == null || consolidatedData.size() <= 0) {
      return sb.toString();
    }
    // fill up the header
    sb.append(decodeString(32392, -30190));
    // the rest of the columns are metrics
    MetricQuery[] queries = metric.getMetricQueries();
    // Header columns are emitted for every query pair, including targets that have no statistics.
    // The data rows below skip such targets, so their rows can end up with fewer cells than the
    // header.
    for (MetricQuery queryObj : queries) {
      String targets[] = queryObj.resources;
      String metrics[] = queryObj.metrictypes;
      int numRes = targets.length;
      int numMet = metrics.length;
      for (int j = 0; j < numRes; j++) {
        for (int i = 0; i < numMet; i++) {
          // Each column label is the metric name, a fixed separator, and then the target name.
          sb.append("" + metrics[i] + decodeString(32424, 3248) + targets[j]);
        }
      }
    }
    if (timeSlices != null) {
      for (int k = 0; k < timeSlices.length; k++) {
        sb.append(decodeString(32423, 27030));
        // The end time is a millisecond epoch value, wrapped in a Date for formatting.
        sb.append(df.format(new Date(timeSlices[k].endTime())));
        for (MetricQuery queryObj : queries) {
          String targets[] = queryObj.resources;
          String metrics[] = queryObj.metrictypes;
          int numRes = targets.length;
          int numMet = metrics.length;
          for (int i = 0; i < numRes; i++) {
            for (int j = 0; j < numMet; j++) {
              sb.append("");
              ServiceStatistics[] stats = consolidatedData.get(targets[i]);
              // A target with no statistics array contributes nothing to this row.
              if (stats == null) continue;
              // Same test as in toJSON: stats must exist for the slice, unless the metric lists
              // active names.
              if (stats[k] != null || metrics[j].equals(decodeString(32397, -3962))) {
                if (metrics[j].equals(decodeString(32389, -30981))) {
                  sb.append(stats[k].getTotalRequests());
                } else if (metrics[j].equals(decodeString(32414, 15189))) {
                  sb.append(stats[k].getFailedRequests());
                } else if (metrics[j].equals(decodeString(32408, -387))) {
                  // Sum of the usage and wait timeout counters, as in toJSON.
                  sb.append(stats[k].getUsageTimedoutRequests() + stats[k].getWaitTimedoutRequests());
                } else if (metrics[j].equals(decodeString(32422, 31935))) {
                  // With zero samples nothing is appended, which leaves the cell empty.
                  if (stats[k].getResponseTimesStatistic().getCount() != 0) {
                    sb.append(stats[k].getResponseTimesStatistic().getMaximum());
                  }
                } else if (metrics[j].equals(decodeString(32442, -28324))) {
                  if (stats[k].getResponseTimesStatistic().getCount() != 0) {
                    sb.append(stats[k].getResponseTimesStatistic().average());
                  }
                } else if (metrics[j].equals(decodeString(32395, -27652))) {
                  // The int cast truncates the maximum, as in toJSON.
                  sb.append((int) stats[k].getRunningInstancesStatistic().getMaximum());
                } else if (metrics[j].equals(decodeString(32386, -5506))) {
                  sb.append(stats[k].getRunningInstancesStatistic().average());
                } else if (metrics[j].equals(decodeString(32397, -3962))) {
                  String[] activeServices = listActiveServiceNames();
                  for (String activeInstance : activeServices) {
                    // The names are concatenated with no separator between them.
                    sb.append(activeInstance + "");
                  }
                } else {
                  sb.append(decodeString(32427, 20048) + metrics[j]);
                }
              } else if (metrics[j].equals(decodeString(32389, -30981)) || metrics[j].equals(decodeString(32408, -387))) {
                if (targets[i].startsWith(decodeString(32435, -22578))) {
                  Integer activeCount = getActiveCountInWindow(targets[i], timeSlices[k].startTime(), timeSlices[k].endTime());
                  if (activeCount != null) {
                    sb.append(activeCount);
                  }
                }
              }
              // otherwise no information found for the statistic in the current time slice for the requested service instance.
            }
          }
        }
      }
      // Appended once, after every slice row has been written.
      sb.append(decodeString(32398, -27035));
    }
    return sb.toString();
  }

  /**
   * Builds an HTML document titled with the escaped metric name. It contains a header row of
   * metric and target labels, then one row per slice whose first cell is the raw end time.
   */
  public String toHTML() {
    // The metric name passes through escapeHtml before insertion, so markup characters in it are
    // shown as text.
    StringBuffer sb = new StringBuffer(decodeString(32388, 19614) + escapeHtml(metric.getMetricName()) + decodeString(32412, -22417));
    if (consolidatedData == null || consolidatedData.size() <= 0) {
      // The closing text is appended even in the empty case, so the document stays balanced.
      sb.append(decodeString(32436, 9732));
      return sb.toString();
    }
    sb.append(decodeString(32394, -1589));
    sb.append(decodeString(32387, -23557));
    sb.append(decodeString(32439, -23127));
    MetricQuery[] queries = metric.getMetricQueries();
    for (MetricQuery queryObj : queries) {
      String targets[] = queryObj.resources;
      String metrics[] = queryObj.metrictypes;
      int numRes = targets.length;
      int numMet = metrics.length;
      for (int j = 0; j < numRes; j++) {
        for (int i = 0; i < numMet; i++) {
          // Both the metric and the target are escaped, because these come from the query and are
          // inserted into markup.
          sb.append(decodeString(32384, -1647) + escapeHtml(metrics[i]) + decodeString(32446, 9922) + escapeHtml(targets[j]) + decodeString(32441, 7509));
        }
      }
    }
    sb.append(decodeString(32431, -32624));
    if (timeSlices != null) {
      for (int k = 0; k < timeSlices.length; k++) {
        // Unlike the CSV form, the time cell shows the raw epoch number rather than a formatted
        // date.
        sb.append(decodeString(32417, 12400) + timeSlices[k].endTime() + decodeString(32409, -17660));
        for (MetricQuery queryObj : queries) {
          String targets[] = queryObj.resources;
          String metrics[] = queryObj.metrictypes;
          for (String target : targets) {
            for (String metric : metrics) {
              ServiceStatistics[] stats = consolidatedData.get(target);
              // Skipping here writes no cell at all. A row can therefore hold fewer cells than the
              // header has columns.
              if (stats == null || metric == null) continue;
              sb.append(decodeString(32391, 28238));
              // Either statistics exist for this slice, or the metric is one that needs no
              // per-slice statistics.
              if (stats[k] != null || metric.equals(decodeString(32432, 8601))) {
                if (metric.equals(decodeString(32389, -30981))) {
                  sb.append(stats[k].getTotalRequests());
                } else if (metric.equals(decodeString(32430, 2755))) {
                  sb.append(stats[k].getFailedRequests());
                } else if (metric.equals(decodeString(32408, -387))) {
                  // Sum of the two timeout counters, as in the other formats.
                  sb.append(stats[k].getUsageTimedoutRequests() + stats[k].getWaitTimedoutRequests());
                } else if (metric.equals(decodeString(32415, 8221))) {
                  if (stats[k].getResponseTimesStatistic().getCount() != 0) {
                    sb.append(stats[k].getResponseTimesStatistic().getMaximum());
                  } else {
                    // With no response-time samples, fixed text is written in place of the
                    // maximum.
                    sb.append(decodeString(32447, 8970));
                  }
                } else if (metric.equals(decodeString(32393, 16483))) {
                  if (stats[k].getResponseTimesStatistic().getCount() != 0) {
                    sb.append(stats[k].getResponseTimesStatistic().average());
                  } else {
                    // The same no-sample case for the average, with its own fixed text.
                    sb.append(decodeString(32425, 32245));
                  }
                } else if (metric.equals(decodeString(32429, 6394))) {
                  // The maximum is cast to int, dropping any fraction.
                  sb.append((int) stats[k].getRunningInstancesStatistic().getMaximum());
                } else if (metric.equals(decodeString(32413, 29121))) {
                  sb.append(stats[k].getRunningInstancesStatistic().average());
                } else if (metric.equals(decodeString(32397, -3962))) {
                  // The active names are wrapped in a list opener and closer, with each name
                  // escaped and placed inside its own item markup.
                  sb.append(decodeString(32418, 29669));
                  String[] activeServices = listActiveServiceNames();
                  for (String activeInstance : activeServices) {
                    sb.append(decodeString(32399, 30575) + escapeHtml(activeInstance) + decodeString(32437, -22527));
                  }
                  sb.append(decodeString(32421, -26286));
                } else {
                  // An unknown metric is shown as fixed text followed by the escaped metric name.
                  sb.append(decodeString(32411, -14193) + escapeHtml(metric));
                }
              } else if (metric.equals(decodeString(32390, -13766)) || metric.equals(decodeString(32440, 6653))) {
                // The lifecycle fallback applies only to targets with the tested prefix. Any other
                // target falls to the no-information text below.
                if (target.startsWith(decodeString(32426, 26970))) {
                  Integer activeCount = getActiveCountInWindow(target, timeSlices[k].startTime(), timeSlices[k].endTime());
                  if (activeCount == null) {
                    // Written when the lifecycle events show no activity in this slice's window.
                    sb.append(decodeString(32445, -31374));
                  } else {
                    sb.append(activeCount);
                  }
                } else {
                  // no information found for the statistic in the current time slice for the requested service instance.
                  sb.append(decodeString(32385, -16526));
                }
              } else {
                // no information found for the statistic in the current time slice for the requested service instance.
                sb.append(decodeString(32385, -16526));
              }
              // Closes the cell opened before the branches, so every written cell is closed
              // whatever branch filled it.
              sb.append(decodeString(32409, -17660));
            }
          }
        }
      }
      // Appended once, after all slice rows.
      sb.append(decodeString(32444, 25514));
    }
    // Closes the document in the non-empty path, matching the early return above.
    sb.append(decodeString(32436, 9732));
    return sb.toString();
  }

  /**
   * Merges one machine's per-slice statistics into the report. Services not set up by the
   * constructor are ignored, and empty machine slots leave the merged slot unchanged.
   */
  public void addMachineData(HashMap<String, ServiceStatistics[]> data) {
    Iterator<String> iter = data.keySet().iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      ServiceStatistics[] consolidatedStats = consolidatedData.get(key);
      // Only services fixed at construction are merged; any other key in data is dropped here.
      if (consolidatedStats != null) {
        ServiceStatistics[] machineDataStats = data.get(key);
        // Walks the machine's array by its own length. An array longer than timeSlices would throw
        // ArrayIndexOutOfBoundsException on consolidatedStats[i].
        for (int i = 0; i < machineDataStats.length; i++) {
          if (machineDataStats[i] == null) continue;
          if (consolidatedStats[i] == null) {
            // The first data for a slice is stored as a new ServiceStatistics built from the
            // machine's entry, not the machine's object itself, so later include calls update this
            // new object.
            consolidatedStats[i] = new ServiceStatistics(machineDataStats[i]);
            continue;
          }
          // Later machines are folded into the existing slot by include, so slice i accumulates
          // across all machines.
          consolidatedStats[i].include(machineDataStats[i]);
        }
      }
    }
  }

  /**
   * Unlike addMachineData, this creates an entry for any service the machine reports, even one
   * outside the constructor's set. That can add names that listActiveServiceNames may return.
   */
  public void addMachineLifecycleData(HashMap<String, ServiceLifecycleEvents> lifecycledata) {
    Iterator<String> iter = lifecycledata.keySet().iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      ServiceLifecycleEvents machinedata = lifecycledata.get(key);
      ServiceLifecycleEvents mergeddata = lifecycleEvents.get(key);
      if (mergeddata == null) {
        // initialize
        lifecycleEvents.put(key, new ServiceLifecycleEvents());
      }
      // Runs for both new and existing entries; a new entry is first created empty, then receives
      // the machine's events.
      lifecycleEvents.get(key).merge(machinedata);
    }
  }

  /**
   * getActiveCountInWindow walks events in list order, and its answer depends on that order.
   * Calling this after the last lifecycle merge and before any output method puts each merged list
   * in the order sort defines.
   */
  public void sort() {
    Iterator<String> iter = lifecycleEvents.keySet().iterator();
    while (iter.hasNext()) {
      String serviceName = iter.next();
      ServiceLifecycleEvents machinedata = lifecycleEvents.get(serviceName);
      // An entry can hold null when the machine map passed to addMachineLifecycleData had a key
      // mapped to null.
      if (machinedata != null) {
        machinedata.sort();
      }
    }
  }

  /**
   * Replaces the five characters that are special in HTML with entities. For example, a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;. A null value is turned into the text null by
   * String.valueOf.
   */
  private static String escapeHtml(Object value) {
    String text = String.valueOf(value);
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Collects lifecycle services whose names carry the tested suffix and are active in the first
   * time slice. The result is the same for every slice, and it throws if timeSlices is empty.
   */
  private String[] listActiveServiceNames() {
    List<String> activeServices = new ArrayList<String>();
    for (String service : lifecycleEvents.keySet()) {
      if (!service.endsWith(decodeString(32420, -3066))) {
        continue;
      }
      // checked against the first time slice only
      if (getActiveCountInWindow(service, timeSlices[0].startTime(), timeSlices[0].endTime()) != null) {
        activeServices.add(service);
      }
    }
    return activeServices.toArray(new String[0]);
  }

  /**
   * Returns 0 when the service's events mark it active within the window from start to end, and
   * null when it is unknown or inactive. It never returns any other count.
   */
  private Integer getActiveCountInWindow(String serviceName, long start, long end) {
    ServiceLifecycleEvents service = lifecycleEvents.get(serviceName);
    if (service != null) {
      List<ServiceLifeTimeEvent> events = service.getServiceLifetimeEvents();
      // The events are used in stored order. The per-event tests below assume an event with code 1
      // sets an active state and one with code 2 clears it.
      ServiceLifeTimeEvent[] sortedEvents = events.toArray(new ServiceLifeTimeEvent[events.size()]);

      boolean lastState = false;
      for (int j = 0; j < sortedEvents.length; j++) {
        // A code 1 event before end marks the service active. For example, with events [1 at 100,
        // 2 at 150] and window [120,140], the first event sets lastState true.
        if (sortedEvents[j].event == 1 && sortedEvents[j].timestamp < end) {
          lastState = true;
          continue;
        }
        // A code 2 event at or before start clears the state. In the example above, 150 is not at
        // or before 120, so lastState stays true and 0 is returned. With window [200,300], 150 is
        // at or before 200, so the state clears and null is returned.
        if (sortedEvents[j].event == 2 && sortedEvents[j].timestamp <= start) {
          lastState = false;
          continue;
        }
        // Any other event exactly at end returns 0 at once. This covers a code 2 event at the
        // window's end that is later than start, and any event with another code at that time.
        if (sortedEvents[j].timestamp == end) {
          return 0;
        }
      }
      // State after the last event decides the result when no early return happened.
      if (lastState)
        return 0;
    }
    return null;
  }

  /**
   * encodedStrings holds the table entries filled by the static block. decodedStrings caches each
   * entry's decoded text, which decodeString fills on first use.
   */
  private final static String encodedStrings[], decodedStrings[];
  static {
    // Unpacks the string table: two packed blobs, each a run of length-prefixed parts
    // (the first part of a blob has an implicit length of 26), each part xor-masked.
    String[] strings = new String[56];
    String s = "";
    int stringIndex = 0, length = s.length();
    char partLength = 26;
    int key = 123;
    boolean secondBlob = false;
    int i = -1;
    while (true) {
      i++;
      char[] charArray = s.substring(i, i + partLength).toCharArray();
      int j = 0;
      do {
        // Each character is masked by key XORed with one of seven constants, chosen by the
        // character's position modulo 7.
        charArray[j] = (char) (charArray[j] ^ (key ^
                                (j % 7 == 0 ? 84 :
                                        j % 7 == 1 ? 57 :
                                                j % 7 == 2 ? 104 :
                                                        j % 7 == 3 ? 14 :
                                                                j % 7 == 4 ? 59 :
                                                                        j % 7 == 5 ? 104 : 12)));
        j++;
      } while (j < charArray.length);
      // The unmasked part fills the next table slot. Interning makes equal decoded parts share one
      // String instance.
      strings[stringIndex++] = new String(charArray).intern();
      i += partLength;
      if (i < length) {
        // The character right after a part gives the next part's length.
        partLength = s.charAt(i);
        continue;
      }
      if (secondBlob) {
        break;
      }
      // After the first blob is used up, the loop restarts on the second with key 99. After the
      // second blob it stops.
      s = "";
      length = s.length();
      partLength = 26;
      i = -1;
      key = 99;
      secondBlob = true;
    }
    encodedStrings = strings;
    // Starts with every slot null, so each entry is decoded lazily the first time it is requested.
    decodedStrings = new String[56];
  }

  /**
   * Maps index to a table slot by XOR with 0x7ead, keeping the low 16 bits. The entry is decoded
   * once, and every later call for that slot returns the cached String regardless of salt.
   */
  private static String decodeString(int index, int salt) {
    int slot = (index ^ 0x7ead) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int mask;
      // The low byte of the first stored character picks one of 256 fixed mask values from this
      // table.
      switch (chars[0] & 255) {
        case 0:
          mask = 67;
          break;
        case 1:
          mask = 1;
          break;
        case 2:
          mask = 29;
          break;
        case 3:
          mask = 81;
          break;
        case 4:
          mask = 7;
          break;
        case 5:
          mask = 84;
          break;
        case 6:
          mask = 227;
          break;
        case 7:
          mask = 99;
          break;
        case 8:
          mask = 35;
          break;
        case 9:
          mask = 62;
          break;
        case 10:
          mask = 82;
          break;
        case 11:
          mask = 252;
          break;
        case 12:
          mask = 231;
          break;
        case 13:
          mask = 30;
          break;
        case 14:
          mask = 147;
          break;
        case 15:
          mask = 24;
          break;
        case 16:
          mask = 36;
          break;
        case 17:
          mask = 184;
          break;
        case 18:
          mask = 88;
          break;
        case 19:
          mask = 96;
          break;
        case 20:
          mask = 223;
          break;
        case 21:
          mask = 182;
          break;
        case 22:
          mask = 11;
          break;
        case 23:
          mask = 59;
          break;
        case 24:
          mask = 186;
          break;
        case 25:
          mask = 203;
          break;
        case 26:
          mask = 74;
          break;
        case 27:
          mask = 155;
          break;
        case 28:
          mask = 86;
          break;
        case 29:
          mask = 179;
          break;
        case 30:
          mask = 56;
          break;
        case 31:
          mask = 91;
          break;
        case 32:
          mask = 191;
          break;
        case 33:
          mask = 132;
          break;
        case 34:
          mask = 113;
          break;
        case 35:
          mask = 32;
          break;
        case 36:
          mask = 175;
          break;
        case 37:
          mask = 127;
          break;
        case 38:
          mask = 76;
          break;
        case 39:
          mask = 157;
          break;
        case 40:
          mask = 28;
          break;
        case 41:
          mask = 111;
          break;
        case 42:
          mask = 225;
          break;
        case 43:
          mask = 165;
          break;
        case 44:
          mask = 105;
          break;
        case 45:
          mask = 146;
          break;
        case 46:
          mask = 72;
          break;
        case 47:
          mask = 148;
          break;
        case 48:
          mask = 144;
          break;
        case 49:
          mask = 219;
          break;
        case 50:
          mask = 233;
          break;
        case 51:
          mask = 189;
          break;
        case 52:
          mask = 196;
          break;
        case 53:
          mask = 61;
          break;
        case 54:
          mask = 151;
          break;
        case 55:
          mask = 112;
          break;
        case 56:
          mask = 40;
          break;
        case 57:
          mask = 120;
          break;
        case 58:
          mask = 103;
          break;
        case 59:
          mask = 110;
          break;
        case 60:
          mask = 42;
          break;
        case 61:
          mask = 222;
          break;
        case 62:
          mask = 224;
          break;
        case 63:
          mask = 158;
          break;
        case 64:
          mask = 14;
          break;
        case 65:
          mask = 253;
          break;
        case 66:
          mask = 166;
          break;
        case 67:
          mask = 142;
          break;
        case 68:
          mask = 204;
          break;
        case 69:
          mask = 16;
          break;
        case 70:
          mask = 31;
          break;
        case 71:
          mask = 37;
          break;
        case 72:
          mask = 70;
          break;
        case 73:
          mask = 140;
          break;
        case 74:
          mask = 125;
          break;
        case 75:
          mask = 136;
          break;
        case 76:
          mask = 238;
          break;
        case 77:
          mask = 207;
          break;
        case 78:
          mask = 18;
          break;
        case 79:
          mask = 178;
          break;
        case 80:
          mask = 27;
          break;
        case 81:
          mask = 9;
          break;
        case 82:
          mask = 19;
          break;
        case 83:
          mask = 247;
          break;
        case 84:
          mask = 23;
          break;
        case 85:
          mask = 71;
          break;
        case 86:
          mask = 100;
          break;
        case 87:
          mask = 4;
          break;
        case 88:
          mask = 46;
          break;
        case 89:
          mask = 101;
          break;
        case 90:
          mask = 164;
          break;
        case 91:
          mask = 50;
          break;
        case 92:
          mask = 118;
          break;
        case 93:
          mask = 202;
          break;
        case 94:
          mask = 134;
          break;
        case 95:
          mask = 172;
          break;
        case 96:
          mask = 52;
          break;
        case 97:
          mask = 226;
          break;
        case 98:
          mask = 22;
          break;
        case 99:
          mask = 141;
          break;
        case 100:
          mask = 48;
          break;
        case 101:
          mask = 230;
          break;
        case 102:
          mask = 245;
          break;
        case 103:
          mask = 65;
          break;
        case 104:
          mask = 26;
          break;
        case 105:
          mask = 109;
          break;
        case 106:
          mask = 3;
          break;
        case 107:
          mask = 54;
          break;
        case 108:
          mask = 154;
          break;
        case 109:
          mask = 51;
          break;
        case 110:
          mask = 92;
          break;
        case 111:
          mask = 69;
          break;
        case 112:
          mask = 2;
          break;
        case 113:
          mask = 180;
          break;
        case 114:
          mask = 20;
          break;
        case 115:
          mask = 83;
          break;
        case 116:
          mask = 212;
          break;
        case 117:
          mask = 234;
          break;
        case 118:
          mask = 171;
          break;
        case 119:
          mask = 255;
          break;
        case 120:
          mask = 209;
          break;
        case 121:
          mask = 123;
          break;
        case 122:
          mask = 167;
          break;
        case 123:
          mask = 78;
          break;
        case 124:
          mask = 108;
          break;
        case 125:
          mask = 198;
          break;
        case 126:
          mask = 38;
          break;
        case 127:
          mask = 232;
          break;
        case 128:
          mask = 218;
          break;
        case 129:
          mask = 215;
          break;
        case 130:
          mask = 152;
          break;
        case 131:
          mask = 128;
          break;
        case 132:
          mask = 47;
          break;
        case 133:
          mask = 137;
          break;
        case 134:
          mask = 181;
          break;
        case 135:
          mask = 228;
          break;
        case 136:
          mask = 129;
          break;
        case 137:
          mask = 73;
          break;
        case 138:
          mask = 174;
          break;
        case 139:
          mask = 138;
          break;
        case 140:
          mask = 104;
          break;
        case 141:
          mask = 102;
          break;
        case 142:
          mask = 195;
          break;
        case 143:
          mask = 93;
          break;
        case 144:
          mask = 187;
          break;
        case 145:
          mask = 33;
          break;
        case 146:
          mask = 208;
          break;
        case 147:
          mask = 193;
          break;
        case 148:
          mask = 98;
          break;
        case 149:
          mask = 57;
          break;
        case 150:
          mask = 170;
          break;
        case 151:
          mask = 254;
          break;
        case 152:
          mask = 6;
          break;
        case 153:
          mask = 188;
          break;
        case 154:
          mask = 90;
          break;
        case 155:
          mask = 60;
          break;
        case 156:
          mask = 156;
          break;
        case 157:
          mask = 80;
          break;
        case 158:
          mask = 34;
          break;
        case 159:
          mask = 115;
          break;
        case 160:
          mask = 85;
          break;
        case 161:
          mask = 235;
          break;
        case 162:
          mask = 64;
          break;
        case 163:
          mask = 143;
          break;
        case 164:
          mask = 237;
          break;
        case 165:
          mask = 248;
          break;
        case 166:
          mask = 249;
          break;
        case 167:
          mask = 246;
          break;
        case 168:
          mask = 139;
          break;
        case 169:
          mask = 192;
          break;
        case 170:
          mask = 17;
          break;
        case 171:
          mask = 201;
          break;
        case 172:
          mask = 94;
          break;
        case 173:
          mask = 206;
          break;
        case 174:
          mask = 87;
          break;
        case 175:
          mask = 25;
          break;
        case 176:
          mask = 68;
          break;
        case 177:
          mask = 133;
          break;
        case 178:
          mask = 251;
          break;
        case 179:
          mask = 58;
          break;
        case 180:
          mask = 12;
          break;
        case 181:
          mask = 5;
          break;
        case 182:
          mask = 8;
          break;
        case 183:
          mask = 213;
          break;
        case 184:
          mask = 160;
          break;
        case 185:
          mask = 150;
          break;
        case 186:
          mask = 161;
          break;
        case 187:
          mask = 176;
          break;
        case 188:
          mask = 117;
          break;
        case 189:
          mask = 168;
          break;
        case 190:
          mask = 214;
          break;
        case 191:
          mask = 45;
          break;
        case 192:
          mask = 199;
          break;
        case 193:
          mask = 200;
          break;
        case 194:
          mask = 197;
          break;
        case 195:
          mask = 205;
          break;
        case 196:
          mask = 243;
          break;
        case 197:
          mask = 162;
          break;
        case 198:
          mask = 66;
          break;
        case 199:
          mask = 116;
          break;
        case 200:
          mask = 126;
          break;
        case 201:
          mask = 15;
          break;
        case 202:
          mask = 240;
          break;
        case 203:
          mask = 10;
          break;
        case 204:
          mask = 63;
          break;
        case 205:
          mask = 145;
          break;
        case 206:
          mask = 177;
          break;
        case 207:
          mask = 39;
          break;
        case 208:
          mask = 43;
          break;
        case 209:
          mask = 41;
          break;
        case 210:
          mask = 153;
          break;
        case 211:
          mask = 194;
          break;
        case 212:
          mask = 106;
          break;
        case 213:
          mask = 236;
          break;
        case 214:
          mask = 119;
          break;
        case 215:
          mask = 242;
          break;
        case 216:
          mask = 53;
          break;
        case 217:
          mask = 163;
          break;
        case 218:
          mask = 221;
          break;
        case 219:
          mask = 173;
          break;
        case 220:
          mask = 159;
          break;
        case 221:
          mask = 124;
          break;
        case 222:
          mask = 241;
          break;
        case 223:
          mask = 114;
          break;
        case 224:
          mask = 183;
          break;
        case 225:
          mask = 131;
          break;
        case 226:
          mask = 169;
          break;
        case 227:
          mask = 121;
          break;
        case 228:
          mask = 77;
          break;
        case 229:
          mask = 244;
          break;
        case 230:
          mask = 75;
          break;
        case 231:
          mask = 149;
          break;
        case 232:
          mask = 89;
          break;
        case 233:
          mask = 13;
          break;
        case 234:
          mask = 250;
          break;
        case 235:
          mask = 97;
          break;
        case 236:
          mask = 216;
          break;
        case 237:
          mask = 107;
          break;
        case 238:
          mask = 239;
          break;
        case 239:
          mask = 135;
          break;
        case 240:
          mask = 220;
          break;
        case 241:
          mask = 185;
          break;
        case 242:
          mask = 130;
          break;
        case 243:
          mask = 44;
          break;
        case 244:
          mask = 210;
          break;
        case 245:
          mask = 217;
          break;
        case 246:
          mask = 21;
          break;
        case 247:
          mask = 0;
          break;
        case 248:
          mask = 229;
          break;
        case 249:
          mask = 55;
          break;
        case 250:
          mask = 122;
          break;
        case 251:
          mask = 49;
          break;
        case 252:
          mask = 211;
          break;
        case 253:
          mask = 190;
          break;
        case 254:
          mask = 79;
          break;
        default:
          mask = 95;
      }
      // The even-position key is the low byte of salt minus the mask, wrapped into 0..255. For
      // example, a low byte of 0x10 with mask 0x20 gives 0x10 - 0x20 + 256 = 0xF0.
      int x = (salt & 255) - mask;
      if (x < 0)
        x += 256;
      // The odd-position key comes the same way from the second byte of salt. For example, salt
      // 0x1234 gives 0x12 minus the mask, wrapped.
      int k = ((salt & 65535) >>> 8) - mask;
      if (k < 0)
        k += 256;
      // even and odd positions use separate rolling keys, each fed by the decoded character
      for (int i = 0; i < chars.length; i++) {
        if (0 == (i % 2)) {
          chars[i] ^= x;
          // After each use, the key is rotated right by 3 bits within a byte and XORed with the
          // just-decoded character. Each output character therefore depends on all earlier ones at
          // the same parity.
          x = (((x >>> 3) | (x << 5)) ^ chars[i]) & 255;
        } else {
          chars[i] ^= k;
          // Odd positions advance their own key the same way, so the two key streams never mix.
          k = (((k >>> 3) | (k << 5)) ^ chars[i]) & 255;
        }
      }
      // The decoded text is cached so the switch and rolling-key work run at most once per slot.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

}
