/*
 * Cluster transport choice, TCP or UDP multicast, fixed per ClusterProtocol.
 */
package com.esri.arcgis.discovery.admin.cluster;

public enum ClusterProtocolType {
  TCP,
  UDP_MULTICAST
}
