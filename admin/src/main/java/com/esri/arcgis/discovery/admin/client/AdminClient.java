/*
 * Client for a site's admin endpoint, built either with no arguments or with an admin URL and a
 * token. It looks up folder names and service configurations, either unfiltered or filtered by a
 * username and a role list. A federated-mode variant of the lookup takes a Privilege and an
 * environment map instead. It also reads service statistics, token settings and message format
 * details, and applies cluster protocol and statistics configuration locally.
 */
package com.esri.arcgis.discovery.admin.client;

import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ServiceStatInfo;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.util.List;
import java.util.Map;

public class AdminClient {
  public AdminClient() {
    throw new UnsupportedOperationException();
  }

  public AdminClient(String adminURL, String token) {
    throw new UnsupportedOperationException();
  }

  /**
   * This is the only method here that declares the checked AdminClientException, so callers of it
   * alone must catch or rethrow it.
   */
  public void applyClusterProtocolLocal(Cluster cluster) throws AdminClientException {
    throw new UnsupportedOperationException();
  }

  public String[] getFolderNames() {
    throw new UnsupportedOperationException();
  }

  /**
   * Roles arrive as a List of strings, while SecurityCredential keeps them as one string.
   */
  public String[] getFolderNames(String username, List<String> roles) {
    throw new UnsupportedOperationException();
  }

  public String getMessageFormat() {
    throw new UnsupportedOperationException();
  }

  public String getMessageVersion() {
    throw new UnsupportedOperationException();
  }

  public ServiceCfg[] getServiceCfgs(String folderName, String username, List<String> roles) {
    throw new UnsupportedOperationException();
  }

  /**
   * Takes a Privilege and a string environment map in place of the username and role list.
   */
  public ServiceCfg[] getServiceCfgsInFederatedMode(String folderName, Privilege privilege, Map<String, String> envProperties) {
    throw new UnsupportedOperationException();
  }

  public ServiceStatInfo getServiceStats(String folderName, String serviceName, String serviceType) {
    throw new UnsupportedOperationException();
  }

  public String getTokenServiceURL() {
    throw new UnsupportedOperationException();
  }

  public boolean isAppServerStartedOnMachine() {
    throw new UnsupportedOperationException();
  }

  public boolean isTokenRequired() {
    throw new UnsupportedOperationException();
  }

  public void updateStatsLocal(StatConfig statConfig) {
    throw new UnsupportedOperationException();
  }
}
