/*
 * Full configuration of one service. It holds identity (name, fixed type, provider), description
 * and capabilities, the cluster it runs in, a configured State, and instance pool limits and
 * timings. It also holds an upload size limit, default and private flags, and item info text. Five
 * collections round it out: service properties, framework properties, extensions keyed by type,
 * data sets and managed services. AppServer.createServiceArchive takes a Service, and
 * ServiceConfigurationWrapper returns one.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Service {
    private String name;
    private String type;
    private String provider;
    private String description;
    private String capabilities;
    private String clusterName;
    private State configuredState;
    private IsolationLevel isolationLevel;
    private LoadBalancingPolicy loadBalancingPolicy;
    /**
     * The instance counts default to 0, and no setter compares the minimum with the maximum.
     */
    private int minInstancesPerNode;
    private int maxInstancesPerNode;
    private int maxInstancesPerCtxt;
    /**
     * The three times are longs with no unit in their type, and all start at 0.
     */
    private long maxWaitTime;
    private long maxUsageTime;
    private long maxIdleTime;
    private int recycleInterval;
    /**
     * A long, so sizes above Integer.MAX_VALUE, about 2 GB in bytes, still fit.
     */
    private long maxUploadFileSize;
    private boolean isDefault;
    private boolean isPrivate;
    private String itemInfoDescription;
    private String itemInfoSummary;
    private String itemInfoTags;
    private String itemInfoAccessInformation;
    private String itemInfoThumbnailFile;
    /**
     * The collections are created along with the object and never replaced, so their getters never
     * return null.
     */
    private Map<String, String> serviceProperties = new HashMap<>();
    private Map<String, String> frameworkProperties = new HashMap<>();
    private Map<String, Extension> extensions = new HashMap<>();
    private List<String> dataSets = new ArrayList<>();
    private List<String> managedServices = new ArrayList<>();

    /**
     * The type is fixed here and has no setter, while the name and every other scalar stay null, 0
     * or false until set.
     */
    public Service(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    /**
     * Null until set, so a new service is neither STARTED nor STOPPED.
     */
    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }

    public IsolationLevel getIsolationLevel() {
        return isolationLevel;
    }

    public void setIsolationLevel(IsolationLevel isolationLevel) {
        this.isolationLevel = isolationLevel;
    }

    public LoadBalancingPolicy getLoadBalancingPolicy() {
        return loadBalancingPolicy;
    }

    public void setLoadBalancingPolicy(LoadBalancingPolicy loadBalancingPolicy) {
        this.loadBalancingPolicy = loadBalancingPolicy;
    }

    public int getMinInstancesPerNode() {
        return minInstancesPerNode;
    }

    public void setMinInstancesPerNode(int minInstancesPerNode) {
        this.minInstancesPerNode = minInstancesPerNode;
    }

    public int getMaxInstancesPerNode() {
        return maxInstancesPerNode;
    }

    public void setMaxInstancesPerNode(int maxInstancesPerNode) {
        this.maxInstancesPerNode = maxInstancesPerNode;
    }

    public int getMaxInstancesPerCtxt() {
        return maxInstancesPerCtxt;
    }

    public void setMaxInstancesPerCtxt(int maxInstancesPerCtxt) {
        this.maxInstancesPerCtxt = maxInstancesPerCtxt;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public long getMaxUsageTime() {
        return maxUsageTime;
    }

    public void setMaxUsageTime(long maxUsageTime) {
        this.maxUsageTime = maxUsageTime;
    }

    public long getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(long maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public int getRecycleInterval() {
        return recycleInterval;
    }

    public void setRecycleInterval(int recycleInterval) {
        this.recycleInterval = recycleInterval;
    }

    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }

    public void setMaxUploadFileSize(long maxUploadFileSize) {
        this.maxUploadFileSize = maxUploadFileSize;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getItemInfoDescription() {
        return itemInfoDescription;
    }

    public void setItemInfoDescription(String itemInfoDescription) {
        this.itemInfoDescription = itemInfoDescription;
    }

    public String getItemInfoSummary() {
        return itemInfoSummary;
    }

    public void setItemInfoSummary(String itemInfoSummary) {
        this.itemInfoSummary = itemInfoSummary;
    }

    public String getItemInfoTags() {
        return itemInfoTags;
    }

    public void setItemInfoTags(String itemInfoTags) {
        this.itemInfoTags = itemInfoTags;
    }

    public String getItemInfoAccessInformation() {
        return itemInfoAccessInformation;
    }

    public void setItemInfoAccessInformation(String itemInfoAccessInformation) {
        this.itemInfoAccessInformation = itemInfoAccessInformation;
    }

    public String getItemInfoThumbnailFile() {
        return itemInfoThumbnailFile;
    }

    public void setItemInfoThumbnailFile(String itemInfoThumbnailFile) {
        this.itemInfoThumbnailFile = itemInfoThumbnailFile;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Returns the live map, so a put through it has the same effect as setServiceProperty.
     */
    public Map<String, String> getServiceProperties() {
        return serviceProperties;
    }

    /**
     * Setting an existing name replaces its value, and HashMap also accepts a null name or value.
     */
    public void setServiceProperty(String name, String value) {
        serviceProperties.put(name, value);
    }

    public Map<String, String> getFrameworkProperties() {
        return frameworkProperties;
    }

    public void setFrameworkProperty(String name, String value) {
        frameworkProperties.put(name, value);
    }

    /**
     * Live map keyed by the type passed to addExtension, which need not match the Extension's own
     * getType().
     */
    public Map<String, Extension> getAllExtensions() {
        return extensions;
    }

    /**
     * A second extension added under the same key replaces the first.
     */
    public void addExtension(String type, Extension extension) {
        extensions.put(type, extension);
    }

    /**
     * Returns a copy, so adding to the array doesn't change the service; use addDataSet instead.
     */
    public String[] getAllDataSets() {
        return dataSets.toArray(new String[0]);
    }

    /**
     * Appends without a duplicate check and keeps insertion order.
     */
    public void addDataSet(String dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * Returns a copy, so editing the array leaves the service's list as it was.
     */
    public String[] getManagedServices() {
        return managedServices.toArray(new String[0]);
    }

    /**
     * Appends without a duplicate check, so a name added twice appears twice.
     */
    public void addManagedService(String serviceName) {
        managedServices.add(serviceName);
    }
}
