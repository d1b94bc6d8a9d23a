package com.jalretia.avdb.injection.config.app;

import static com.jalretia.avdb.injection.config.app.ConfigProperties.ADMIN_ENDPOINT_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.BASE_EXPOSED_ADDRESS_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.BASE_URL_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.NUMBER_OF_THREADS_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.POLLING_SECONDS_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.PROXY_HOST;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.PROXY_PASSWORD;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.PROXY_PORT;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.PROXY_TYPE;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.PROXY_USER;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.STATE_FILE_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.UPDATE_LDAP_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.VIRUS_DEFINITIONS_FOLDER_PROPERTY;

import java.net.Proxy;
import java.util.Optional;

/**
 * Immutable holder. All parsing happens in fromConfigProperties, so the getters only return stored
 * values.
 */
class AvdbSchedulerConfigImpl implements AvdbSchedulerConfig {

  private final String baseUrl;
  private final String stateFile;
  private final Integer pollingSeconds;
  private final String virusDefinitionsFolder;
  private final Integer numberOfThreads;
  private final String baseExposedAddress;
  private final String adminEndpoint;
  private final Boolean updateLdap;
  private final Optional<Proxy.Type> proxyType;
  private final Optional<String> proxyHost;
  private final Optional<Integer> proxyPort;
  private final Optional<String> proxyUser;
  private final Optional<String> proxyPassword;

  /**
   * A missing required key throws NullPointerException. Non-numeric polling or thread counts such
   * as "30s" throw NumberFormatException. updateLdap is true only for "true" in any case, so "yes"
   * gives false. Proxy type is upper-cased first, so "socks" maps to SOCKS and any unknown name
   * throws IllegalArgumentException. An absent proxy port stays empty, but a non-numeric one
   * throws.
   */
  static AvdbSchedulerConfig fromConfigProperties(ConfigProperties properties) {
    return new AvdbSchedulerConfigImpl(
        properties.getRequiredProperty(BASE_URL_PROPERTY),
        properties.getRequiredProperty(STATE_FILE_PROPERTY),
        Integer.valueOf(properties.getRequiredProperty(POLLING_SECONDS_PROPERTY)),
        properties.getRequiredProperty(VIRUS_DEFINITIONS_FOLDER_PROPERTY),
        Integer.valueOf(properties.getRequiredProperty(NUMBER_OF_THREADS_PROPERTY)),
        properties.getRequiredProperty(BASE_EXPOSED_ADDRESS_PROPERTY),
        properties.getRequiredProperty(ADMIN_ENDPOINT_PROPERTY),
        Boolean.valueOf(properties.getRequiredProperty(UPDATE_LDAP_PROPERTY).toLowerCase()),
        properties.getProperty(PROXY_TYPE).map(String::toUpperCase).map(Proxy.Type::valueOf),
        properties.getProperty(PROXY_HOST),
        properties.getProperty(PROXY_PORT).map(Integer::valueOf),
        properties.getProperty(PROXY_USER),
        properties.getProperty(PROXY_PASSWORD)
    );
  }

  /**
   * Boxed values are stored, but the int and boolean getters unbox them, so null must not be
   * passed for those arguments.
   */
  AvdbSchedulerConfigImpl(String baseUrl, String stateFile, Integer pollingSeconds,
      String virusDefinitionsFolder, Integer numberOfThreads, String baseExposedAddress,
      String adminEndpoint, Boolean updateLdap, Optional<Proxy.Type> proxyType,
      Optional<String> proxyHost, Optional<Integer> proxyPort, Optional<String> proxyUser,
      Optional<String> proxyPassword) {
    this.baseUrl = baseUrl;
    this.stateFile = stateFile;
    this.pollingSeconds = pollingSeconds;
    this.virusDefinitionsFolder = virusDefinitionsFolder;
    this.numberOfThreads = numberOfThreads;
    this.baseExposedAddress = baseExposedAddress;
    this.adminEndpoint = adminEndpoint;
    this.updateLdap = updateLdap;
    this.proxyType = proxyType;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  @Override
  public String getBaseUrl() {
    return baseUrl;
  }

  @Override
  public String getStateFile() {
    return stateFile;
  }

  @Override
  public int getPollingSeconds() {
    return pollingSeconds;
  }

  @Override
  public String getVirusDefinitionsFolder() {
    return virusDefinitionsFolder;
  }

  @Override
  public int getNumberOfThreads() {
    return numberOfThreads;
  }

  @Override
  public String getBaseExposedAddress() {
    return baseExposedAddress;
  }

  @Override
  public String getAdminEndpoint() {
    return adminEndpoint;
  }

  @Override
  public boolean getUpdateLdap() {
    return updateLdap;
  }

  @Override
  public Optional<Proxy.Type> getProxyType() {
    return proxyType;
  }

  @Override
  public Optional<String> getProxyHost() {
    return proxyHost;
  }

  @Override
  public Optional<Integer> getProxyPort() {
    return proxyPort;
  }

  @Override
  public Optional<String> getProxyUser() {
    return proxyUser;
  }

  @Override
  public Optional<String> getProxyPassword() {
    return proxyPassword;
  }
}
