/*
 * Jackson target for the admin login answer, one nested class per JSON level; any level the answer
 * lacks stays null, so callers must check each getter in turn.
 */
package com.jalretia.avdb.entities.credentials;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalretia.avdb.entities.common.Content;

import java.util.List;

/**
 * The answer to the admin login: {"Body":{"AuthResponse":{"authToken":[{"_content":"..."}]}}}
 */
public class AuthResponseEntity {

  @JsonProperty("Body")
  private Body body;

  public Body getBody() {
    return body;
  }

  public static class Body {

    @JsonProperty("AuthResponse")
    private AuthResponse authResponse;

    public AuthResponse getAuthResponse() {
      return authResponse;
    }
  }

  public static class AuthResponse {

    /**
     * authToken is a JSON array, so the token arrives as a list that may be empty.
     */
    @JsonProperty("authToken")
    private List<Content> authTokens;

    public List<Content> getAuthTokens() {
      return authTokens;
    }
  }
}
