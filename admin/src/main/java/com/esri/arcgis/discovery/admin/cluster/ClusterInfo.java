/*
 * Cluster settings: a fixed name, a replaceable ClusterProtocol and a configured State.
 */
package com.esri.arcgis.discovery.admin.cluster;

import com.esri.arcgis.discovery.admin.State;

public class ClusterInfo {
    private String clusterName;
    /**
     * Null until setProtocol runs, since the constructor takes only the name.
     */
    private ClusterProtocol protocol;
    private State configuredState;

    public ClusterInfo(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public ClusterProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ClusterProtocol protocol) {
        this.protocol = protocol;
    }

    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }
}
