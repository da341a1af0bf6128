/*
 * Static lookup of a Service by folder name, service name and service type.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.admin.services.Service;

public class ServiceConfigurationWrapper {
    public static Service getService(String folderName, String serviceName, String serviceType) {
        throw new UnsupportedOperationException();
    }
}
