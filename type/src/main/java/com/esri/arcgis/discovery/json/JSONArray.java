/*
 * Subclass of org.json.JSONArray with only a no-argument constructor, which
 * JSONObject.optJSONArray fills with the library array's items.
 */
package com.esri.arcgis.discovery.json;

public class JSONArray extends org.json.JSONArray {
  public JSONArray() {
    super();
  }
}
