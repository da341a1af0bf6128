package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * LogCode values for catalog events and errors, from startup and engine and license setup through
 * request handling to shutdown. Besides message(), each value offers params, which takes a
 * variable number of strings and returns a LogCode.
 */
public enum CatalogLogCode implements LogCode {
  CATALOG_STARTUP_FAILED,
  ERROR_PROCESSING_CATALOG_REQUEST,
  INIT_ENGINE,
  INIT_LICENSE,
  INPUT_MESSAGE_MUST_NOT_BE_NULL,
  INTERNAL_SERVER_ERROR,
  PROCESSED_REQUEST,
  REQUEST_CANNOT_BE_NULL,
  REQUEST_RECEIVED,
  SHUTTING_DOWN,
  UNKNOWN_REQUEST_TYPE;

  @Override
  public String message() {
    throw new UnsupportedOperationException();
  }

  public LogCode params(String... params) {
    throw new UnsupportedOperationException();
  }
}
