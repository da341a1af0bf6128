/*
 * Declares a conversion of a JSONObject to a String map; its body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Map;

public class JSONUtil {
  public static Map<String, String> toMap(JSONObject json) {
    throw new UnsupportedOperationException();
  }
}
