/*
 * A server machine known by a fixed name, with a settable admin URL and a configured State.
 */
package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.State;

public class ServerMachine {
    private String machineName;
    private String adminURL;
    /**
     * Null until setConfiguredState runs, so code comparing it with STARTED or STOPPED must allow
     * for null.
     */
    private State configuredState;

    public ServerMachine(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getAdminURL() {
        return adminURL;
    }

    public void setAdminURL(String adminURL) {
        this.adminURL = adminURL;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }
}
