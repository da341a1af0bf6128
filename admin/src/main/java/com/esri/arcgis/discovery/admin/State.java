/*
 * Two-valued configured state, started or stopped, shared by clusters, machines and services.
 */
package com.esri.arcgis.discovery.admin;

public enum State {
    STARTED,
    STOPPED
}
