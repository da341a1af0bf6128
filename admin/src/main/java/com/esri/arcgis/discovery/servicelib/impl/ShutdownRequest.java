/*
 * Subclass of Request that adds no fields or methods.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Request;

public class ShutdownRequest extends Request {
}
