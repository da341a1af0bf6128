/*
 * Declares two builders that take a folder name, a service name and a service type and return a
 * String, one in classic form; both throw UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class ServiceNameBuilder {
    public static String buildClassicFQServiceName(String folderName, String serviceName, String serviceType) {
        throw new UnsupportedOperationException();
    }

    public static String buildFQServiceName(String folderName, String serviceName, String serviceType) {
        throw new UnsupportedOperationException();
    }
}
