/*
 * Payload pairing the fqsn string with the Request to run.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.Request;

public class ServiceRequest {
    public String fqsn;
    public Request request;
}
