/*
 * Enum with no constants, so null is the only value a variable of this type can hold.
 */
package com.esri.arcgis.discovery.admin.system;

public enum ServerDirectoryType {
}
