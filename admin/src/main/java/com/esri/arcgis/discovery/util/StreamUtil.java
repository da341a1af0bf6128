/*
 * Declares reading an InputStream into a byte array; its body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

import java.io.InputStream;

public class StreamUtil{
	public static byte[] readBytesFromStream(InputStream stream) {
		throw new UnsupportedOperationException();
	}
}
