/*
 * Abstract base for responses; the Throwable slot stays null until setException records a failure.
 */
package com.esri.arcgis.discovery;

public abstract class Response {
  private Throwable exception;

  public Throwable getException() {
    return exception;
  }

  public void setException(Throwable exception) {
    this.exception = exception;
  }
}
