/*
 * Read-only holder of a provider's type name and its string-to-string properties; it has getters
 * but no setters or constructors that assign them.
 */
package com.esri.arcgis.discovery.servicelib.type;

import java.util.Map;

public class ProviderInfo {
    private Map<String, String> properties;
    private String providerType;

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getProviderType() {
        return providerType;
    }
}
