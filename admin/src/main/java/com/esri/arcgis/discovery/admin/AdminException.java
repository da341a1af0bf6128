/*
 * Checked exception for admin failures, built from a message, a cause, or both, or from a LogCode
 * and a cause.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;

public class AdminException extends Exception {
    public AdminException(String message) {
        super(message);
    }

    public AdminException(Throwable cause) {
        super(cause);
    }

    public AdminException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes its message from the LogCode's message(), so code must not be null.
     */
    public AdminException(LogCode code, Throwable cause) {
        super(code.message(), cause);
    }
}
