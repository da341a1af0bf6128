/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.esri.arcgis.discovery.servicelib.type;

public class PropertyInfo {
}
