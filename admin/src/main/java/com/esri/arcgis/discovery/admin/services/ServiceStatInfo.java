/*
 * Collects instance-pool figures for one service: folder, name and type fixed at construction,
 * then the machine name, max, busy, free, not-created and initializing counts, transactions, total
 * busy time and an availability flag, each filled by its own setter. Every count starts at 0 and
 * the flag at false, so a count read before its setter ran cannot be told from a real zero.
 */
package com.esri.arcgis.discovery.admin.services;

public class ServiceStatInfo {
    private String folderName;
    private String serviceName;
    private String serviceType;
    private String machineName;
    private long max;
    private long busy;
    private long free;
    private long notCreated;
    private long initializing;
    private long transactions;
    private long totalBusyTime;
    private boolean statisticsAvailable;

    /**
     * Only the identity is set here, with no null check. No setter compares one count with
     * another, so busy plus free is never checked against max.
     */
    public ServiceStatInfo(String folderName, String serviceName, String serviceType) {
        this.folderName = folderName;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getBusy() {
        return busy;
    }

    public void setBusy(long busy) {
        this.busy = busy;
    }

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public void setNotCreated(long notCreated) {
        this.notCreated = notCreated;
    }

    public void setInitializing(long initializing) {
        this.initializing = initializing;
    }

    public void setTransactions(long transactions) {
        this.transactions = transactions;
    }

    public void setTotalBusyTime(long totalBusyTime) {
        this.totalBusyTime = totalBusyTime;
    }

    /**
     * Stays false until setStatisticsAvailable(true) runs, so counts read while it is false may be
     * only their 0 defaults.
     */
    public boolean isStatisticsAvailable() {
        return statisticsAvailable;
    }

    public void setStatisticsAvailable(boolean statisticsAvailable) {
        this.statisticsAvailable = statisticsAvailable;
    }
}
