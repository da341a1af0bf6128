/*
 * Checked exception with only Exception's default constructor, plus a public static int b shared
 * by all instances.
 */
package com.esri.arcgis.discovery.servicelib;

public class AGSException extends Exception {
    public static int b;
}
