package com.jalretia.avdb.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalretia.avdb.client.networking.JalretiaClient;
import com.jalretia.avdb.client.networking.config.RequestConfig;
import com.jalretia.avdb.entities.common.Content;
import com.jalretia.avdb.entities.credentials.AuthResponseEntity;
import com.jalretia.avdb.entities.credentials.JalretiaCredentials;
import com.jalretia.avdb.entities.licences.response.LicenceResponseEntity;
import com.jalretia.avdb.entities.licences.tree.LicenceTree;
import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.exceptions.LicenseTreeException;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class providing utility methods for checking that the current installation holds a valid carbonio licence.
 */
@Singleton
public class LicenceHandler {

  private final ObjectMapper objectMapper;
  private final JalretiaClient client;
  private final LicenceValidator licenceValidator;
  private final AvdbSchedulerConfig config;
  private final JalretiaCredentials jalretiaCredentials;

  @Inject
  public LicenceHandler(
      ObjectMapper objectMapper,
      JalretiaClient client,
      LicenceValidator licenceValidator,
      AvdbSchedulerConfig config,
      JalretiaCredentials jalretiaCredentials) {
    this.objectMapper = objectMapper;
    this.client = client;
    this.licenceValidator = licenceValidator;
    this.config = config;
    this.jalretiaCredentials = jalretiaCredentials;
  }

  /**
   * Each call builds a new exception for orElseThrow.
   */
  private static Supplier<IOException> notFound() {
    return () -> new IOException("Token not found");
  }

  /**
   * <p>
   * This utility method wraps together all the login procedure flow: sending credentials,
   * retrieving the auth token and then retrieving licence data for the current account.
   *
   * @return true if the licence of the current account is valid, false otherwise
   */
  public boolean hasValidLicence() throws IOException {
    // The token must come first, because the licence request sends it as a cookie.
    String token = retrieveToken();
    LicenceTree licences = retrieveLicences(token);
    return licenceValidator.hasValidLicence(licences);
  }

  /**
   * Generates the request configuration for retrieving the auth token and sends it to the server.
   *
   * @return the first auth token of the response
   */
  private String retrieveToken() throws IOException {
    RequestConfig requestConfig = createTokenRequestConfig();
    AuthResponseEntity response = client.post(requestConfig, AuthResponseEntity.class);

    // Only the first token is used. An empty token list raises IOException("Token not found").
    return response.getBody()
        .getAuthResponse()
        .getAuthTokens().stream()
        .findFirst()
        .orElseThrow(notFound())
        .getContent();
  }

  /**
   * Adds the jalretia administrator credentials to a prepared template for the login request.
   *
   * @return the ready-to-send {@link RequestConfig} containing the request details
   */
  private RequestConfig createTokenRequestConfig() throws IOException {
    // Every occurrence of {{NAME}} and {{PASSWORD}} is replaced with the credential text as it
    // stands.
    String requestEntity = readTemplate("tokenrequest.json")
        .replace("{{NAME}}", jalretiaCredentials.getName())
        .replace("{{PASSWORD}}", jalretiaCredentials.getPassword());

    // The login request carries no extra headers.
    return RequestConfig.of(config.getAdminEndpoint(),
        requestEntity, new HashMap<>());
  }

  /**
   *
   * <p>
   * Creates the request for retrieving the licence data for the current account and
   * then parses it into an object
   * <p>
   * After successful deserialization,
   * it looks for the inner error message to detect errors, otherwise
   * returns the object.
   *
   * @param token the auth token provided by the server for interacting with another endpoint
   * @return an object containing the parsed data
   */
  private LicenceTree retrieveLicences(String token) throws IOException {
    RequestConfig requestConfig = createLicencesRequestConfig(token);
    LicenceResponseEntity response = client.post(requestConfig, LicenceResponseEntity.class);
    // The licence data arrives as a JSON string inside the response body and is parsed a second
    // time below.
    String licensesContent = response.getBody()
        .getResponse()
        .getContent();

    LicenceTree licenseTree = objectMapper.readValue(licensesContent, LicenceTree.class);

    // This throws before the tree reaches the validator, so the validator only sees trees not
    // marked as failed.
    throwUnsuccessful(licenseTree);

    return licenseTree;
  }

  /**
   * Generates the request configuration for retrieving the licence data from the server.
   *
   * @param token the auth token to be put into the request cookie
   * @return the ready-to-send {@link RequestConfig} object containing the request details
   */
  private RequestConfig createLicencesRequestConfig(String token) throws IOException {
    String requestEntity = readTemplate("licencesrequest.json");
    // The admin endpoint takes the auth token from this cookie.
    Map<String, String> headers = Map.of("Cookie", "ZM_ADMIN_AUTH_TOKEN=" + token);
    return RequestConfig.of(config.getAdminEndpoint(), requestEntity, headers);
  }

  private String readTemplate(String templateName) throws IOException {
    // The template is read from "templates/" on the classpath. A missing template raises
    // ConfigurationException, and the stream is always closed.
    try (InputStream templateIS = getClass().getClassLoader()
        .getResourceAsStream(String.format("templates/%s", templateName))) {
      if (templateIS == null) {
        throw new ConfigurationException(
            "Unable to load Template " + templateName + ". Closing application...",
            null);
      }
      // The bytes are decoded with the platform default charset.
      return new String(templateIS.readAllBytes());
    }
  }

  private void throwUnsuccessful(LicenceTree licenseTree) {
    // Only an explicit false fails. A null "ok" passes.
    if (Boolean.FALSE.equals(licenseTree.getOk())) {
      throw new LicenseTreeException(licenseTree.getException());
    }
  }

}
