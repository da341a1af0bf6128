/*
 * Subclass of Response that adds no fields or methods.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Response;

public class EmptyResponse extends Response {
}
