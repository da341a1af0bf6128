/*
 * Payload wrapping the Response sent back in a reply Message.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.Response;

public class ServiceResponse {
    public Response response;
}
