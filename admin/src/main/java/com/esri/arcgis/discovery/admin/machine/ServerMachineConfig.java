/*
 * Machine configuration exposing a name and a String-keyed map of Integer ports, both read-only
 * here.
 */
package com.esri.arcgis.discovery.admin.machine;

import java.util.Map;

public class ServerMachineConfig {
    private String machineName;
    private Map<String, Integer> allPorts;

    public String getMachineName() {
        return machineName;
    }

    public Map<String, Integer> getAllPorts() {
        return allPorts;
    }
}
