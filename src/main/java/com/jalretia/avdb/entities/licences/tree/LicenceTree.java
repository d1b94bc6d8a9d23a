/*
 * Jackson target for the licence JSON, which arrives as a string inside the licence answer and is
 * parsed separately. ok tells whether exception or response is filled. The Boolean fields stay
 * null when a key is absent, so unboxing them without a check throws.
 */
package com.jalretia.avdb.entities.licences.tree;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The licence tree: {"ok":true,"response":{"expired":false}}, or {"ok":false,"exception":{...}}.
 */
public class LicenceTree {

  @JsonProperty("ok")
  private Boolean ok;

  @JsonProperty("exception")
  private LicenceTreeExceptionEntity exception;

  @JsonProperty("response")
  private Response response;

  public Boolean getOk() {
    return ok;
  }

  public LicenceTreeExceptionEntity getException() {
    return exception;
  }

  public Response getResponse() {
    return response;
  }

  public static class Response {

    @JsonProperty("expired")
    private Boolean expired;

    public Boolean getExpired() {
      return expired;
    }
  }
}
