package com.jalretia.avdb.entities.common;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The text of an element of an admin SOAP answer in its JSON form.
 */
public class Content {

  @JsonProperty("_content")
  private String content;

  public String getContent() {
    return content;
  }
}
