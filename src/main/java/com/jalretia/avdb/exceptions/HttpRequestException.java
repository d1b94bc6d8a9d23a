package com.jalretia.avdb.exceptions;

/**
 * Unchecked, so HTTP failures can propagate without throws clauses.
 */
public class HttpRequestException extends RuntimeException {

  public HttpRequestException(String message) {
    super(message);
  }

}
