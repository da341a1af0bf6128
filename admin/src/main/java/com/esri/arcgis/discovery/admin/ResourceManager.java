/*
 * Lifecycle contract for a component built over a ConfigStore: initialize it with the store and
 * the SiteManager, refresh it from a store, then call cleanup. getConfigStore returns the store it
 * holds.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.store.ConfigStore;

public interface ResourceManager {
    void initialize(ConfigStore store, SiteManager siteManager) throws AdminException;

    void refresh(ConfigStore store) throws AdminException;

    void cleanup() throws AdminException;

    ConfigStore getConfigStore();
}
