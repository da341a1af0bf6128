/*
 * Static factory for a TypeManager keyed by provider name, plus an instance lookup of that
 * provider's ProviderInfo; both methods always throw UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.servicelib.type;

public class TypeManager {
    public static TypeManager getTypeManager(String provider) {
        throw new UnsupportedOperationException();
    }

    public ProviderInfo getProviderInfo(String provider) {
        throw new UnsupportedOperationException();
    }
}
