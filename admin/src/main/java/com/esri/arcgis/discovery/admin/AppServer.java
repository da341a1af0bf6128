/*
 * Abstract contract for an application server that the admin layer drives. It covers port
 * assignment, machine configuration and security setup, cluster membership, lifecycle control,
 * service deployment and status, and request dispatch. Callers obtain the single entry point
 * through getInstance. Lifecycle and status calls take a username and password on every call
 * rather than holding a session. Service-level calls address a service by folder name, service
 * name and service type, and requests go in as Request objects and come back as Response objects.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceStatInfo;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class AppServer {
    public static AppServer getInstance() {
        throw new UnsupportedOperationException();
    }

    public abstract Set<String> getAllPortNames();

    /**
     * Takes a name-to-port map plus a lower and an upper port bound, and returns a name-to-port
     * map.
     */
    public abstract Map<String, Integer> assignPorts(Map<String, Integer> ports, int lowerBound, int upperBound) throws Exception;

    public abstract void configure(ServerMachineConfig machine, String username, String password) throws Exception;

    public abstract void setupSecurity(String username, String password) throws Exception;

    public abstract Properties getEJBLookupProperties(Cluster cluster, List<ServerMachineConfig> machines) throws Exception;

    /**
     * Takes the machines as an array here, while getEJBLookupProperties takes them as a List.
     */
    public abstract void joinCluster(Cluster cluster, ServerMachineConfig[] machines, String username, String password) throws Exception;

    public abstract void delete(String username, String password) throws Exception;

    public abstract byte[] createServiceArchive(String folderName, Service service) throws Exception;

    /**
     * waitTimeInMins is a long count of minutes; stop takes the same argument.
     */
    public abstract void start(String username, String password, long waitTimeInMins) throws Exception;

    public abstract void stop(String username, String password, long waitTimeInMins) throws Exception;

    public abstract boolean isStarted(String username, String password) throws Exception;

    public abstract boolean isStartedOnMachine(String username, String password, ServerMachineConfig machine) throws Exception;

    /**
     * The archive arrives as an InputStream that the caller supplies, and overwrite is passed
     * through as a flag.
     */
    public abstract void deployService(String folderName, String serviceName, String serviceType, InputStream archiveStream, boolean overwrite) throws Exception;

    public abstract void undeployService(String folderName, String serviceName, String serviceType) throws Exception;

    /**
     * Returns an int rather than a boolean, unlike isStarted, so it can report more than two
     * outcomes.
     */
    public abstract int isServiceStarted(String folderName, String serviceName, String serviceType, String username, String password) throws Exception;

    public abstract int isServiceStartedOnMachine(String folderName, String serviceName, String serviceType, String username, String password, ServerMachineConfig machine) throws Exception;

    /**
     * The OnMachine variants repeat the site-wide calls with one extra ServerMachineConfig that
     * names the target machine.
     */
    public abstract ServiceStatInfo getServiceStats(String folderName, String serviceName, String serviceType, String username, String password) throws Exception;

    public abstract ServiceStatInfo getServiceStatsOnMachine(String folderName, String serviceName, String serviceType, String username, String password, ServerMachineConfig machine) throws Exception;

    public abstract void initializeAllServices() throws Exception;

    public abstract void cleanAllServices(String username, String password) throws Exception;

    /**
     * handleRequestNoWait and handleRequest take the same arguments and both return a Response.
     */
    public abstract Response handleRequestNoWait(String folderName, String serviceName, String serviceType, Request request) throws Exception;

    public abstract Response handleRequest(String folderName, String serviceName, String serviceType, Request request) throws Exception;

    /**
     * Catalog requests carry no folder, service name or service type; only the Request is passed.
     */
    public abstract Response handleCatalogRequest(Request request) throws Exception;
}
