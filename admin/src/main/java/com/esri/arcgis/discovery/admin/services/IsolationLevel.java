package com.esri.arcgis.discovery.admin.services;

/**
 * Declares no constants, so the only value a Service can hold here is null.
 */
public enum IsolationLevel {
}
