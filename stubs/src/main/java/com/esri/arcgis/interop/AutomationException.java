// Stand-in for the engine object library: the exception its calls throw, with an error code.
package com.esri.arcgis.interop;

public class AutomationException extends Exception {
  private final long code;

  public AutomationException(String message, long code) {
    super(message);
    this.code = code;
  }

  public long getCode() {
    return code;
  }
}
