/*
 * Declares three static address helpers: the next IP from an address and an increment string, a
 * local-host test, and an in-use test for a multicast address and port. Each throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.util;

public class IPUtil {
    public static String getNextIP(String ip, String increment) {
        throw new UnsupportedOperationException();
    }

    public static boolean isLocalHost(String host) {
        throw new UnsupportedOperationException();
    }

    public static boolean isMulticastIPInUse(String address, int port) {
        throw new UnsupportedOperationException();
    }
}
