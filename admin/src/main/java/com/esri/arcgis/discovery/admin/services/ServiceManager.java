/*
 * Declares folder listing, per-folder service configs, a single-service lookup by folder, name and
 * type, and clearing a cluster's references; every body throws UnsupportedOperationException, so
 * any call fails at run time.
 */
package com.esri.arcgis.discovery.admin.services;

public class ServiceManager {
    public Folder[] getAllFolders() {
        throw new UnsupportedOperationException();
    }

    public ServiceCfg[] getAllServiceCfgs(String folderName) {
        throw new UnsupportedOperationException();
    }

    public Service getService(String folderName, String serviceName, String serviceType) {
        throw new UnsupportedOperationException();
    }

    public void removeClusterReferences(String clusterName) {
        throw new UnsupportedOperationException();
    }
}
