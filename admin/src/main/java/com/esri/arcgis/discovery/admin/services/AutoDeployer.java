/*
 * Built from an auto-deploy directory path, with a deploy call that takes a cluster name.
 */
package com.esri.arcgis.discovery.admin.services;

public class AutoDeployer {
    public AutoDeployer(String autoDeployDir) {
        throw new UnsupportedOperationException();
    }

    public void deploy(String clusterName) {
        throw new UnsupportedOperationException();
    }
}
