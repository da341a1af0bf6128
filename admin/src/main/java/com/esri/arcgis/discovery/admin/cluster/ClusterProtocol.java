/*
 * Cluster transport settings: a fixed ClusterProtocolType plus a TCP port and a UDP multicast
 * address and port, all of which can be set after construction.
 */
package com.esri.arcgis.discovery.admin.cluster;

public class ClusterProtocol {
    private ClusterProtocolType type;
    /**
     * The ports start at 0 and the multicast address at null until their setters run, whatever the
     * type is.
     */
    private int tcpClusterPort;
    private String udpMcastAddress;
    private int udpMcastPort;

    public ClusterProtocol(ClusterProtocolType type) {
        this.type = type;
    }

    public ClusterProtocolType getType() {
        return type;
    }

    public int getTCPClusterPort() {
        return tcpClusterPort;
    }

    public void setTCPClusterPort(int tcpClusterPort) {
        this.tcpClusterPort = tcpClusterPort;
    }

    public String getUDPMcastAddress() {
        return udpMcastAddress;
    }

    public void setUDPMcastAddress(String udpMcastAddress) {
        this.udpMcastAddress = udpMcastAddress;
    }

    public int getUDPMcastPort() {
        return udpMcastPort;
    }

    public void setUDPMcastPort(int udpMcastPort) {
        this.udpMcastPort = udpMcastPort;
    }
}
