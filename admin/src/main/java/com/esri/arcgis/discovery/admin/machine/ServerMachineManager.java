/*
 * Manages the site's server machines. It looks up all machines, or one by name along with its
 * ServerMachineConfig, and tests whether a machine's admin side is reachable. It starts and stops
 * machines one at a time or in batches. It sets a machine's synchronize flag together with a
 * message. Two change-notification methods each take a change message and return ServerMachine
 * arrays, one working from a list of given names and the other from all machines.
 */
package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.store.ConfigStore;

import java.util.concurrent.TimeUnit;

public class ServerMachineManager {
    public ConfigStore getConfigStore() {
        throw new UnsupportedOperationException();
    }

    public ServerMachine[] getAllServerMachines() {
        throw new UnsupportedOperationException();
    }

    public ServerMachine getServerMachine(String machineName) {
        throw new UnsupportedOperationException();
    }

    public ServerMachineConfig getServerMachineConfig(String machineName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes an explicit array of machine names, while the method below works without one.
     */
    public ServerMachine[] filterNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(String[] machineNames, String changeMessage) {
        throw new UnsupportedOperationException();
    }

    public ServerMachine[] getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(String changeMessage) {
        throw new UnsupportedOperationException();
    }

    public boolean isAdminReachable(ServerMachine machine) {
        throw new UnsupportedOperationException();
    }

    /**
     * The flag, the machine name and the message travel together in one call.
     */
    public void setSynchronizeFlag(boolean synchronize, String machineName, String message) {
        throw new UnsupportedOperationException();
    }

    /**
     * deployServices and viaCommandLineTool are plain flags passed in by the caller.
     */
    public void startServerMachine(String machineName, boolean deployServices, boolean viaCommandLineTool) {
        throw new UnsupportedOperationException();
    }

    /**
     * The batch start adds a timeout and its TimeUnit, which the single-machine form lacks.
     */
    public void startServerMachines(String[] machineNames, boolean deployServices, long timeout, TimeUnit unit, boolean viaCommandLineTool) {
        throw new UnsupportedOperationException();
    }

    public void stopServerMachine(String machineName, boolean force) {
        throw new UnsupportedOperationException();
    }

    /**
     * The batch stop likewise adds a timeout with its TimeUnit to the force flag.
     */
    public void stopServerMachines(String[] machineNames, boolean force, long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
