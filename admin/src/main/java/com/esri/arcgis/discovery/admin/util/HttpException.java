/*
 * Checked exception built from a message and an int status code.
 */
package com.esri.arcgis.discovery.admin.util;

public class HttpException extends Exception{
	public HttpException(String message, int statusCode) {
		super(message);
	}
}
