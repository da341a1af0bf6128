/*
 * Declares request-id set and unset calls, debug and leveled log calls that take a LogCode, and
 * getConfig; every body throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.logging;

public class Logger {
    public static void setRequestID(String requestID) {
        throw new UnsupportedOperationException();
    }

    public static void unsetRequestID() {
        throw new UnsupportedOperationException();
    }

    public void debug(String message) {
        throw new UnsupportedOperationException();
    }

    public void debug(Throwable throwable) {
        throw new UnsupportedOperationException();
    }

    public void log(Level level, LogCode code, Throwable throwable) {
        throw new UnsupportedOperationException();
    }

    /**
     * A bare null third argument fits both this overload and the Throwable one, so it does not
     * compile; cast it to pick one.
     */
    public void log(Level level, LogCode code, String... params) {
        throw new UnsupportedOperationException();
    }

    public LogConfig getConfig() {
        throw new UnsupportedOperationException();
    }
}
