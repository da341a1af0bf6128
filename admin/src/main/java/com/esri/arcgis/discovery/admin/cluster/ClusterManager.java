/*
 * Manages clusters of server machines for a site. It records each cluster's settings and
 * membership in a ConfigStore, starts and stops member machines through the ServerMachineManager,
 * and picks cluster protocol ports and multicast addresses that do not clash with ones already in
 * use. The single instance is reached through getInstance, and initialize must run first because
 * the operations read the store field it sets. Mutating operations take a store lock first (per
 * cluster, per cluster and machine, per server machine, or the site workflow lock) and release it
 * in a finally block. Property keys, payload keys and log text are resolved at run time from a
 * small string table through decodeString.
 */
package com.esri.arcgis.discovery.admin.cluster;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.AppServer;
import com.esri.arcgis.discovery.admin.ResourceManager;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.client.AdminClientException;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.machine.ServerMachineManager;
import com.esri.arcgis.discovery.admin.services.AutoDeployer;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.system.AsyncJobCancelledException;
import com.esri.arcgis.discovery.admin.system.AsyncJobStatus;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;
import com.esri.arcgis.discovery.admin.system.WritesAsyncMessages;
import com.esri.arcgis.discovery.admin.system.handlers.RestConfigManager;
import com.esri.arcgis.discovery.admin.system.handlers.SoapConfigManager;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.CallableUtil;
import com.esri.arcgis.discovery.admin.webhooks.WebhookEventType;
import com.esri.arcgis.discovery.admin.webhooks.WebhookEvents;
import com.esri.arcgis.discovery.admin.webhooks.WebhooksUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.ExceptionUtil;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.PathFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ClusterManager implements ResourceManager {

    /**
     * Looked up through decodeString when the instance is built; as a singleton, that happens
     * once.
     */
    private String keyPrefix = decodeString(-19354, -16000);
    private ConfigStore configStore = null;
    /**
     * Most public operations log failures here at SEVERE before rethrowing, while cleanup and the
     * no-argument refresh log only at debug.
     */
    private Logger logger = LoggerFactory.getAdminLogger(PathFinder.getDefaultLogHomeDir(),
            PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
    /**
     * Start timeout in minutes, read from an admin property whose key comes from decodeString. It
     * bounds cluster and multi-machine starts and each protocol-apply round. parseLong throws if
     * the value is not a decimal long, which makes building the singleton fail.
     */
    private long startTimeoutMinutes = Long.parseLong(AdminProperties.get(decodeString(-19350, -8484)));
    /**
     * Stop timeout in minutes, used for cluster stops and multi-machine removals;
     * restartAllClusters combines it with the start timeout.
     */
    private long stopTimeoutMinutes = Long.parseLong(AdminProperties.get(decodeString(-19352, -25668)));
    /**
     * The property holds minutes and is converted to milliseconds for the store's lock calls, so a
     * value of 5 becomes 5 * 60 * 1000 = 300000 ms; the product is computed in long arithmetic.
     */
    private long lockTimeoutMillis = Long.parseLong(AdminProperties.get(decodeString(-19360, -23819))) * 60L * 1000L;
    /**
     * Directory handed to AppServer.joinCluster when a protocol is applied on this machine.
     */
    private String clusterHomeDir = AdminProperties.get(decodeString(-19356, 21164));
    /**
     * Type given to a freshly built ClusterProtocol when validate receives neither a new nor an
     * old protocol; set to TCP in the static initializer.
     */
    private static final ClusterProtocolType defaultProtocolType;
    /**
     * Captured from the store in initialize and passed to joinCluster; it is not reread, so a
     * later change in the store is only seen after initialize runs again.
     */
    private String sitePassword;

    // Encoded string table and the cache of decoded entries
    private static final String[] encryptedStrings;
    /**
     * One slot per table entry, filled on demand by decodeString. A filled slot is returned as is,
     * so the seed passed for an id only matters on the first call for that id.
     */
    private static final String[] decodedStrings;

    // Initial key per first character, used by decodeString
    private static final int[] DECODE_KEYS = {
            153, 157, 3, 26, 104, 250, 84, 33, 176, 196,
            179, 193, 248, 19, 61, 243, 177, 239, 178, 123,
            94, 111, 206, 149, 62, 81, 140, 103, 184, 76,
            154, 127, 0, 92, 86, 96, 79, 215, 182, 18,
            116, 16, 126, 88, 168, 6, 71, 70, 114, 186,
            242, 174, 5, 163, 138, 35, 25, 236, 15, 201,
            223, 225, 48, 254, 141, 119, 238, 198, 44, 191,
            253, 57, 204, 203, 68, 31, 97, 245, 60, 252,
            112, 145, 217, 146, 117, 75, 28, 29, 34, 255,
            108, 95, 122, 121, 200, 45, 218, 166, 211, 167,
            38, 136, 197, 210, 113, 11, 37, 148, 12, 115,
            46, 7, 124, 151, 14, 183, 72, 207, 54, 107,
            109, 78, 139, 89, 100, 152, 13, 240, 209, 105,
            74, 228, 87, 101, 158, 208, 247, 32, 10, 99,
            27, 220, 224, 187, 24, 232, 36, 216, 8, 42,
            1, 21, 50, 77, 199, 80, 231, 118, 52, 143,
            91, 144, 192, 205, 170, 189, 134, 128, 160, 237,
            110, 67, 249, 214, 120, 40, 85, 212, 241, 165,
            226, 20, 161, 251, 90, 155, 22, 234, 130, 169,
            65, 53, 106, 162, 56, 159, 69, 156, 235, 180,
            147, 66, 233, 59, 64, 195, 55, 133, 73, 221,
            9, 175, 222, 135, 17, 202, 227, 246, 41, 194,
            188, 132, 4, 219, 173, 137, 51, 213, 129, 171,
            30, 230, 244, 181, 172, 49, 190, 125, 93, 185,
            58, 142, 2, 229, 83, 98, 43, 131, 150, 164,
            23, 102, 47, 63, 82, 39
    };

    static {
        // Seven masks applied in rotation: character i of a chunk is XORed with key ^ masks[i %
        // 7], so with key 20 the character at i = 8 uses masks[1] = 74 and is XORed with 20 ^ 74 =
        // 94.
        int[] masks = {31, 74, 78, 17, 20, 120, 116};
        // Holds 19 entries, the same size as decodedStrings; each chunk fills the next slot in
        // order.
        String[] strings = new String[19];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first chunk; every later chunk takes its length from the character stored
        // just before it.
        int chunkLength = 11;
        // Starts at -1 because the loop pre-increments position to step over a length character,
        // which for the first chunk leaves it at 0.
        int position = -1;
        int key = 20;
        boolean secondBlob = false;
        // Each chunk is prefixed by its length; two blobs with different keys
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // Advance past the chunk just read. If data remains, the character at the new position
            // is the next chunk's length, and the increment at the top of the loop steps over it.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // When the second source is used up the table is complete; otherwise the loop switches
            // sources, restarting with a fixed first chunk of 16 characters and key 48.
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = blob.length();
            chunkLength = 16;
            position = -1;
            key = 48;
        }
        // The finals are assigned only after both sources are processed; decodedStrings starts
        // with every slot empty.
        encryptedStrings = strings;
        decodedStrings = new String[19];
        defaultProtocolType = ClusterProtocolType.TCP;
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first initialized, on the
     * first getInstance call, and JVM class initialization runs that only once even under
     * concurrent calls.
     */
    private static class SingletonHolder {
        private static final ClusterManager instance = new ClusterManager();
    }

    public static ClusterManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void initialize(ConfigStore store, SiteManager siteManager)
            throws AdminException {
        // A null store is rejected before any field changes. The siteManager argument is not kept.
        Args.checkForNull(store);
        this.configStore = store;
        this.sitePassword = store.getSitePassword();
    }

    /**
     * Does nothing; the no-argument refresh is the one that re-creates stored clusters.
     */
    @Override
    public void refresh(ConfigStore store)
            throws AdminException {
    }

    @Override
    public void cleanup() throws AdminException {
        // Deletes every stored cluster in turn through deleteCluster, which also stops and
        // detaches its machines. The first failure ends the loop, so clusters after it stay in
        // place; the error is logged at debug and rethrown, with non-admin errors wrapped.
        try {
            Cluster[] clusters = this.configStore.getAllClusters();
            for (Cluster cluster : clusters) {
                deleteCluster(cluster.getClusterInfo().getClusterName());
            }
        } catch (AdminException e) {
            this.logger.debug(e.getLocalizedMessage());
            throw e;
        } catch (Exception e) {
            this.logger.debug(e.getLocalizedMessage());
            throw new AdminException(e);
        }
    }

    @Override
    public ConfigStore getConfigStore() {
        return this.configStore;
    }

    public void createCluster(Cluster cluster)
            throws AdminException {
        // Any failure, including an AdminException from createClusterInternal, is logged and
        // rewrapped with the creation-failed code for the cluster name, so callers always see that
        // code at the top.
        try {
            this.logger.log(Level.INFO, AgsadminLogCode.CREATING_CLUSTER.params(cluster.getClusterInfo()
                    .getClusterName()));

            createClusterInternal(cluster, true);
            this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_CREATED.params(cluster
                            .getClusterInfo().getClusterName()));
        } catch (Exception e) {
            LogCode code = AgsadminLogCode.CLUSTER_CREATION_FAILED.params(cluster.getClusterInfo()
                    .getClusterName());
            this.logger.log(Level.SEVERE, code, e);
            throw new AdminException(code, e);
        }
    }

    public void autodeployServicesToDefaultCluster()
            throws AdminException {
        // The configured default name is used when that cluster exists; otherwise the first stored
        // cluster with a non-null name is used, and with no clusters the configured name is passed
        // on unchanged. Example: clusters [east, west] and no match for the configured name sends
        // deployment to east.
        String defaultClusterName = AdminProperties.get(decodeString(-19357, -27200));
        if ((getCluster(defaultClusterName) == null)) {
            Cluster[] clusters = getAllClusters();
            if (clusters.length > 0 && clusters[0].getClusterInfo().getClusterName() != null) {
                defaultClusterName = clusters[0].getClusterInfo().getClusterName();
            }
        }
        AutoDeployer deployer = new AutoDeployer(PathFinder.getAutoDeployDir(false));
        deployer.deploy(defaultClusterName);
    }

    public void startCluster(String clusterName)
            throws AdminException {
        Args.checkForNull(clusterName);
        // Marks the cluster STARTED in the store and then starts its members while holding the
        // cluster lock. The state is written before the machines start, so if starting fails the
        // stored configured state is still STARTED. A cluster with no machines only has its state
        // changed.
        try {
            this.configStore.acquireClusterLock(clusterName, this.lockTimeoutMillis);

            // getClusterInfo throws CLUSTER_DOES_NOT_EXIST for an unknown name, which is logged
            // and rethrown by the first catch.
            ClusterInfo info = getClusterInfo(clusterName);
            info.setConfiguredState(State.STARTED);
            this.configStore.putClusterInfo(info);

            String[] machineNames = this.configStore.getClusterMachineNames(clusterName);
            if (machineNames.length > 0) {
                SiteManager.getInstance().getServerMachineManager().startServerMachines(machineNames, false,
                        this.startTimeoutMinutes, TimeUnit.MINUTES, false);
            }

            this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_START_SUCCEEDED.params(info
                            .getClusterName()));
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            // Non-admin failures are wrapped with the start-failed code; this branch does not log
            // before rethrowing, unlike the AdminException branch.
            throw new AdminException(AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null)) {
                this.configStore.releaseClusterLock(clusterName);
            }
        }
    }

    /**
     * Restarts all clusters concurrently; each cluster is stopped and then started again.
     * 
     * @throws AdminException
     */
    public void restartAllClusters()
            throws AdminException {
        try {
            Cluster[] clusters = getAllClusters();

            // if there are no clusters, then return
            if (clusters.length == 0)
                return;

            // One task per cluster, all run concurrently. Each task's stop and start take the
            // cluster lock separately, so the lock is not held between the two halves. With stop 5
            // and start 10 minutes, the batch gets 2 * (5 + 10) = 30 minutes.
            List<RestartClusterTask> tasks = new ArrayList<>();

            for (Cluster cluster : clusters) {
                tasks.add(new RestartClusterTask(cluster));
            }

            // Each restart is a stop followed by a start, so allow 2 * (stop timeout + start timeout).
            List<Future<Void>> results = CallableUtil.execute(tasks, 2 * (this.stopTimeoutMinutes + this.startTimeoutMinutes),
                    TimeUnit.MINUTES);

            // Throw an exception if any tasks failed.
            for (Future<Void> result : results) {
                try {
                    // get rethrows a task's failure or cancellation; the first one is reported as
                    // CLUSTERS_RESTART_TIMEOUT, and the outer catch wraps that once more, so
                    // callers get an AdminException whose cause is it.
                    result.get();
                } catch (Exception e) {
                    throw new AdminException(AgsadminLogCode.CLUSTERS_RESTART_TIMEOUT.message(), e);
                }
            }
        } catch (Exception e) {
            this.logger.debug(e.getLocalizedMessage());
            throw new AdminException(e);
        }
    }

    /**
     * Restarts one cluster by calling stopCluster and then startCluster on the enclosing manager;
     * a stop failure throws before the start is tried.
     */
    private class RestartClusterTask implements Callable<Void> {

        private Cluster cluster = null;

        /**
         * Initializes the <code>RestartClusterTask</code> with the specified
         * {@link Cluster} instance.
         * 
         * @param cluster The instance of <code>Cluster</code>. Must not be
         *            <code>null</code>.
         */
        public RestartClusterTask(Cluster cluster) {
            Args.checkForNull(cluster);

            this.cluster = cluster;
        }

        @Override
        public Void call()
                throws Exception {
            ClusterManager.this.stopCluster(this.cluster.getClusterInfo().getClusterName());
            ClusterManager.this.startCluster(this.cluster.getClusterInfo().getClusterName());

            return null;
        }
    }

    public void stopCluster(String clusterName)
            throws AdminException {
        Args.checkForNull(clusterName);
        // Counterpart of startCluster: writes STOPPED first, then stops member machines within the
        // stop timeout, all under the cluster lock. Both failure branches log at SEVERE before
        // rethrowing.
        try {
            this.configStore.acquireClusterLock(clusterName, this.lockTimeoutMillis);

            ClusterInfo info = getClusterInfo(clusterName);
            info.setConfiguredState(State.STOPPED);
            this.configStore.putClusterInfo(info);

            String[] machineNames = this.configStore.getClusterMachineNames(clusterName);
            if (machineNames.length > 0) {
                SiteManager.getInstance().getServerMachineManager().stopServerMachines(machineNames, false,
                        this.stopTimeoutMinutes, TimeUnit.MINUTES);
            }

            this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_STOP_SUCCEEDED.params(clusterName));
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null)) {
                this.configStore.releaseClusterLock(clusterName);
            }
        }
    }

    /**
     * Starts all clusters one after another while holding the site workflow lock.
     * 
     * @throws AdminException
     */
    public void startAllClusters()
            throws AdminException {
        // Tracks the cluster being processed so the failure log can name it; it stays null when
        // the failure happens before the first cluster, for example while taking the lock.
        String clusterName = null;
        try {
            // Holds the site workflow lock for the whole loop; the per-cluster lock is not taken
            // here.
            this.configStore.acquireSiteWorkflowLock(SiteManager._maxLockWaitTime);

            ClusterInfo[] infos = this.configStore.getAllClusterInfos();
            // Clusters are handled one at a time. A failure ends the loop, so clusters already
            // handled keep their new state and later ones are untouched.
            for (ClusterInfo info : infos) {
                clusterName = info.getClusterName();
                // Confirms a full cluster record exists for the name before its state changes; a
                // missing one throws CLUSTER_DOES_NOT_EXIST.
                getExistingCluster(clusterName);

                info.setConfiguredState(State.STARTED);
                this.configStore.putClusterInfo(info);

                String[] machineNames = this.configStore.getClusterMachineNames(info.getClusterName());
                if (machineNames.length > 0) {
                    SiteManager.getInstance().getServerMachineManager().startServerMachines(machineNames, false,
                            this.startTimeoutMinutes, TimeUnit.MINUTES, false);
                }

                this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_START_SUCCEEDED.params(clusterName));
            }
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.CLUSTER_START_FAILED.params(clusterName), e);
        } finally {
            if (this.configStore != null) {
                this.configStore.releaseSiteWorkflowLock();
            }
        }
    }

    /**
     * Stops all clusters one after another while holding the site workflow lock.
     * 
     * @throws AdminException
     */
    public void stopAllClusters()
            throws AdminException {
        String clusterName = null;
        try {
            // Same site-lock and one-at-a-time scheme as startAllClusters, writing STOPPED and
            // stopping members within the stop timeout.
            this.configStore.acquireSiteWorkflowLock(SiteManager._maxLockWaitTime);
            
            ClusterInfo[] infos = this.configStore.getAllClusterInfos();
            for (ClusterInfo info : infos) {
                clusterName = info.getClusterName();
                getExistingCluster(clusterName);

                info.setConfiguredState(State.STOPPED);
                this.configStore.putClusterInfo(info);

                String[] machineNames = this.configStore.getClusterMachineNames(info.getClusterName());
                if (machineNames.length > 0) {
                    SiteManager.getInstance().getServerMachineManager().stopServerMachines(machineNames, false,
                            this.stopTimeoutMinutes, TimeUnit.MINUTES);
                }

                this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_STOP_SUCCEEDED.params(clusterName));
            }
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.CLUSTER_STOP_FAILED.params(clusterName), e);
        } finally {
            if (this.configStore != null) {
                this.configStore.releaseSiteWorkflowLock();
            }
        }
    }

    public void editProtocol(String clusterName, ClusterProtocol newProtocol)
            throws AdminException {
        Args.checkForNull(clusterName);
        try {
            ClusterInfo info = getClusterInfo(clusterName);
            // Only a non-null protocol that differs from the stored one by protocolsMatch leads to
            // any change; a null or matching protocol leaves the cluster as it was.
            if ((newProtocol != null) && (!protocolsMatch(newProtocol, info.getProtocol()))) {
                // validate may fill an unset TCP port with one past the highest port in use, or
                // pick a free multicast address and port, and throws if an explicit port or
                // address is taken by another cluster or machine.
                newProtocol = validate(newProtocol, info.getProtocol());
                info.setProtocol(newProtocol);

                this.configStore.acquireClusterLock(clusterName, this.lockTimeoutMillis);
                this.configStore.putClusterInfo(info);
                // The stop and start follow the store write, so if either fails the new protocol
                // stays stored.
                stopCluster(info.getClusterName());
                startCluster(info.getClusterName());

                this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_PROT_EDIT_SUCCEEDED.params(clusterName));
            }
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_PROT_EDIT_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_PROT_EDIT_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.CLUSTER_PROT_EDIT_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null)) {
                this.configStore.releaseClusterLock(clusterName);
            }
        }
    }

    /**
     * Protocols match only when their types agree and, for TCP, the cluster ports are equal, or,
     * for UDP multicast, both the address (exact, case-sensitive) and port are equal. Any other
     * type yields false. Example: TCP on 4000 against TCP on 4001 gives false.
     */
    private boolean protocolsMatch(ClusterProtocol p1, ClusterProtocol p2) {
        Args.checkForNull(p1, p2);
        if (p1.getType() != p2.getType())
            return false;

        switch (p1.getType()) {
        case TCP:
            if (p1.getTCPClusterPort() != p2.getTCPClusterPort())
                return false;
            return true;
        case UDP_MULTICAST:
            if ((!p1.getUDPMcastAddress().equals(p2.getUDPMcastAddress())) || (p1.getUDPMcastPort() != p2.getUDPMcastPort()))
                return false;
            return true;
        }
        return false;
    }

    public void deleteCluster(String clusterName)
            throws AdminException {
        Args.checkForNull(clusterName);
        try {
            // Deletes under the cluster lock in this order: stop and detach members, drop service
            // references, remove the stored cluster, then clear the SOAP cache and reinitialize
            // REST. A failing step stops the rest, so members may already be stopped and detached
            // while the cluster record remains.
            this.configStore.acquireClusterLock(clusterName, this.lockTimeoutMillis);

            Cluster cluster = getExistingCluster(clusterName);
            // removeServerMachines returns at once for a cluster with no machines, and otherwise
            // takes per-machine locks while this cluster lock is held.
            removeServerMachines(cluster.getClusterInfo().getClusterName(),
                    cluster.getMachines());

            SiteManager.getInstance().getServiceManager().removeClusterReferences(clusterName);
            this.configStore.removeCluster(clusterName);

            SoapConfigManager.clearSoapCache();
            RestConfigManager.reinitializeRest();

            this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_DELETE_SUCCEEDED.params(clusterName));
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null)) {
                this.configStore.releaseClusterLock(clusterName);
            }
        }
    }

    public void deleteClusterWithoutStoppingMachines(String clusterName)
            throws AdminException {
        Args.checkForNull(clusterName);
        try {
            // Same lock, existence check, service-reference removal and store removal as
            // deleteCluster, but members keep running and the SOAP cache and REST are left as they
            // are.
            this.configStore.acquireClusterLock(clusterName, this.lockTimeoutMillis);

            getExistingCluster(clusterName);

            SiteManager.getInstance().getServiceManager().removeClusterReferences(clusterName);
            this.configStore.removeCluster(clusterName);

            this.logger.log(Level.INFO, AgsadminLogCode.CLUSTER_DELETE_SUCCEEDED.params(clusterName));
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.CLUSTER_DELETE_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null)) {
                this.configStore.releaseClusterLock(clusterName);
            }
        }
    }

    public Cluster getDefaultCluster()
            throws AdminException {
        try {
            // Builds an unsaved cluster with an empty name holding every registered site machine
            // that is in no stored cluster. Example: site machines A, B and C with B in cluster
            // east gives a default cluster holding A and C.
            ClusterInfo clusterInfo = new ClusterInfo("");
            Cluster cluster = new Cluster(clusterInfo);

            Set<String> siteMachines = new HashSet<>();
            ServerMachine[] siteMachineInfos = SiteManager.getInstance().getServerMachineManager()
                    .getAllServerMachines();
            for (ServerMachine info : siteMachineInfos) {
                siteMachines.add(info.getMachineName());
            }

            Set<String> clusteredMachines = new HashSet<>();
            Cluster[] clusters = getAllClusters();
            for (Cluster c : clusters) {
                clusteredMachines.addAll(Arrays.asList(c.getMachines()));
            }

            // A machine is added only when no clustered name equals it exactly; the comparison is
            // case-sensitive.
            for (String m1 : siteMachines) {
                boolean match = false;
                for (String m2 : clusteredMachines) {
                    if (m1.equals(m2)) {
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    cluster.addMachine(m1);
                }
            }

            // With both arguments null, validate builds a protocol of the default type; if its TCP
            // port is -1 it receives one past the highest port used by any machine or cluster, or
            // 4000 when none is in use.
            ClusterProtocol protocol = validate(null, null);
            cluster.getClusterInfo().setProtocol(protocol);

            return cluster;
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_GET_DEFAULT_CLUSTER, e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_GET_DEFAULT_CLUSTER, e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_GET_DEFAULT_CLUSTER, e);
        }
    }

    public Cluster getCluster(String clusterName)
            throws AdminException {
        Args.checkForNull(clusterName);
        Cluster cluster = null;
        try {
            // The store's result is returned as is and can be null for an unknown name;
            // autodeployServicesToDefaultCluster checks for that null, while getExistingCluster
            // turns it into an error.
            cluster = this.configStore.getCluster(clusterName);
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION.params(clusterName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION.params(clusterName), e);
        }
        return cluster;
    }

    public Cluster[] getAllClusters()
            throws AdminException {
        Cluster[] clusters = null;
        try {
            // Store failures are logged and surfaced as AdminException with the
            // configurations-failed code.
            clusters = this.configStore.getAllClusters();
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
        }
        return clusters;
    }

    public Cluster getClusterForMachine(String machineName)
            throws AdminException {
        Args.checkForNull(machineName);
        try {
            // A null result means the machine is in no cluster; the add and create paths treat a
            // non-null result as a conflict.
            return this.configStore.getClusterForMachine(machineName);
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION.params(machineName), e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION.params(machineName), e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATION.params(machineName), e);
        }
    }

    public String addServerMachinesAsync(final String clusterName, String[] machineNames)
            throws AdminException {
        try {
            // Submits the add as an async job: the jobs manager gets this instance, a public
            // method of this class found by a name from the string table with parameter types
            // (String, String[]), and the two arguments. The value submitOperation returns is
            // passed back; reflection failures are wrapped with the add-failed code.
            Class<?>[] paramTypes = { String.class, String[].class };
            return SiteManager.getInstance().getAsyncJobsManager().submitOperation(decodeString(-19347, 12621), this,
                    getClass().getMethod(decodeString(-19345, 1851), paramTypes), new Object[] { clusterName, machineNames });
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName));

            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName), e);
        }
    }

    /**
     * Adds server machines to the cluster, starts them and deploys site services to them.
     *
     * @param clusterName
     * @param machineNames
     * @param viaCommandLineTool
     * @throws AdminException
     */
    public void addServerMachines(String clusterName, String[] machineNames, boolean viaCommandLineTool)
        throws AdminException {
        // Delegates with service deployment turned on.
        addServerMachines(clusterName, machineNames, true, viaCommandLineTool);
    }

    /**
     * Adds server machines to the cluster through {@link #addServerMachines(String, String[], boolean, boolean)}.
     *
     * @param clusterName - The name of the cluster.
     * @param machineNames - The names of the machines to be added.
     * @param deploy - If <code>true</code> then all site services are deployed to the newly added machines.
     * @throws AdminException
     */
    public void addServerMachinesEx(String clusterName, String[] machineNames, boolean deploy)
            throws AdminException {
        // Delegates with viaCommandLineTool set to false.
        addServerMachines(clusterName, machineNames, deploy, false);
    }

    /**
     * Adds server machines to the cluster, starts them and optionally deploys site services to them. If <i>deployServices</i> is <code>false</code> then the
     * administrator has to explicitly deploy site services to the newly added machines.
     *
     * @param clusterName        -  The name of the cluster.
     * @param machineNames       - The names of the machines to be added.
     * @param deployServices     - If <code>true</code> then all site services are deployed to the newly added machines
     * @param viaCommandLineTool -  This parameters indicates whether the adding of machine(s) was initiated from the command line tools.
     * @throws AdminException
     */
    @WritesAsyncMessages
    public void addServerMachines(String clusterName, String[] machineNames, boolean deployServices, boolean viaCommandLineTool)
    throws AdminException {
        // Null names or arrays are rejected before the try, so the finally block never iterates a
        // null array.
        Args.checkForNull(clusterName, machineNames);
        // Machines stored by this call. On failure before the start step they are removed again by
        // removeClusterMachinesQuietly; the list is cleared once the start succeeds, so started
        // machines are kept.
        List<String> addedMachineNames = new ArrayList<>();
        try {
            // An empty request returns at once, and the finally block then has no names to
            // release.
            if (machineNames.length == 0) {
                return;
            }

            // Async jobs report two steps: validating and storing the machines, then starting
            // them. The counters are written only while the job is not cancelled.
            if (AsyncJobsManager.isJobAsync()) {
                if (!AsyncJobsManager.isJobCancelled(true)) {
                    AsyncJobsManager.writeAsyncJobTotalStepCount(2);
                    AsyncJobsManager.incrementAsyncJobStepCount();
                }
            }

            for (String machineName : machineNames) {     // Acquire locks on all the machines the user has requested for.
                this.configStore.acquireClusterMachineLock(clusterName, machineName, this.lockTimeoutMillis);
            }

            // The cluster is read after every requested machine is locked, so the membership
            // checks below run with those locks held.
            Cluster cluster = getExistingCluster(clusterName);
            SiteManager site = SiteManager.getInstance();
            ServerMachineManager smMgr = site.getServerMachineManager();
            // Messages for unreachable machines are concatenated with no separator and thrown
            // together after the others are handled; exceptions counts them.
            String exceptionString = "";
            int exceptions = 0;
            List<String> allClusterMachines = new ArrayList<>();
            for (String machineName : machineNames) {
                if (AsyncJobsManager.isJobAsync()) {
                    if (!AsyncJobsManager.isJobCancelled(true)) {
                        AsyncJobsManager.writeAsyncJobMessage(AgsadminLogCode.MC_VAL_ASYNC_MSG.params(machineName).message());
                    }
                }

                // Machines already in this cluster are skipped
                if (cluster.hasMachine(machineName)) {
                    continue;
                }

                // A machine in another cluster, or one not registered with the site, fails the
                // whole call; machines stored earlier in the loop are rolled back in the catch
                // block.
                if (null != getClusterForMachine(machineName)) {
                    String errMsg = AgsadminLogCode.MACHINE_IN_EXISTING_CLUSTER.params(machineName).message();

                    throw new AdminException(errMsg);
                }

                ServerMachine machineInfo = smMgr.getServerMachine(machineName);
                if (machineInfo == null) {
                    String errMsg = AgsadminLogCode.UNREGISTERED_MACHINE.params(machineName).message();
                    throw new AdminException(errMsg);
                }

                //make sure we can hit admin api
                if (smMgr.isAdminReachable(machineInfo)) {
                    // Only reachable machines are stored; an unreachable one is counted and
                    // skipped so the rest of the request can still go through.
                    this.configStore.putClusterMachine(cluster.getClusterInfo().getClusterName(), machineInfo.getMachineName());
                    addedMachineNames.add(machineInfo.getMachineName());
                    allClusterMachines.add(machineInfo.getMachineName());
                } else {
                    String errMsg = AgsadminLogCode.UNREADABLE_MACHINE.params(machineName).message();
                    exceptionString += errMsg;
                    exceptions++;
                    continue;
                }
                // The webhook fires for each stored machine before any start, so if the start
                // later fails the notification has already gone out although the store entry is
                // rolled back.
                Map<String, String> payload = new HashMap<>();
                payload.put(decodeString(-19349, -27474), machineName);
                payload.put(decodeString(-19348, -28824), clusterName);
                WebhooksUtil.notify(WebhookEventType.MACHINES, WebhookEvents.MACHINE_ADDED_TO_CLUSTER, payload);
            }

            // Nothing new was stored: either every name was already a member, which returns
            // quietly without refreshing caches, or some were unreachable, which throws the
            // collected messages.
            if (allClusterMachines.size() == 0) {
                if (exceptions > 0)
                    throw new AdminException(exceptionString);
                return;
            }

            if (AsyncJobsManager.isJobAsync()) {
                if (!AsyncJobsManager.isJobCancelled(true)) {
                    AsyncJobsManager.incrementAsyncJobStepCount();
                }
            }

            // A single machine uses the single-machine start, which takes no timeout; several are
            // started together within the start timeout.
            if (allClusterMachines.size() == 1) {
                smMgr.startServerMachine(allClusterMachines.get(0), deployServices, viaCommandLineTool);
            } else {
                smMgr.startServerMachines(allClusterMachines.toArray(new String[0]), deployServices, this.startTimeoutMinutes,
                        TimeUnit.MINUTES, viaCommandLineTool);
            }
            // the started machines stay in the cluster
            addedMachineNames.clear();

            // Partial success: with A reachable and B unreachable, A is stored, started and kept,
            // and the call still throws with B's message, skipping the cache refresh and success
            // log.
            if (exceptions > 0) {
                throw new AdminException(exceptionString);
            }

            SoapConfigManager.clearSoapCache();
            RestConfigManager.reinitializeRest();

            this.logger.log(Level.INFO, AgsadminLogCode.MACHINES_ADDED_TO_CLUSTER.params(clusterName));
        } catch (AdminException e) {
            // Rolls back stored machines that were not started; after a successful start the list
            // is empty and nothing is removed.
            removeClusterMachinesQuietly(clusterName, addedMachineNames);
            this.logger.log(Level.SEVERE, AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName));

            throw e;
        } catch (Exception e) {
            removeClusterMachinesQuietly(clusterName, addedMachineNames);
            // A cancelled async job is moved to CANCELLING after the rollback.
            if (e instanceof AsyncJobCancelledException) {
                AsyncJobsManager.setAsyncJobStatus(AsyncJobStatus.CANCELLING);
            }
            this.logger.log(Level.SEVERE, AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null)) {
                // Releases the lock for every requested name, matching the acquisition loop.
                for (String machineName : machineNames) {
                    this.configStore.releaseClusterMachineLock(clusterName, machineName);
                }

            }
        }
    }

    /**
     * Adds machines to a cluster without starting them. The deployServices and viaCommandLineTool
     * flags are not used here.
     *
     * @param clusterName        The name of the cluster to add the machines to.
     * @param machineNames       The names of the machines to be added.
     * @param deployServices     Not used.
     * @param viaCommandLineTool Not used.
     * @throws AdminException
     */
    @WritesAsyncMessages
    public void addServerMachinesWithoutStarting(String clusterName, String[] machineNames, boolean deployServices, boolean viaCommandLineTool) throws AdminException {
        // Validation mirrors addServerMachines except that admin reachability is not checked, so
        // every registered machine in no other cluster is stored. No webhook, start or cache
        // refresh happens; a conflict or unregistered machine rolls back the machines stored so
        // far.
        Args.checkForNull(clusterName, machineNames);
        List<String> addedMachineNames = new ArrayList<>();
        try {
            if (machineNames.length == 0) {
                return;
            }

            // Same two-step progress reporting as addServerMachines, with both steps reached
            // without starting anything.
            if (AsyncJobsManager.isJobAsync()) {
                if (!AsyncJobsManager.isJobCancelled(true)) {
                    AsyncJobsManager.writeAsyncJobTotalStepCount(2);
                    AsyncJobsManager.incrementAsyncJobStepCount();
                }
            }

            for (String machineName : machineNames) {     // Acquire locks on all the machines the user has requested for.
                this.configStore.acquireClusterMachineLock(clusterName, machineName, this.lockTimeoutMillis);
            }

            Cluster cluster = getExistingCluster(clusterName);
            SiteManager site = SiteManager.getInstance();
            ServerMachineManager smMgr = site.getServerMachineManager();
            for (String machineName : machineNames) {
                if (AsyncJobsManager.isJobAsync()) {
                    if (!AsyncJobsManager.isJobCancelled(true)) {
                        AsyncJobsManager.writeAsyncJobMessage(AgsadminLogCode.MC_VAL_ASYNC_MSG.params(machineName).message());
                    }
                }

                // Machines already in this cluster are skipped
                if (cluster.hasMachine(machineName)) {
                    continue;
                }

                if (null != getClusterForMachine(machineName)) {
                    String errMsg = AgsadminLogCode.MACHINE_IN_EXISTING_CLUSTER.params(machineName).message();

                    throw new AdminException(errMsg);
                }

                ServerMachine machineInfo = smMgr.getServerMachine(machineName);
                if (machineInfo == null) {
                    String errMsg = AgsadminLogCode.UNREGISTERED_MACHINE.params(machineName).message();
                    throw new AdminException(errMsg);
                }

                this.configStore.putClusterMachine(cluster.getClusterInfo().getClusterName(), machineInfo.getMachineName());
                addedMachineNames.add(machineInfo.getMachineName());
            }

            if (AsyncJobsManager.isJobAsync()) {
                if (!AsyncJobsManager.isJobCancelled(true)) {
                    AsyncJobsManager.incrementAsyncJobStepCount();
                }
            }

            this.logger.log(Level.INFO, AgsadminLogCode.MACHINES_ADDED_TO_CLUSTER.params(clusterName));
        } catch (AdminException e) {
            removeClusterMachinesQuietly(clusterName, addedMachineNames);
            this.logger.log(Level.SEVERE, AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName));
            throw e;
        } catch (Exception e) {
            removeClusterMachinesQuietly(clusterName, addedMachineNames);
            if (e instanceof AsyncJobCancelledException) {
                AsyncJobsManager.setAsyncJobStatus(AsyncJobStatus.CANCELLING);
            }
            this.logger.log(Level.SEVERE, AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName), e);
            throw new AdminException(AgsadminLogCode.MACHINE_ADD_TO_CLUSTER_FAILED.params(clusterName), e);
        } finally {
            if ((this.configStore != null) && (clusterName != null))
                for (String machineName : machineNames)
                    this.configStore.releaseClusterMachineLock(clusterName, machineName);
        }
    }

    /**
     * Removes the given machines from the cluster, logging failures instead of throwing them.
     *
     * @param clusterName
     * @param allClusterMachines
     */
    private void removeClusterMachinesQuietly(String clusterName, List<String> allClusterMachines) {
        // Each removal is tried on its own; a failure is logged at debug with the machine and
        // cluster names and the loop moves on, so one failing entry does not keep the others
        // stored.
        for (String machineName : allClusterMachines) {
            try {
                this.configStore.removeClusterMachine(clusterName, machineName);
            } catch (Exception e) {
                this.logger.debug(decodeString(-19359, 20086) + machineName + decodeString(-19334, 15497) + clusterName + decodeString(-19333, -5287));
                this.logger.debug(e);
            }
        }
    }

    public void removeServerMachines(String clusterName, String[] machineNames)
    throws AdminException {
        // Removes machines from the stored membership, then stops them, raising a webhook per
        // machine. The cluster is read before the machine locks are taken and membership is
        // checked against that snapshot. Each machine is removed as it is checked, so if a later
        // name is not a member, earlier ones stay removed but are not stopped and the caches are
        // not refreshed.
        Args.checkForNull(clusterName, machineNames);
        try {
            if (machineNames.length == 0) {
                return;
            }
            Cluster cluster = getExistingCluster(clusterName);
            for (String machineName : machineNames) {
                this.configStore.acquireClusterMachineLock(clusterName, machineName, this.lockTimeoutMillis);
            }
            ServerMachineManager smMgr = SiteManager.getInstance().getServerMachineManager();

            List<String> machineNamesToStop = new ArrayList<>();
            for (String machineName : machineNames) {
                boolean machineInCluster = false;

                // Scans every member with no early exit; the flag only records whether some member
                // name equals the request exactly.
                for (String clusterMachine : cluster.getMachines()) {
                    if (clusterMachine.equals(machineName)) {
                        machineInCluster = true;
                    }
                }

                if (!machineInCluster) {
                    String message = AgsadminLogCode.SERVER_MACHINE_NONLOCAL.params(machineName, clusterName)
                            .message();

                    throw new AdminException(message);
                }
                this.configStore.removeClusterMachine(cluster.getClusterInfo().getClusterName(), machineName);
                machineNamesToStop.add(machineName);
                Map<String, String> payload = new HashMap<>();
                payload.put(decodeString(-19355, 13154), machineName);
                payload.put(decodeString(-19351, -28824), clusterName);
                WebhooksUtil.notify(WebhookEventType.MACHINES, WebhookEvents.MACHINE_REMOVED_FROM_CLUSTER, payload);
            }

            // One machine uses the single-machine stop; several are stopped together within the
            // stop timeout. A name given twice is removed, notified and listed to stop twice.
            if (machineNamesToStop.size() == 1) {
                smMgr.stopServerMachine(machineNamesToStop.get(0), true);
            } else {
                smMgr.stopServerMachines(machineNamesToStop.toArray(new String[0]), true, this.stopTimeoutMinutes,
                        TimeUnit.MINUTES);
            }
            SoapConfigManager.clearSoapCache();
            RestConfigManager.reinitializeRest();
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(clusterName), e);

            throw e;
        } catch (Exception e) {

            this.logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(clusterName), e);

            throw new AdminException(AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(clusterName), e);

        } finally {

            if ((this.configStore != null) && (clusterName != null))
                for (String machineName : machineNames)
                    this.configStore.releaseClusterMachineLock(clusterName, machineName);
        }
    }

    public void removeServerMachinesFromWithoutStopping(String clusterName, String[] machineNames)
            throws AdminException {
        // Store-only variant: the same snapshot membership check and per-machine removal, with no
        // stop, webhook or cache refresh.
        Args.checkForNull(clusterName, machineNames);
        try {
            if (machineNames.length == 0)
                return;
            Cluster cluster = getExistingCluster(clusterName);
            for (String machineName : machineNames) {
                this.configStore.acquireClusterMachineLock(clusterName, machineName, this.lockTimeoutMillis);
            }

            for (String machineName : machineNames) {
                boolean machineInCluster = false;

                for (String clusterMachine : cluster.getMachines()) {
                    if (clusterMachine.equals(machineName)) {
                        machineInCluster = true;
                    }
                }

                if (!machineInCluster) {
                    String message = AgsadminLogCode.SERVER_MACHINE_NONLOCAL.params(machineName, clusterName)
                            .message();

                    throw new AdminException(message);
                }
                this.configStore.removeClusterMachine(cluster.getClusterInfo().getClusterName(), machineName);
            }
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(clusterName), e);

            throw e;
        } catch (Exception e) {

            this.logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(clusterName), e);

            throw new AdminException(AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(clusterName), e);

        } finally {

            if ((this.configStore != null) && (clusterName != null))
                for (String machineName : machineNames)
                    this.configStore.releaseClusterMachineLock(clusterName, machineName);
        }
    }

    public Map<String, Properties> getClusterLookupInfos()
            throws AdminException {
        try {
            ServerMachineManager smMgr = SiteManager.getInstance().getServerMachineManager();
            AppServer appServer = AppServer.getInstance();

            // Maps each stored cluster's name to the EJB lookup properties AppServer derives from
            // the cluster and its members' machine configs. A cluster with no machines passes an
            // empty list, and equal names would overwrite one another in the map.
            Map<String, Properties> lookupProps = new HashMap<>();
            Cluster[] clusters = configStore.getAllClusters();
            for (Cluster cluster : clusters) {
                String[] machineNames = cluster.getMachines();

                List<ServerMachineConfig> machines = new ArrayList<>();
                for (String machineName : machineNames) {
                    machines.add(smMgr.getServerMachineConfig(machineName));
                }

                Properties jndiProps = appServer.getEJBLookupProperties(cluster, machines);

                lookupProps.put(cluster.getClusterInfo().getClusterName(), jndiProps);
            }

            return lookupProps;
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_LOOKUP_INFO, e);
            throw e;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_LOOKUP_INFO, e);
            throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_LOOKUP_INFO, e);
        }
    }

    public void applyClusterProtocolLocal(Cluster cluster)
            throws AdminException {
        Args.checkForNull(cluster);
        // The protocol must be present before anything is changed.
        Args.checkForNull(cluster.getClusterInfo().getProtocol());
        String fqHostName = null;
        boolean locked = false;
        try {
            // Resolved first so the finally block knows which host lock to release.
            fqHostName = AGSIPUtil.getFQLocalHost();
            String[] machineNames = cluster.getMachines();
            List<ServerMachineConfig> existingMachines = new ArrayList<>();
            // Member names with no machine config in the store are detached from their cluster
            // through removeServerMachineReference; only the configs found are passed to
            // joinCluster.
            for (int i = 0; i < machineNames.length; i++) {
                ServerMachineConfig machine = this.configStore.getServerMachineConfig(machineNames[i]);
                if (machine == null) {
                    removeServerMachineReference(machineNames[i]);
                } else {
                    existingMachines.add(machine);
                }
            }
            // The lock on this host's fully qualified name is skipped for a read-only, copy-local
            // site; locked records whether it was taken, so finally releases only a lock this call
            // holds.
            if (!SiteManager.getInstance().isSiteReadOnlyAndCopyLocal()) {

                this.configStore.acquireServerMachineLock(fqHostName, this.lockTimeoutMillis);
                locked = true;
            }
            AppServer appServer = AppServer.getInstance();
            // Joins using the cluster home directory and the site password captured in initialize.
            appServer.joinCluster(cluster, existingMachines.toArray(new ServerMachineConfig[0]), this.clusterHomeDir,
                    this.sitePassword);
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_PROTOCOL_APPLY_FAILED.params(cluster
                    .getClusterInfo().getClusterName()),
                    e);

            throw e;
        } catch (Exception e) {

            LogCode code = AgsadminLogCode.CLUSTER_PROTOCOL_APPLY_FAILED.params(cluster.getClusterInfo()
                    .getClusterName());
            this.logger.log(Level.SEVERE, code, e);
            throw new AdminException(code, e);
        } finally {
            if ((locked) && (this.configStore != null) && (fqHostName != null))
                this.configStore.releaseServerMachineLock(fqHostName);
        }
    }

    public void removeServerMachineReference(String machineName)
            throws AdminException {
        Args.checkForNull(machineName);
        try {
            // A machine in no cluster makes this a no-op with no log entry.
            Cluster cluster = getClusterForMachine(machineName);

            if (cluster == null) {
                return;
            }

            this.configStore.removeClusterMachine(cluster.getClusterInfo().getClusterName(), machineName);

            this.logger.log(Level.INFO, AgsadminLogCode.MACHINE_REMOVED_FROM_CLUSTER.params(machineName));
        } catch (AdminException e) {
            this.logger.log(Level.SEVERE, AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(machineName), e);
            throw e;
        } catch (Exception e) {
            LogCode code = AgsadminLogCode.REMOVING_MACHINE_FROM_CLUSTER_FAILED.params(machineName);
            this.logger.log(Level.SEVERE, code, e);
            throw new AdminException(code, e);
        }
    }

    public void refresh()
            throws AdminException {
        try {
            // Re-applies every stored cluster through createClusterInternal without new-cluster
            // checks: names and memberships are not tested for conflicts and the stored protocol
            // is kept, but each info and membership is written back and the cluster is started.
            // The first failure ends the loop.
            Cluster[] clusters = this.configStore.getAllClusters();
            for (Cluster cluster : clusters) {
                createClusterInternal(cluster, false);
            }
        } catch (AdminException e) {
            this.logger.debug(e.getLocalizedMessage());
            throw e;
        } catch (Exception e) {
            this.logger.debug(e.getLocalizedMessage());
            throw new AdminException(e);
        }
    }

    private void createClusterInternal(Cluster cluster, boolean validateNew)
            throws Exception {
        // The null check is outside the try, so the finally block only runs for a non-null
        // cluster.
        Args.checkForNull(cluster);
        try {
            // Shared by createCluster (validateNew true) and refresh (false). The duplicate-name
            // check runs before the cluster lock is taken.
            if (((validateNew) && (this.configStore.existsCluster(cluster.getClusterInfo().getClusterName())))) {
                String message = AgsadminLogCode.CLUSTER_ALREADY_EXISTS.params(cluster.getClusterInfo()
                        .getClusterName()).message();

                this.logger.log(Level.SEVERE, AgsadminLogCode.CLUSTER_ALREADY_EXISTS.params(cluster.getClusterInfo()
                        .getClusterName()));

                throw new Exception(message);
            }
            this.configStore.acquireClusterLock(cluster.getClusterInfo().getClusterName(), this.lockTimeoutMillis);
            String[] machineNames = cluster.getMachines();
            ServerMachineManager smMgr = SiteManager.getInstance().getServerMachineManager();
            // Every listed machine must be registered with the site even on refresh; for a new
            // cluster it must also belong to no other cluster.
            for (String machineName : machineNames) {
                ServerMachine machineInfo = smMgr.getServerMachine(machineName);
                if (machineInfo == null) {
                    String message = AgsadminLogCode.UNREGISTERED_MACHINE_ADDED.params(machineName).message();
                    this.logger.debug(message);

                    throw new Exception(message);
                }

                if ((validateNew) && (null != getClusterForMachine(machineName))) {
                    String errMsg = AgsadminLogCode.MACHINE_IN_EXISTING_CLUSTER.params(machineName).message();
                    this.logger.debug(errMsg);

                    throw new Exception(errMsg);
                }
            }

            ClusterProtocol protocol = cluster.getClusterInfo().getProtocol();
            // For a new cluster, validate(protocol, null) treats every in-use port and address as
            // a conflict and fills unset values; on refresh the stored protocol is written back
            // unchanged.
            if (validateNew) {
                protocol = validate(cluster.getClusterInfo().getProtocol(), null);
            }
            cluster.getClusterInfo().setProtocol(protocol);
            this.configStore.putClusterInfo(cluster.getClusterInfo());
            for (String machineName : cluster.getMachines()) {
                this.configStore.putClusterMachine(cluster.getClusterInfo().getClusterName(), machineName);
            }
            // Runs after info and memberships are stored, so if starting fails the new cluster
            // stays stored.
            startCluster(cluster.getClusterInfo().getClusterName());
            SoapConfigManager.clearSoapCache();
            RestConfigManager.reinitializeRest();
        } catch (AdminException e) {
            throw e;
        } catch (Exception e) {
            // Plain exceptions, including the validation messages thrown above, are wrapped in
            // AdminException.
            throw new AdminException(e);
        } finally {
            if ((this.configStore != null) && (cluster.getClusterInfo().getClusterName() != null))
                this.configStore.releaseClusterLock(cluster.getClusterInfo().getClusterName());
        }
    }

    private void applyProtocolToMachines(Cluster cluster, String[] machineNames)
            throws Exception {
        // A null name array means all members, and an empty one does nothing. One admin token is
        // generated and shared by all tasks.
        if (machineNames == null) {
            machineNames = cluster.getMachines();
        }
        if (machineNames.length == 0) {
            return;
        }
        String adminToken = AdminTokenUtil.generateAdminToken(this.configStore);
        List<ProtocolApplyTask> tasks = new ArrayList<>();
        SiteManager site = SiteManager.getInstance();
        ServerMachineManager machineMgr = site.getServerMachineManager();
        String clusterName = cluster.getClusterName();
        // Suspended machines are left out and flagged for synchronization with a message naming
        // the cluster; only the returned machines get a task.
        for (ServerMachine rm : machineMgr.filterNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(machineNames,
                                                                                                                          decodeString(-19335, -10672) + clusterName + decodeString(
                                                                                                                                  -19358, 2983))) {
            tasks.add(new ProtocolApplyTask(rm.getMachineName(), cluster, adminToken));
        }
        // Tasks run concurrently within the start timeout, and the first failure not caused by an
        // IOException throws APPLY_PROTOCOL_FAIL.
        List<Future<Void>> results = CallableUtil.execute(tasks, this.startTimeoutMinutes, TimeUnit.MINUTES);
        for (Future<Void> result : results) {
            try {
                result.get();
            } catch (Exception e) {
                // IO failures mean an unreachable machine and are tolerated
                if (!ExceptionUtil.contains(e, IOException.class)) {
                    throw new AdminException(AgsadminLogCode.APPLY_PROTOCOL_FAIL.message(), e);
                }
            }
        }
    }

    public ClusterProtocol validate(ClusterProtocol newProtocol, ClusterProtocol oldProtocol)
            throws Exception {
        // A request equal to the current protocol is returned unchanged; with no request the
        // current one is returned, or a default-type protocol is built when there is neither.
        // Other requests are checked against values used by site machines and clusters, and unset
        // fields are filled in place on the object returned.
        if ((newProtocol != null) && (oldProtocol != null) &&
                (protocolsMatch(newProtocol, oldProtocol))) {
            return newProtocol;
        }

        if (newProtocol == null) {
            if (oldProtocol != null) {
                return oldProtocol;
            }
            newProtocol = new ClusterProtocol(defaultProtocolType);
        }

        // In-use values include the current protocol's own port and address, which is why the
        // checks below exempt a value equal to the old one.
        Set<Integer> allInUsePorts = new HashSet<>();
        Set<String> allInUseAddresses = new HashSet<>();
        collectInUsePorts(allInUsePorts, allInUseAddresses);
        Integer[] sortedInUsePorts = allInUsePorts.toArray(new Integer[0]);
        Arrays.sort(sortedInUsePorts);

        // Candidate ports begin one above the highest port in use, not at the first gap: with
        // {4000, 4001, 6080} in use, startPort is 6081 although 4002 is free. With nothing in use
        // it is 4000.
        int startPort = 4000;
        if (sortedInUsePorts.length != 0) {
            startPort = sortedInUsePorts[sortedInUsePorts.length - 1] + 1;
        }

        switch (newProtocol.getType()) {
        case TCP:
            // -1 marks an unset TCP port, which receives startPort. An explicit port is rejected
            // only if it is in use and differs from the old port, so keeping the current port is
            // allowed.
            if (newProtocol.getTCPClusterPort() == -1) {
                newProtocol.setTCPClusterPort(startPort);
            } else if ((allInUsePorts.contains(newProtocol.getTCPClusterPort())) &&
                    ((oldProtocol == null) || (oldProtocol.getTCPClusterPort() != newProtocol
                             .getTCPClusterPort()))) {
                String errMsg = AgsadminLogCode.TCP_PORT_IN_USE.params(newProtocol.getTCPClusterPort()).message();

                throw new Exception(errMsg);
            }

            return newProtocol;
        case UDP_MULTICAST:
            // An explicit UDP port clashes only if it is in use and not the old port; an explicit
            // address clashes only if it is in use and differs, ignoring case, from the old
            // address.
            if ((newProtocol.getUDPMcastPort() != -1) && (allInUsePorts.contains(newProtocol.getUDPMcastPort()))
                    && ((oldProtocol == null) ||
                    (oldProtocol.getUDPMcastPort() != newProtocol.getUDPMcastPort()))) {
                String errMsg = AgsadminLogCode.UDP_PORT_IN_USE.params(
                        newProtocol.getUDPMcastPort()).message();

                throw new Exception(errMsg);
            }

            if ((newProtocol.getUDPMcastAddress() != null) &&
                    (allInUseAddresses.contains(newProtocol.getUDPMcastAddress())) &&
                    ((oldProtocol == null) || (!oldProtocol.getUDPMcastAddress().equalsIgnoreCase(
                                                                     newProtocol.getUDPMcastAddress())))) {
                String errMsg = AgsadminLogCode.UDP_ADDR_IN_USE.params(newProtocol.getUDPMcastAddress()).message();

                throw new Exception(errMsg);
            }

            // When both port and address were given, the pair is also checked with
            // IPUtil.isMulticastIPInUse, and a pair reported in use throws MCAST_ADDR_PORT_IN_USE.
            if ((newProtocol.getUDPMcastPort() != -1) && (newProtocol.getUDPMcastAddress() != null)) {

                if (!IPUtil.isMulticastIPInUse(newProtocol.getUDPMcastAddress(), newProtocol.getUDPMcastPort())) {
                    return newProtocol;
                }

                String errMsg = AgsadminLogCode.MCAST_ADDR_PORT_IN_USE.message();
                throw new Exception(errMsg);
            }

            // With port or address unset, a fresh pair is searched for and both fields are
            // overwritten, even a port the caller supplied. The search starts at a base address
            // from the string table, steps past addresses other clusters use through
            // IPUtil.getNextIP, then tries ports from startPort to 65535 for the first pair not
            // reported in use.
            String mcastAddress = decodeString(-19346, -6677);
            for (;;) {
                if (allInUseAddresses.contains(mcastAddress)) {
                    mcastAddress = IPUtil.getNextIP(mcastAddress, decodeString(-19353, 884));
                    continue;
                }

                for (int port = startPort; port <= 65535; port++) {
                    if (!IPUtil.isMulticastIPInUse(mcastAddress, port)) {
                        newProtocol.setUDPMcastAddress(mcastAddress);
                        newProtocol.setUDPMcastPort(port);
                        return newProtocol;
                    }
                }
            }
        }

        // Reached only for protocol types other than TCP and UDP_MULTICAST.
        String message = AgsadminLogCode.VALID_PROTOCOL_NOT_FOUND.message();
        throw new Exception(message);
    }

    private void collectInUsePorts(Set<Integer> allInUsePorts, Set<String> allInUseAddresses)
            throws Exception {
        // Fills the sets with every port of every site machine's config plus each cluster's
        // protocol port, and for multicast clusters its address; TCP clusters add no address. Sets
        // drop duplicates, so a port shared by a machine and a cluster counts once.
        Args.checkForNull(allInUsePorts, allInUseAddresses);
        ServerMachine[] siteMachines = this.configStore.getAllServerMachines();
        for (ServerMachine m : siteMachines) {
            ServerMachineConfig machineConfig = this.configStore.getServerMachineConfig(m.getMachineName());
            allInUsePorts.addAll(machineConfig.getAllPorts().values());
        }
        Cluster[] clusters = this.configStore.getAllClusters();
        for (Cluster cluster : clusters) {
            ClusterProtocol protocol = cluster.getClusterInfo().getProtocol();
            switch (protocol.getType()) {
            case TCP:
                allInUsePorts.add(protocol.getTCPClusterPort());
                break;
            case UDP_MULTICAST:
                allInUsePorts.add(protocol.getUDPMcastPort());
                allInUseAddresses.add(protocol.getUDPMcastAddress());
            }
        }
    }

    private Cluster getExistingCluster(String clusterName)
            throws AdminException {
        // Like getCluster, but an unknown name throws CLUSTER_DOES_NOT_EXIST instead of returning
        // null, and nothing is logged here.
        Cluster cluster = this.configStore.getCluster(clusterName);
        if (cluster == null) {
            String errMsg = AgsadminLogCode.CLUSTER_DOES_NOT_EXIST.params(clusterName).message();
            throw new AdminException(errMsg);
        }
        return cluster;
    }

    public ClusterInfo getClusterInfo(String clusterName) throws AdminException {
        // Reads only the info record; an unknown name throws CLUSTER_DOES_NOT_EXIST. startCluster,
        // stopCluster and editProtocol modify the record it returns and store it back.
        ClusterInfo info = this.configStore.getClusterInfo(clusterName);

        if (info == null)
        {
            String errMsg = AgsadminLogCode.CLUSTER_DOES_NOT_EXIST.params(clusterName)
                    .message();
            throw new AdminException(errMsg);
        }

        return info;
    }

    private static String decodeString(int id, int seed) {
        // The slot is (id ^ 0xffffb46b) & 0xffff, so id -19350 (0xffffb46a) gives slot 1. On the
        // first call for a slot, the low byte of its first character picks a start value from
        // DECODE_KEYS, which is subtracted modulo 256 from the seed's low and high bytes to give
        // two running keys.
        int index = (id ^ 0xffffb46b) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int key = DECODE_KEYS[chars[0] & 0xff];
            // Example: seed -8484 masked to 16 bits is 0xdedc, with low byte 220 and high byte
            // 222; with a start value of 250, low becomes 220 - 250 + 256 = 226 and high 222 - 250
            // + 256 = 228.
            int low = (seed & 0xff) - key;
            if (low < 0) {
                low += 256;
            }
            int high = ((seed & 0xffff) >>> 8) - key;
            if (high < 0) {
                high += 256;
            }
            // Even positions use the low key and odd ones the high key. After each character its
            // key is rotated right by 3 within 8 bits and XORed with the character just produced,
            // so each output depends on every earlier one of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }
            // The cached text is what every later call for this id returns, whatever seed it
            // passes.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Applies the protocol on one machine: directly through applyClusterProtocolLocal when the
     * name is this host, otherwise through the machine's admin endpoint with the shared admin
     * token.
     */
    private class ProtocolApplyTask implements Callable<Void> {
        private String machineName = null;
        private Cluster cluster = null;
        private String adminToken = null;
        /**
         * Text put before the error message in the synchronization note recorded when a remote
         * machine cannot be reached; built once when the class initializes.
         */
        private static final String warningPrefix;

        static {
            // Same per-character scheme as the outer table with a fixed key of 70: character 0 is
            // XORed with 70 ^ 103 = 33 and character 1 with 70 ^ 26 = 92.
            int[] masks = {103, 26, 125, 37, 91, 53, 96};
            char[] chars = "".toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (70 ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            warningPrefix = new String(chars).intern();
        }

        public ProtocolApplyTask(String machineName, Cluster cluster, String adminToken) {
            // All three values are required, and a null is rejected before any field is set.
            Args.checkForNull(machineName, cluster, adminToken);

            this.machineName = machineName;
            this.cluster = cluster;
            this.adminToken = adminToken;
        }

        @Override
        public Void call() throws Exception {

            // A local name skips the registration check and the remote call.
            if (IPUtil.isLocalHost(this.machineName)) {
                ClusterManager.this.applyClusterProtocolLocal(this.cluster);

                return null;
            }

            SiteManager site = SiteManager.getInstance();
            ServerMachineManager machineMgr = site.getServerMachineManager();
            ServerMachine machine = machineMgr.getServerMachine(this.machineName);
            // A remote machine must be registered with the site; otherwise the task fails with
            // MACHINE_UNREGISTERED_WITH_SITE, which applyProtocolToMachines does not tolerate
            // unless its cause chain holds an IOException.
            if (machine == null) {
                String errMsg = AgsadminLogCode.MACHINE_UNREGISTERED_WITH_SITE.params(this.machineName).message();

                throw new AdminException(errMsg);
            }

            AdminClient client = new AdminClient(machine.getAdminURL(), this.adminToken);
            try {
                client.applyClusterProtocolLocal(this.cluster);
            } catch (AdminClientException e) {
                // An unreachable machine is flagged for synchronization with the prefixed error
                // text and a warning is logged. The exception is rethrown either way, and
                // applyProtocolToMachines tolerates the I/O case.
                if (ExceptionUtil.contains(e, IOException.class)) {
                    machineMgr.setSynchronizeFlag(true, machine.getMachineName(), warningPrefix + e.getMessage());
                    ClusterManager.this.logger.log(Level.WARNING, AgsadminLogCode.NODE_UNREACHABLE_WARN
                            .params(machine.getMachineName()));
                }
                throw e;
            }
            return null;
        }
    }
}
