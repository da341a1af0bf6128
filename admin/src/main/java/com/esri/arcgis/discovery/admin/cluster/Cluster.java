/*
 * Named cluster of machine names, where the name comes from the wrapped ClusterInfo and the
 * machine list grows through addMachine.
 */
package com.esri.arcgis.discovery.admin.cluster;

import java.util.ArrayList;
import java.util.List;

public class Cluster {
    private ClusterInfo clusterInfo;
    private List<String> machines = new ArrayList<>();

    public Cluster(ClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
    }

    public ClusterInfo getClusterInfo() {
        return clusterInfo;
    }

    public String getClusterName() {
        // Throws NullPointerException if the cluster was built with a null ClusterInfo.
        return clusterInfo.getClusterName();
    }

    /**
     * Appends without a duplicate check, so a name added twice appears twice in getMachines.
     */
    public void addMachine(String machineName) {
        machines.add(machineName);
    }

    public boolean hasMachine(String machineName) {
        return machines.contains(machineName);
    }

    public String[] getMachines() {
        // Returns a fresh array, so changing it leaves the cluster's list untouched.
        return machines.toArray(new String[0]);
    }
}
