/*
 * Checked exception with only the default constructor, declared by
 * AdminClient.applyClusterProtocolLocal.
 */
package com.esri.arcgis.discovery.admin.client;

public class AdminClientException extends Exception {
}
