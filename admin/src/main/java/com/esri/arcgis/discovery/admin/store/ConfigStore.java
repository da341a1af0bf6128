/*
 * Declares the configuration store's contract for clusters and their member machines, metrics,
 * server machine configs, the log configuration and the site password, with every call able to
 * fail with AdminException. Named locks exist per cluster, per cluster and machine pair, per
 * metric, per server machine and for the site workflow; each acquire takes a wait time and has a
 * release keyed the same way. Reads come as exists, get and getAll calls, and writes as put and
 * remove calls.
 */
package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterInfo;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.metric.Metric;
import com.esri.arcgis.discovery.logging.LogConfig;

public interface ConfigStore {
  /**
   * waitTime is a plain long; this interface fixes neither its unit nor what happens on timeout,
   * beyond the declared AdminException.
   */
  void acquireClusterLock(String clusterName, long waitTime) throws AdminException;

  void acquireClusterMachineLock(String clusterName, String machineName, long waitTime) throws AdminException;

  void acquireMetricLock(String metricName, long waitTime) throws AdminException;

  void acquireServerMachineLock(String machineName, long waitTime) throws AdminException;

  void acquireSiteWorkflowLock(long waitTime) throws AdminException;

  boolean existsCluster(String clusterName) throws AdminException;

  boolean existsMetric(String metricName) throws AdminException;

  /**
   * Clusters are listed both as ClusterInfo and as Cluster objects, but putClusterInfo is the only
   * cluster writer, so new clusters enter in the ClusterInfo form.
   */
  ClusterInfo[] getAllClusterInfos() throws AdminException;

  Cluster[] getAllClusters() throws AdminException;

  Metric[] getAllMetrics() throws AdminException;

  ServerMachine[] getAllServerMachines() throws AdminException;

  Cluster getCluster(String clusterName) throws AdminException;

  Cluster getClusterForMachine(String machineName) throws AdminException;

  ClusterInfo getClusterInfo(String clusterName) throws AdminException;

  String[] getClusterMachineNames(String clusterName) throws AdminException;

  LogConfig getLogConfig() throws AdminException;

  Metric getMetric(String metricName) throws AdminException;

  ServerMachineConfig getServerMachineConfig(String machineName) throws AdminException;

  String getSitePassword() throws AdminException;

  void putClusterInfo(ClusterInfo clusterInfo) throws AdminException;

  /**
   * Membership is keyed by the cluster and machine names as two strings; removeClusterMachine
   * takes the same pair, so both calls need matching names.
   */
  void putClusterMachine(String clusterName, String machineName) throws AdminException;

  void putLogConfig(LogConfig logConfig) throws AdminException;

  void putMetric(Metric metric) throws AdminException;

  void releaseClusterLock(String clusterName) throws AdminException;

  void releaseClusterMachineLock(String clusterName, String machineName) throws AdminException;

  void releaseMetricLock(String metricName) throws AdminException;

  void releaseServerMachineLock(String machineName) throws AdminException;

  void releaseSiteWorkflowLock() throws AdminException;

  void removeCluster(String clusterName) throws AdminException;

  void removeClusterMachine(String clusterName, String machineName) throws AdminException;

  void removeMetric(String metricName) throws AdminException;
}
