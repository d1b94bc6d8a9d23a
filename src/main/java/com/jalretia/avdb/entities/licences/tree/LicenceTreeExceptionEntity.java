package com.jalretia.avdb.entities.licences.tree;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the licence tree holds when it is not ok: {"code":"...","message":"..."}
 */
public class LicenceTreeExceptionEntity {

  @JsonProperty("code")
  private String code;

  @JsonProperty("message")
  private String message;

  @Override
  public String toString() {
    return String.format("[%s] %s", code, message);
  }
}
