/*
 * Central site object reached through getInstance. It hands out the async jobs manager, the config
 * store, the security manager, the machine manager and the service manager. It also answers three
 * site status checks: whether the site is configured, whether it is read-only with a local copy,
 * and whether it is ready.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.machine.ServerMachineManager;
import com.esri.arcgis.discovery.admin.security.SecurityManager;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;

public class SiteManager {
    /**
     * Public, static and mutable, so any class can read or change the maximum lock wait; the long
     * carries no unit.
     */
    public static long _maxLockWaitTime;

    public static SiteManager getInstance() {
        throw new UnsupportedOperationException();
    }

    public AsyncJobsManager getAsyncJobsManager() {
        throw new UnsupportedOperationException();
    }

    public ConfigStore getConfigStore() {
        throw new UnsupportedOperationException();
    }

    public SecurityManager getSecurityManager() {
        throw new UnsupportedOperationException();
    }

    public ServerMachineManager getServerMachineManager() {
        throw new UnsupportedOperationException();
    }

    public ServiceManager getServiceManager() {
        throw new UnsupportedOperationException();
    }

    public boolean isSiteConfigured() {
        throw new UnsupportedOperationException();
    }

    public boolean isSiteReadOnlyAndCopyLocal() {
        throw new UnsupportedOperationException();
    }

    public boolean isSiteReady() {
        throw new UnsupportedOperationException();
    }
}
