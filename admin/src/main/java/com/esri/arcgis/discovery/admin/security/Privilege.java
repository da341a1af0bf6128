/*
 * Privilege level with ACCESS as its only value, passed to the federated service lookup.
 */
package com.esri.arcgis.discovery.admin.security;

public enum Privilege {
  ACCESS
}
