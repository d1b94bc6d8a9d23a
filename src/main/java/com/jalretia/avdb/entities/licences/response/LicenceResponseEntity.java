package com.jalretia.avdb.entities.licences.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalretia.avdb.entities.common.Content;

/**
 * The answer to the licence request: {"Body":{"GetLicenseResponse":{"_content":"..."}}}, whose
 * content is the licence tree as a JSON string.
 */
public class LicenceResponseEntity {

  @JsonProperty("Body")
  private Body body;

  public Body getBody() {
    return body;
  }

  public static class Body {

    @JsonProperty("GetLicenseResponse")
    private Content response;

    public Content getResponse() {
      return response;
    }
  }
}
