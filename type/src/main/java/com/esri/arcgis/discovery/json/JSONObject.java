/*
 * Extends org.json.JSONObject so that nested lookups hand back this package's JSONObject and
 * JSONArray subclasses instead of the library's own types.
 */
package com.esri.arcgis.discovery.json;

import java.util.Map;

public class JSONObject extends org.json.JSONObject{
	public JSONObject() {
		super();
	}

	public JSONObject(String source) {
		super(source);
	}

	public JSONObject(Map<?, ?> map) {
		super(map);
	}

	@Override
	public JSONObject getJSONObject(String key) {
		// Rebuilds the nested object by re-parsing its JSON text; a missing or non-object key
		// throws the library's JSONException before any copy.
		return new JSONObject(super.getJSONObject(key).toString());
	}

	@Override
	public JSONArray optJSONArray(String key) {
		// A missing key or a non-array value gives null here; otherwise every item is copied into
		// a fresh subclass array.
		org.json.JSONArray array = super.optJSONArray(key);
		if (array == null) {
			return null;
		}
		JSONArray result = new JSONArray();
		result.putAll(array);
		return result;
	}
}
