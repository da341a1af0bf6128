package com.esri.arcgis.discovery.admin.util;

public class HttpException extends Exception{
	private final int statusCode;

	public HttpException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}
}
