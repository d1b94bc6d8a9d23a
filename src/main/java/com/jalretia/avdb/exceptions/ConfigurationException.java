package com.jalretia.avdb.exceptions;

/**
 * Unchecked, so configuration failures can leave provider get() methods, which declare no checked
 * exceptions.
 */
public class ConfigurationException extends RuntimeException {

  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
