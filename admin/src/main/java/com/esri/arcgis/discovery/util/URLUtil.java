/*
 * Declares getUrlWithoutQueryParameters on a URL string; its body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class URLUtil{
	public static String getUrlWithoutQueryParameters(String url) {
		throw new UnsupportedOperationException();
	}
}
