/*
 * Declares a static, name-keyed lookup of admin properties as strings.
 */
package com.esri.arcgis.discovery.admin;

public class AdminProperties {
    public static String get(String name) {
        throw new UnsupportedOperationException();
    }
}
