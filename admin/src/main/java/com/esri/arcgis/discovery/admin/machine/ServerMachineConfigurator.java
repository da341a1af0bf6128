/*
 * Static entry point that yields a ServerMachineConfig without any arguments.
 */
package com.esri.arcgis.discovery.admin.machine;

public class ServerMachineConfigurator {
    public static ServerMachineConfig getServerMachineConfig() {
        throw new UnsupportedOperationException();
    }
}
