/*
 * Keeps metric definitions in the shared configuration store, pushes statistics settings to every
 * machine of the site, and builds metric reports from the local statistics store. Adding, updating
 * and deleting a metric each take a per-metric lock in the store and release it in a finally
 * block. initialize must run before any method that reads the configuration store.
 * updateStatConfig first saves the settings to the store, then runs one StatConfigTask per machine
 * in parallel; each task applies the settings in process or through an admin client.
 * getMetricReport turns a metric's time window and queries into time buckets and merges data from
 * the matching statistics readers.
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.ResourceManager;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.CallableUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.discovery.logging.impl.LogServiceMXBean;
import com.esri.arcgis.discovery.statistics.Filter;
import com.esri.arcgis.discovery.statistics.ServiceLifecycleEvents;
import com.esri.arcgis.discovery.statistics.ServiceStatistics;
import com.esri.arcgis.discovery.statistics.StatConfig;
import com.esri.arcgis.discovery.statistics.StatType;
import com.esri.arcgis.discovery.statistics.StatisticsReader;
import com.esri.arcgis.discovery.statistics.StatisticsStore;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This class is to manage Metric objects. One Metric object corresponds to one
 * metric object configured on the server cluster.
 */
public class MetricManager implements ResourceManager {

  /**
   * Set by initialize and null before that; every metric read or write goes through this store.
   */
  private ConfigStore configStore = null;
  /**
   * Shared by all methods and by StatConfigTask; its LogConfig also serves as the fallback
   * statistics settings in getStatConfig and is changed in place by updateStatConfigLocal.
   */
  private Logger logger = LoggerFactory.getAdminLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());

  /**
   * The property holds minutes, converted to milliseconds: a value of 5 gives 5 * 60 * 1000 =
   * 300000 ms, the wait passed to every acquireMetricLock call.
   */
  private long lockTimeoutMillis = Long.parseLong(AdminProperties.get(decodeString(-6353, -28039))) * 60L * 1000L;
  private String propertyValue = AdminProperties.get(decodeString(-6357, 17530));
  private String sitePassword;

  /**
   * Encoded entries filled once by the static block below; decodeString reads the entry with the
   * same index it caches.
   */
  private static final String[] STRING_TABLE;
  /**
   * Lazily filled by decodeString: slot i holds the decoded, interned form of STRING_TABLE[i], so
   * each entry is normally decoded only on first use.
   */
  private static final String[] STRING_CACHE;

  // Unpacks the encoded string table, segment by segment, from two blobs.
  static {
    // Each segment's chars are XORed with the key combined with a mask that cycles every seven
    // positions. The first blob starts with a segment length of 9 and key 14, the second with 12
    // and key 59. All decoded segments go into one 28-slot array in order.
    String[] decoded = new String[28];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    int segmentLength = '\t';
    int key = 14;
    boolean lastBlob = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 121;
            break;
          case 1:
            mask = 3;
            break;
          case 2:
            mask = 44;
            break;
          case 3:
            mask = 84;
            break;
          case 4:
            mask = 14;
            break;
          case 5:
            mask = 76;
            break;
          default:
            mask = 101;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // The char right after a segment holds the length of the next one, so the loop jumps past it
      // and reads the new length from it.
      if ((pos += segmentLength) < blobLength) {
        segmentLength = blob.charAt(pos);
        continue;
      }
      if (lastBlob) {
        break;
      }
      // The first blob is used up, so decoding continues with the second one; lastBlob ends the
      // loop once the second is also used up.
      blob = "";
      blobLength = "".length();
      segmentLength = '\f';
      key = 59;
      pos = -1;
      lastBlob = true;
    }
    STRING_TABLE = decoded;
    STRING_CACHE = new String[28];
  }

  @Override
  public void initialize(ConfigStore configStore, SiteManager siteManager) throws AdminException {
    Args.checkForNull(configStore);
    this.configStore = configStore;
    this.sitePassword = configStore.getSitePassword();
  }

  @Override
  public void refresh(ConfigStore cs) throws AdminException {
    // nothing to refresh
  }

  @Override
  public void cleanup() throws AdminException {
    Metric metrics[];
    try {
      metrics = configStore.getAllMetrics();
      for (Metric metric : metrics) {
        this.deleteMetric(metric.getMetricName());
      }
    }
    catch (AdminException ae) {
      this.logger.debug(ae.getLocalizedMessage());
      throw ae;
    }
    catch (Exception e) {
      this.logger.debug(e.getLocalizedMessage());
      throw new AdminException(e);
    }
  }

  /**
   * This method deletes a metric object by name.
   *
   * @param metricName
   * @throws AdminException
   */
  public void deleteMetric(String metricName) throws AdminException {
    // Takes the metric's lock before removing it, so it never runs at the same time as saveMetric
    // or updateMetric on the same name. The finally block releases the lock whether removal worked
    // or threw.
    Args.checkForNull(metricName);

    try {
      this.configStore.acquireMetricLock(metricName, this.lockTimeoutMillis);
      this.configStore.removeMetric(metricName);
      this.logger.log(Level.INFO, AgsadminLogCode.METRIC_DELETE_SUCCEEDED.params(metricName));
    }
    catch (AdminException ae) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.METRIC_DELETE_FAILED.params(metricName), ae);
      throw ae;
    }
    catch (Exception ex) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.METRIC_DELETE_FAILED.params(metricName), ex);
      throw new AdminException(AgsadminLogCode.METRIC_DELETE_FAILED.params(metricName), ex);
    }
    finally {
      // Guards the release so it is only attempted once a store and a name exist.
      if (this.configStore != null && metricName != null)
        this.configStore.releaseMetricLock(metricName);
    }
  }

  /**
   * @return the configStore
   */
  @Override
  public ConfigStore getConfigStore() {
    return this.configStore;
  }

  /**
   * This method returns all metric objects configured for this cluster.
   */
  public Metric[] getAllMetrics() throws AdminException {
    // Passes the store's array straight through; failures are logged with the
    // cluster-configuration code and surface as an AdminException.
    try {
      return this.configStore.getAllMetrics();
    }
    catch (AdminException ae) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, ae);
      throw ae;
    }
    catch (Exception ex) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, ex);
      throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, ex);
    }
  }

  /**
   * Adds a metric object to the metric configuration store. Throws
   * {@link AdminException} if the metric already exists.
   *
   * @param metric
   * @throws AdminException
   */
  public void addMetric(Metric metric) throws AdminException {
    // Every failure, including the duplicate-name error from saveMetric, reaches the caller
    // wrapped in a new AdminException carrying the creation-failed code, with the first cause kept
    // as its cause.
    try {
      this.logger.log(Level.INFO, AgsadminLogCode.CREATING_METRIC.params(metric.getMetricName()));
      this.saveMetric(metric, true);
      this.logger.log(Level.INFO, AgsadminLogCode.METRIC_CREATED.params(metric.getMetricName()));
    }
    catch (Exception ex) {
      LogCode elc = AgsadminLogCode.METRIC_CREATION_FAILED.params(metric.getMetricName());
      this.logger.log(Level.SEVERE, elc, ex);
      throw new AdminException(elc, ex);
    }
  }

  /**
   * Writes a metric under its lock. With add set, an existing metric of the same name is refused
   * before the lock is taken. Any non-AdminException is wrapped, and the finally block releases
   * the lock on every path.
   */
  private void saveMetric(Metric metric, boolean add) throws Exception {
    Args.checkForNull(metric);
    try {
      // The duplicate check only runs on the add path; with add false, putMetric overwrites
      // whatever is stored under the name.
      if ((add) && this.configStore.existsMetric(metric.getMetricName())) {
        String msg = AgsadminLogCode.METRIC_ALREADY_EXISTS.params(metric.getMetricName()).message();
        this.logger.log(Level.SEVERE, AgsadminLogCode.METRIC_ALREADY_EXISTS.params(metric.getMetricName()));
        // A plain Exception is thrown here so the catch below turns it into an AdminException with
        // this message.
        throw new Exception(msg);
      }
      this.configStore.acquireMetricLock(metric.getMetricName(), this.lockTimeoutMillis);
      this.configStore.putMetric(metric);
    }
    catch (AdminException ae) {
      throw ae;
    }
    catch (Exception ex) {
      throw new AdminException(ex);
    }
    finally {
      if (this.configStore != null && metric.getMetricName() != null)
        this.configStore.releaseMetricLock(metric.getMetricName());
    }
  }

  /**
   * This method returns a metric object by name.
   *
   * @param metricName
   * @return
   * @throws AdminException
   */
  public Metric getMetric(String metricName) throws AdminException {
    // Returns whatever the store returns for the name, with no check for a missing metric;
    // getExistingMetric is the variant that fails in that case.
    Args.checkForNull(metricName);
    try {
      return this.configStore.getMetric(metricName);
    }
    catch (AdminException ae) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(metricName), ae);
      throw ae;
    }
    catch (Exception ex) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(metricName), ex);
      throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(metricName), ex);
    }
  }

  /**
   * Turns a missing metric into an AdminException with the does-not-exist message, so updateMetric
   * stops before changing anything.
   */
  private Metric getExistingMetric(String metricName) throws AdminException {
    Metric metricObj = this.configStore.getMetric(metricName);
    if (metricObj == null) {
      throw new AdminException(AgsadminLogCode.METRIC_DOES_NOT_EXIST.params(metricName).message());
    }
    return metricObj;
  }

  /**
   * This method updates a metric object.
   *
   * @param metric
   * @param newMetric
   * @throws AdminException
   */
  public void updateMetric(Metric metric, Metric newMetric) throws AdminException {
    // The new name is read first because the lock, the log codes and the finally release all use
    // it. The caller's metric object is changed in place with every field of newMetric, written
    // under the new name's lock, and only then is the old entry removed. Renaming "A" to "B"
    // writes "B" and then calls deleteMetric("A"), which takes and releases A's lock on its own.
    String metricName = newMetric.getMetricName();
    String oldMetricName = metric.getMetricName();
    try {
      // only verifies that the metric exists; the passed object is updated
      this.getExistingMetric(metric.getMetricName());

      // Copies all fields of newMetric onto the existing object, the name included, so the stored
      // record takes every edited value.
      metric.setName(metricName);
      metric.setSince(newMetric.getSince());
      metric.setDateRange(newMetric.getDateFrom(), newMetric.getDateTo());
      metric.setAggregationInterval(newMetric.getAggregationInterval());
      metric.setMetadata(newMetric.getMetadata());
      metric.setMetricQueries(newMetric.getMetricQueries());
      metric.setJson(newMetric.getJson());

      this.configStore.acquireMetricLock(metricName, this.lockTimeoutMillis);
      this.configStore.putMetric(metric);
      // The compare ignores case, so a rename that only changes case, such as "sales" to "Sales",
      // deletes nothing and relies on putMetric writing under the new spelling.
      if (!metricName.equalsIgnoreCase(oldMetricName)) {
        this.deleteMetric(oldMetricName);
      }

      this.logger.log(Level.INFO, AgsadminLogCode.METRIC_EDIT_SUCCEEDED.params(metricName));
    }
    catch (AdminException ae) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.METRIC_EDIT_FAILED.params(metricName), ae);
      throw ae;
    }
    catch (Exception ex) {
      this.logger.log(Level.SEVERE, AgsadminLogCode.METRIC_EDIT_FAILED.params(metricName), ex);
      throw new AdminException(AgsadminLogCode.METRIC_EDIT_FAILED.params(metricName), ex);
    }
    finally {
      if (this.configStore != null && metricName != null)
        this.configStore.releaseMetricLock(metricName);
    }
  }

  /**
   * This method returns the statistics configuration.
   *
   * @return statConfig configuration object
   */
  public StatConfig getStatConfig() {
    // Starts with the logger's statistics settings as the fallback. If reading the store throws,
    // that fallback is returned and the error is only logged at debug level. If the store has no
    // statistics settings, a default rooted at the default statistics directory is used.
    StatConfig statConfig = this.logger.getConfig().getStatConfig();
    try {
      statConfig = ConfigStoreFactory.getConfigStore().getLogConfig().getStatConfig();
      if (statConfig == null)
        statConfig = StatConfig.defaultStatConfig(PathFinder.getDefaultStatsDir());
    }
    catch (Exception e) {
      this.logger.debug(decodeString(-6348, 1294) + e.getLocalizedMessage());
    }
    return statConfig;
  }

  /**
   * This method updates the statistics configuration on all machines in the
   * cluster.
   *
   * @param statConfig
   *          configuration object
   * @throws AdminException
   */
  public void updateStatConfig(StatConfig statConfig) throws AdminException {
    // Gets the machines to notify before anything else; suspended machines are left out of the
    // list and marked for later sync by this call.
    ServerMachine[] serverMachines = SiteManager.getInstance().getServerMachineManager()
        .getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(decodeString(-6343, -20429));

    List<Callable<StatConfigTask>> updateStatConfigTasks = new ArrayList<Callable<StatConfigTask>>();

    // The settings are saved to the store before any machine is contacted; if that fails, the
    // method throws LOGSETTING_SAVE_FAIL and no machine is updated.
    try {
      ConfigStore cs = ConfigStoreFactory.getConfigStore();
      LogConfig lc = this.logger.getConfig();
      lc.setStatConfig(statConfig);
      cs.putLogConfig(lc);
    }
    catch (Exception e2) {
      AgsadminLogCode errorCode = AgsadminLogCode.LOGSETTING_SAVE_FAIL;
      this.logger.log(Level.WARNING, errorCode, e2);
      throw new AdminException(errorCode, e2);
    }

    // Starts from a fixed fallback name, replaced by the fully qualified local host name when it
    // can be found. Tasks compare machine names against it, ignoring case, to choose the
    // in-process path.
    String localHost = decodeString(-6347, -22891);
    try {
      localHost = AGSIPUtil.getFQLocalHost();
    }
    catch (Exception ignored) {
    }

    for (ServerMachine sm : serverMachines) {
      updateStatConfigTasks.add(new StatConfigTask(sm, statConfig, localHost));
    }
    if (updateStatConfigTasks.size() > 0) {
      try {
        // Runs all tasks through CallableUtil with a 120-second limit. Each task returns itself,
        // so its machine name and any stored exception can be read from the future.
        Iterator<Future<StatConfigTask>> iter = CallableUtil.execute(updateStatConfigTasks, 120L, TimeUnit.SECONDS).iterator();
        while (iter.hasNext()) {
          Future<StatConfigTask> future = iter.next();
          try {
            StatConfigTask updateLogConfigTask = future.get();
            if (updateLogConfigTask.getException() != null) {
              // A failure on the local machine is only logged, without its stack trace. A remote
              // failure is logged with its exception, and the machine's synchronize flag is set
              // with the failure message plus the exception text.
              if (updateLogConfigTask.machineName.equalsIgnoreCase(localHost)) {
                this.logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(updateLogConfigTask.machineName));
              }
              else {
                this.logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(updateLogConfigTask.machineName),
                    updateLogConfigTask.getException());

                SiteManager.getInstance().getServerMachineManager().setSynchronizeFlag(true,
                    updateLogConfigTask.machineName,
                    AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(updateLogConfigTask.machineName).message()
                    + updateLogConfigTask.getException());
              }
            }
          }
          catch (Exception ignored) {
          }
        }
      }
      catch (InterruptedException e) {
        // An interrupt ends the result loop and is logged as a warning; the settings saved to the
        // store are kept.
        this.logger.log(Level.WARNING, AgsadminLogCode.LOG_CONFIG_UDPATE_INTERRUPTED, e);
      }
    }
  }

  /**
   * This method updates the statistics configuration on the local machine.
   *
   * @param statConfig
   *          configuration object
   * @throws AdminException
   */
  public void updateStatConfigLocal(StatConfig statConfig) throws AdminException {
    // Changes the logger's shared LogConfig in place and pushes it to the log service found under
    // the etc directory; nothing is written to the configuration store. If no service is found,
    // the error is logged and the method returns normally.
    LogConfig logConfig = this.logger.getConfig();
    logConfig.setStatConfig(statConfig);

    LogServiceMXBean currentLogService = LogService.getLogServiceMXBean(PathFinder.getEtcDir(false));
    if (currentLogService != null)
      currentLogService.configure(logConfig);
    else {
      this.logger.log(Level.SEVERE, AgsadminLogCode.LOG_SERVICE_INACCESSIBLE);
    }
  }

  /**
   * Returns null when the site is not configured. Otherwise it builds a client for the named
   * machine's admin URL with a freshly generated admin token.
   */
  private AdminClient createAdminClient(String machineName) throws Exception {
    AdminClient ac = null;
    SiteManager sm = SiteManager.getInstance();
    if (sm.isSiteConfigured()) {
      ServerMachine sma = sm.getServerMachineManager().getServerMachine(machineName);
      ac = new AdminClient(sma.getAdminURL(), AdminTokenUtil.generateAdminToken(ConfigStoreFactory.getConfigStore()));
    }
    return ac;
  }

  /**
   * Uses the statistics directory from the current settings, or the default settings' directory
   * when getStatConfig gives null. Any failure while opening the store becomes an unchecked
   * RuntimeException with a fixed message.
   */
  private StatisticsStore createStatisticsStore() {
    StatConfig defaultStatConfig = StatConfig.defaultStatConfig(PathFinder.getDefaultStatsDir());
    String statisticsDir = defaultStatConfig.getStatisticsDir();
    StatConfig currStatConfig = this.getStatConfig();
    if (currStatConfig != null)
      statisticsDir = currStatConfig.getStatisticsDir();
    StatisticsStore result = null;
    try {
      String storeName = statisticsDir + File.separator + decodeString(-6345, 31950);
      result = new StatisticsStore(storeName);
      result.setLogger(this.logger);
    }
    catch (Exception e) {
      String msg = decodeString(-6338, 29724);
      this.logger.debug(msg);
      throw new RuntimeException(msg);
    }
    return result;
  }

  /**
   * Utility method for querying the local statistics store
   *
   * @param metric
   * @param reportFilter
   * @return
   * @throws Exception
   */
  public MetricReport getMetricReport(Metric metric, Filter reportFilter) throws Exception {
    try {
      Args.checkForNull(decodeString(-6355, -20255), metric);
      Args.checkForNull(decodeString(-6367, 29380), reportFilter);
      TimeSpan timeSpan = null;
      MetricReport statsReport = null;
      int statsSamplingInterval = this.getStatConfig().getSamplingInterval();

      // Both the window end and the bucket size depend on the sampling interval in minutes. A
      // sampling interval of 0 makes the division below throw ArithmeticException, which the outer
      // catch wraps.
      long samplingLength = statsSamplingInterval * 60000;
      // Rounds the current time down to a sampling boundary. With a 5-minute interval,
      // samplingLength is 300000, so a time of 1000000 ms becomes 1000000 / 300000 * 300000 =
      // 900000. The division is already on longs, so the floor does not change the result.
      long currTimeStamp = (long) Math.floor(System.currentTimeMillis() / samplingLength) * samplingLength;
      long defaultDuration = 3600000L;

      int defaultIntervalMin = 60;

      String since = metric.getSince();
      // Six since values are recognized. The five preset windows all end at currTimeStamp: 1 hour
      // with 5-minute buckets, 1 day with 30, 7 days with 240, 30 days with 1440, and 365 days
      // with 10080. The sixth uses the metric's own date range.
      if (since.equals(decodeString(-6341, -3542))) {
        timeSpan = new TimeSpan(currTimeStamp - defaultDuration, currTimeStamp);
        defaultIntervalMin = 5;
      }
      else if (since.equals(decodeString(-6365, -22399))) {
        timeSpan = new TimeSpan(currTimeStamp - 86400000L, currTimeStamp);
        defaultIntervalMin = 30;
      }
      else if (since.equals(decodeString(-6339, 28400))) {
        timeSpan = new TimeSpan(currTimeStamp - 604800000L, currTimeStamp);
        defaultIntervalMin = 240;
      }
      else if (since.equals(decodeString(-6349, -18583))) {
        timeSpan = new TimeSpan(currTimeStamp - 2592000000L, currTimeStamp);
        defaultIntervalMin = 1440;
      }
      else if (since.equals(decodeString(-6352, 30323))) {
        defaultDuration = 31536000000L;
        timeSpan = new TimeSpan(currTimeStamp - defaultDuration, currTimeStamp);
        defaultIntervalMin = 10080;
      }
      else if (since.equals(decodeString(-6337, -27196))) {
        // The bucket size follows the range's length. A 2-day range is 172800000 ms, which fails
        // the 1-hour and 1-day tests but is under 604800000, so buckets are 240 minutes.
        timeSpan = new TimeSpan(metric.getDateFrom(), metric.getDateTo());
        if (timeSpan.size() < 3600000L)
          defaultIntervalMin = 5;
        else if (timeSpan.size() < 86400000L)
          defaultIntervalMin = 30;
        else if (timeSpan.size() < 604800000L)
          defaultIntervalMin = 240;
        else if (timeSpan.size() < 2592000000L)
          defaultIntervalMin = 1440;
        else
          defaultIntervalMin = 10080;
      }
      else {
        // Any other since value is refused; the outer catch wraps this AdminException again.
        throw new AdminException(decodeString(-6359, -14212) + metric.getMetricName() + decodeString(-6366, -21818));
      }

      // An aggregation interval other than -1 replaces the chosen bucket size. Buckets are then
      // never smaller than the sampling interval: asking for 1 minute with 5-minute sampling gives
      // 5.
      int metricInterval = metric.getAggregationInterval();
      if (metricInterval != -1)
        defaultIntervalMin = metricInterval;

      if (defaultIntervalMin < statsSamplingInterval)
        defaultIntervalMin = statsSamplingInterval;

      // The window is cut into buckets of defaultIntervalMin minutes; these buckets are the time
      // slots every reader fills.
      TimeSpan timeSpans[] = timeSpan.splitByMinutes(defaultIntervalMin);

      // Resources and metric types from every query are merged into sets, so a resource named by
      // several queries is read once.
      Set<String> reportResources = new HashSet<>();
      Set<String> reportMetricTypes = new HashSet<>();
      MetricQuery metricQueries[] = metric.getMetricQueries();
      for (MetricQuery metricQuery : metricQueries) {
        String[] resources = metricQuery.resources;
        String metricTypes[] = metricQuery.metrictypes;
        reportResources.addAll(Arrays.asList(resources));
        reportMetricTypes.addAll(Arrays.asList(metricTypes));
      }

      // This metric type asks for one total over the whole window, so the bucket list is replaced
      // by the single full span.
      if (reportMetricTypes.contains(decodeString(-6358, -7099))) {
        timeSpans = new TimeSpan[] { timeSpan };
      }

      statsReport = new MetricReport(reportResources, timeSpans, metric);
      StatisticsStore statsStore = this.createStatisticsStore();

      // Usage readers are only consulted when some requested type has the usage prefix. An empty
      // machine filter means every machine's reader is used.
      if (this.containsUsageMetricType(reportMetricTypes)) {
        for (StatisticsReader reader : statsStore.getReaders(StatType.USAGE_STAT)) {
          if (reader.getTimeSpan().overlaps(timeSpan)) {
            if ((reportFilter.getMachineNames().isEmpty()) || (reportFilter.getMachineNames().contains(reader.getMachineName()))) {
              HashMap<String, ServiceStatistics[]> data = reader.getData(reportResources, timeSpans);
              if (data != null) {
                statsReport.addMachineData(data);
              }
            }
          }
        }
      }

      // Instance statistics use the same overlap and machine-filter tests as usage data and are
      // merged into the same report.
      if ((reportMetricTypes.contains(decodeString(-6346, 10966))) || (reportMetricTypes.contains(decodeString(-6360, 731)))) {
        for (StatisticsReader reader : statsStore.getReaders(StatType.INSTANCE_STAT)) {
          if (reader.getTimeSpan().overlaps(timeSpan)) {
            if ((reportFilter.getMachineNames().isEmpty()) || (reportFilter.getMachineNames().contains(reader.getMachineName()))) {
              HashMap<String, ServiceStatistics[]> data = reader.getData(reportResources, timeSpans);
              if (data != null) {
                statsReport.addMachineData(data);
              }
            }
          }
        }
      }

      // Lifecycle readers are only given resources that start with a fixed prefix. These readers
      // are not filtered by time span or machine. The report is sorted afterwards even when no
      // resource matched.
      if ((reportMetricTypes.contains(decodeString(-6342, 24241))) || (reportMetricTypes.contains(decodeString(-6340, 312)))) {
        Set<String> lifecycleResources = new HashSet<>();
        for (String resource : reportResources) {
          if (resource.startsWith(decodeString(-6350, -5395)))
            lifecycleResources.add(resource);
        }
        if (lifecycleResources.size() != 0) {
          for (StatisticsReader reader : statsStore.getReaders(StatType.LIFECYCLE_STAT)) {
            HashMap<String, ServiceLifecycleEvents> data = reader.getLifecycleData(lifecycleResources);

            if (data != null) {
              statsReport.addMachineLifecycleData(data);
            }
          }
        }

        statsReport.sort();
      }

      // This metric type must be the only type in the metric; mixing it with others fails with an
      // AdminException before any data is read.
      if (reportMetricTypes.contains(decodeString(-6354, -16116))) {
        if (reportMetricTypes.size() > 1)
          throw new AdminException(decodeString(-6351, -19802));
        Set<String> selectedResources = new HashSet<>();
        for (String resource : reportResources) {
          if ((resource.startsWith(decodeString(-6344, -6188))) && (resource.endsWith(""))) {
            selectedResources.add(resource);
          }
        }
        // As with the branch above, all lifecycle readers are used and the report is sorted once
        // data is merged.
        if (selectedResources.size() != 0) {
          for (StatisticsReader reader : statsStore.getReaders(StatType.LIFECYCLE_STAT)) {
            HashMap<String, ServiceLifecycleEvents> data = reader.getLifecycleData(selectedResources);

            if (data != null) {
              statsReport.addMachineLifecycleData(data);
            }
          }
        }

        statsReport.sort();
      }

      return statsReport;
    }
    catch (Exception ae) {
      // The full stack trace is rendered to text and added to the new exception's message. The
      // warning log uses only the original message, with the exception attached.
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ae.printStackTrace(pw);
      this.logger.log(Level.WARNING, AgsadminLogCode.METRIC_GATHERING_FAILED.params(ae.getMessage()), ae);
      throw new AdminException(decodeString(-6356, 7589) + sw.toString(),
          ae);
    }
  }

  /**
   * True as soon as one type starts with the usage prefix; an empty set gives false.
   */
  private boolean containsUsageMetricType(Set<String> metricTypes) {
    for (String metricType : metricTypes) {
      if (metricType.startsWith(decodeString(-6368, 15675))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The instance is created when getInstance first loads this holder class; Java class
   * initialization makes that creation happen once even with concurrent callers.
   */
  private static class InstanceHolder {
    private static final MetricManager INSTANCE = new MetricManager();
  }

  public static MetricManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  // Decodes an entry of the string table and caches the result.
  private static String decodeString(int id, int seed) {
    // XOR with the constant and masking to 16 bits turn the id into a table index. For example,
    // -6341 is 0xFFFFE73B, which gives 0, and -6368 is 0xFFFFE720, which gives 0x1B = 27. So the
    // ids used here, -6341 down to -6368, cover slots 0 to 27 of the 28-entry table.
    int index = (id ^ 0xffffe73b) & 0xffff;
    if (STRING_CACHE[index] == null) {
      char[] chars = STRING_TABLE[index].toCharArray();
      int base;
      // The low byte of the entry's first char selects a base value from a fixed 256-entry
      // permutation, and both keys below are taken relative to it.
      switch (chars[0] & 0xff) {
        case 0: base = 146; break;
        case 1: base = 89; break;
        case 2: base = 137; break;
        case 3: base = 252; break;
        case 4: base = 72; break;
        case 5: base = 103; break;
        case 6: base = 216; break;
        case 7: base = 119; break;
        case 8: base = 222; break;
        case 9: base = 180; break;
        case 10: base = 132; break;
        case 11: base = 140; break;
        case 12: base = 237; break;
        case 13: base = 68; break;
        case 14: base = 80; break;
        case 15: base = 231; break;
        case 16: base = 106; break;
        case 17: base = 5; break;
        case 18: base = 7; break;
        case 19: base = 10; break;
        case 20: base = 8; break;
        case 21: base = 62; break;
        case 22: base = 169; break;
        case 23: base = 81; break;
        case 24: base = 135; break;
        case 25: base = 126; break;
        case 26: base = 95; break;
        case 27: base = 104; break;
        case 28: base = 107; break;
        case 29: base = 69; break;
        case 30: base = 111; break;
        case 31: base = 116; break;
        case 32: base = 82; break;
        case 33: base = 77; break;
        case 34: base = 199; break;
        case 35: base = 94; break;
        case 36: base = 29; break;
        case 37: base = 102; break;
        case 38: base = 251; break;
        case 39: base = 84; break;
        case 40: base = 125; break;
        case 41: base = 200; break;
        case 42: base = 98; break;
        case 43: base = 9; break;
        case 44: base = 183; break;
        case 45: base = 124; break;
        case 46: base = 173; break;
        case 47: base = 254; break;
        case 48: base = 92; break;
        case 49: base = 105; break;
        case 50: base = 136; break;
        case 51: base = 118; break;
        case 52: base = 212; break;
        case 53: base = 110; break;
        case 54: base = 166; break;
        case 55: base = 153; break;
        case 56: base = 114; break;
        case 57: base = 35; break;
        case 58: base = 172; break;
        case 59: base = 235; break;
        case 60: base = 133; break;
        case 61: base = 189; break;
        case 62: base = 66; break;
        case 63: base = 40; break;
        case 64: base = 30; break;
        case 65: base = 213; break;
        case 66: base = 74; break;
        case 67: base = 211; break;
        case 68: base = 34; break;
        case 69: base = 46; break;
        case 70: base = 185; break;
        case 71: base = 71; break;
        case 72: base = 138; break;
        case 73: base = 48; break;
        case 74: base = 50; break;
        case 75: base = 139; break;
        case 76: base = 14; break;
        case 77: base = 64; break;
        case 78: base = 141; break;
        case 79: base = 42; break;
        case 80: base = 220; break;
        case 81: base = 127; break;
        case 82: base = 151; break;
        case 83: base = 45; break;
        case 84: base = 16; break;
        case 85: base = 1; break;
        case 86: base = 85; break;
        case 87: base = 90; break;
        case 88: base = 198; break;
        case 89: base = 155; break;
        case 90: base = 197; break;
        case 91: base = 245; break;
        case 92: base = 165; break;
        case 93: base = 44; break;
        case 94: base = 24; break;
        case 95: base = 0; break;
        case 96: base = 113; break;
        case 97: base = 186; break;
        case 98: base = 159; break;
        case 99: base = 6; break;
        case 100: base = 123; break;
        case 101: base = 218; break;
        case 102: base = 163; break;
        case 103: base = 41; break;
        case 104: base = 227; break;
        case 105: base = 18; break;
        case 106: base = 47; break;
        case 107: base = 145; break;
        case 108: base = 79; break;
        case 109: base = 181; break;
        case 110: base = 144; break;
        case 111: base = 187; break;
        case 112: base = 88; break;
        case 113: base = 39; break;
        case 114: base = 61; break;
        case 115: base = 65; break;
        case 116: base = 177; break;
        case 117: base = 229; break;
        case 118: base = 13; break;
        case 119: base = 171; break;
        case 120: base = 225; break;
        case 121: base = 210; break;
        case 122: base = 43; break;
        case 123: base = 188; break;
        case 124: base = 192; break;
        case 125: base = 58; break;
        case 126: base = 194; break;
        case 127: base = 202; break;
        case 128: base = 25; break;
        case 129: base = 156; break;
        case 130: base = 70; break;
        case 131: base = 83; break;
        case 132: base = 253; break;
        case 133: base = 221; break;
        case 134: base = 223; break;
        case 135: base = 215; break;
        case 136: base = 193; break;
        case 137: base = 174; break;
        case 138: base = 73; break;
        case 139: base = 219; break;
        case 140: base = 31; break;
        case 141: base = 208; break;
        case 142: base = 148; break;
        case 143: base = 100; break;
        case 144: base = 121; break;
        case 145: base = 20; break;
        case 146: base = 36; break;
        case 147: base = 33; break;
        case 148: base = 3; break;
        case 149: base = 54; break;
        case 150: base = 154; break;
        case 151: base = 53; break;
        case 152: base = 164; break;
        case 153: base = 2; break;
        case 154: base = 87; break;
        case 155: base = 27; break;
        case 156: base = 63; break;
        case 157: base = 233; break;
        case 158: base = 28; break;
        case 159: base = 244; break;
        case 160: base = 21; break;
        case 161: base = 23; break;
        case 162: base = 167; break;
        case 163: base = 120; break;
        case 164: base = 203; break;
        case 165: base = 160; break;
        case 166: base = 182; break;
        case 167: base = 59; break;
        case 168: base = 209; break;
        case 169: base = 11; break;
        case 170: base = 22; break;
        case 171: base = 184; break;
        case 172: base = 149; break;
        case 173: base = 131; break;
        case 174: base = 142; break;
        case 175: base = 196; break;
        case 176: base = 32; break;
        case 177: base = 37; break;
        case 178: base = 176; break;
        case 179: base = 99; break;
        case 180: base = 204; break;
        case 181: base = 78; break;
        case 182: base = 75; break;
        case 183: base = 217; break;
        case 184: base = 93; break;
        case 185: base = 143; break;
        case 186: base = 60; break;
        case 187: base = 178; break;
        case 188: base = 26; break;
        case 189: base = 4; break;
        case 190: base = 206; break;
        case 191: base = 91; break;
        case 192: base = 158; break;
        case 193: base = 157; break;
        case 194: base = 19; break;
        case 195: base = 56; break;
        case 196: base = 128; break;
        case 197: base = 112; break;
        case 198: base = 15; break;
        case 199: base = 249; break;
        case 200: base = 232; break;
        case 201: base = 51; break;
        case 202: base = 52; break;
        case 203: base = 240; break;
        case 204: base = 122; break;
        case 205: base = 248; break;
        case 206: base = 168; break;
        case 207: base = 214; break;
        case 208: base = 109; break;
        case 209: base = 190; break;
        case 210: base = 161; break;
        case 211: base = 224; break;
        case 212: base = 147; break;
        case 213: base = 238; break;
        case 214: base = 17; break;
        case 215: base = 86; break;
        case 216: base = 241; break;
        case 217: base = 162; break;
        case 218: base = 207; break;
        case 219: base = 226; break;
        case 220: base = 255; break;
        case 221: base = 150; break;
        case 222: base = 101; break;
        case 223: base = 97; break;
        case 224: base = 129; break;
        case 225: base = 230; break;
        case 226: base = 234; break;
        case 227: base = 55; break;
        case 228: base = 38; break;
        case 229: base = 236; break;
        case 230: base = 250; break;
        case 231: base = 76; break;
        case 232: base = 247; break;
        case 233: base = 130; break;
        case 234: base = 67; break;
        case 235: base = 108; break;
        case 236: base = 175; break;
        case 237: base = 201; break;
        case 238: base = 134; break;
        case 239: base = 205; break;
        case 240: base = 242; break;
        case 241: base = 191; break;
        case 242: base = 195; break;
        case 243: base = 246; break;
        case 244: base = 57; break;
        case 245: base = 243; break;
        case 246: base = 12; break;
        case 247: base = 49; break;
        case 248: base = 96; break;
        case 249: base = 152; break;
        case 250: base = 115; break;
        case 251: base = 228; break;
        case 252: base = 170; break;
        case 253: base = 239; break;
        case 254: base = 179; break;
        default: base = 117; break;
      }
      // Even positions use the seed's low byte minus the base, and odd positions use the next byte
      // minus the base, both kept within 0..255. For seed 1294 (0x050E) and a base of 146, evenKey
      // is 14 - 146 + 256 = 124 and oddKey is 5 - 146 + 256 = 115.
      int evenKey = (seed & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = (char) (chars[j] ^ evenKey);
          // After each char, its key is rotated right by 3 bits within 8 bits and XORed with the
          // char just decoded. So each position's key depends on all earlier chars of the same
          // parity, and decoding must run from the start of the entry.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
        }
        else {
          chars[j] = (char) (chars[j] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
        }
      }
      // Interned and stored, so later calls with the same id return the cached string without
      // decoding again.
      STRING_CACHE[index] = new String(chars).intern();
    }
    return STRING_CACHE[index];
  }

  /**
   * An inner class, so call() can use the outer manager's logger, updateStatConfigLocal and
   * createAdminClient. It returns itself, so the caller reads machineName and the stored exception
   * from the finished future.
   */
  private class StatConfigTask implements Callable<StatConfigTask> {
    private String machineName;
    private StatConfig statConfig;
    private Exception exception = null;
    private String localHostName;
    /**
     * Prefix for the debug line written before each remote update. It is decoded once, when the
     * class loads, with the same seven-step mask cycle used for the outer table, here with key
     * 110.
     */
    private static final String logPrefix;

    static {
      char[] chars = "".toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 44;
            break;
          case 1:
            mask = 13;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 95;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 47;
            break;
        }
        chars[index] = (char) (chars[index] ^ (110 ^ mask));
        index++;
      }
      while (index < chars.length);
      logPrefix = new String(chars).intern();
    }

    /**
     * Keeps only the machine's name; call() uses it to pick the local path and to look up the
     * machine's admin URL.
     */
    StatConfigTask(ServerMachine sm, StatConfig statConfig, String localHost) {
      this.machineName = sm.getMachineName();
      this.statConfig = statConfig;
      this.localHostName = localHost;
    }

    public Exception getException() {
      return this.exception;
    }

    /**
     * Applies the statistics configuration to one machine of the site.
     */
    @Override
    public StatConfigTask call() {
      // A machine whose name matches the local host name, ignoring case, is updated in this
      // process; any other machine is updated through its admin client. Any exception is stored
      // rather than thrown, so future.get returns normally and updateStatConfig chooses how to log
      // it and whether to flag the machine for sync.
      try {
        if (this.machineName.equalsIgnoreCase(this.localHostName)) {
          updateStatConfigLocal(this.statConfig);
        }
        else {
          MetricManager.this.logger.debug(logPrefix + this.machineName);
          AdminClient ac = createAdminClient(this.machineName);
          ac.updateStatsLocal(this.statConfig);
        }
      }
      catch (Exception ex) {
        this.exception = ex;
      }
      return this;
    }
  }
}
