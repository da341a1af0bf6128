/*
 * Result of a management command: a succeeded or failed status and an untyped response object.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

public class ManagementResponse {
    public ResponseStatus messageResponseStatus;
    public Object response;

    public enum ResponseStatus {
        SUCCEEDED,
        FAILED
    }
}
