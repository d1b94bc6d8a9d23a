package com.jalretia.avdb.injection.config.app;

import com.jalretia.avdb.exceptions.ConfigurationException;

import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

/**
 * Wraps raw Properties and accepts only the listed keys, so a misspelled key fails at startup
 * instead of being silently ignored.
 */
public class ConfigProperties {
  public static final String BASE_URL_PROPERTY = "baseUrl";
  public static final String STATE_FILE_PROPERTY = "stateFile";
  public static final String POLLING_SECONDS_PROPERTY = "pollingSeconds";
  public static final String VIRUS_DEFINITIONS_FOLDER_PROPERTY = "virusDefinitionsFolder";
  public static final String NUMBER_OF_THREADS_PROPERTY = "numberOfThreads";
  public static final String BASE_EXPOSED_ADDRESS_PROPERTY = "baseExposedAddress";
  public static final String ADMIN_ENDPOINT_PROPERTY = "adminEndpoint";
  public static final String CARBONIO_CONFIG_FILE_PROPERTY = "carbonioConfigFile";
  public static final String UPDATE_LDAP_PROPERTY = "updateLdap";
  public static final String PROXY_TYPE = "proxyType";
  public static final String PROXY_HOST = "proxyHost";
  public static final String PROXY_PORT = "proxyPort";
  public static final String PROXY_USER = "proxyUser";
  public static final String PROXY_PASSWORD = "proxyPassword";
  /**
   * A new setting must be added here, or any file that sets it is rejected. Set.of throws on
   * duplicate entries when the class initialises.
   */
  private static final Set<String> ALLOWED_PROPERTIES = Set.of(
      BASE_URL_PROPERTY,
      STATE_FILE_PROPERTY,
      POLLING_SECONDS_PROPERTY,
      VIRUS_DEFINITIONS_FOLDER_PROPERTY,
      NUMBER_OF_THREADS_PROPERTY,
      BASE_EXPOSED_ADDRESS_PROPERTY,
      ADMIN_ENDPOINT_PROPERTY,
      CARBONIO_CONFIG_FILE_PROPERTY,
      UPDATE_LDAP_PROPERTY,
      PROXY_TYPE,
      PROXY_HOST,
      PROXY_PORT,
      PROXY_USER,
      PROXY_PASSWORD
  );

  private final Properties properties;

  public static ConfigProperties fromProperties(Properties props) {
    ConfigProperties result = new ConfigProperties(props);
    result.validate();
    return result;
  }

  private ConfigProperties(Properties properties) {
    this.properties = properties;
  }

  void validate() {
    // stringPropertyNames covers only entries whose key and value are both Strings, including any
    // defaults.
    for (String key : properties.stringPropertyNames()) {
      if (!ALLOWED_PROPERTIES.contains(key)) {
        throw new ConfigurationException(String.format("Key '%s' does not exists", key));
      }
    }
  }

  /**
   * Returns the live instance, not a copy. Changes made by a caller are seen by everyone holding
   * this object.
   */
  public Properties getProperties() {
    return properties;
  }

  /**
   * A missing key throws NullPointerException without naming the key.
   */
  public String getRequiredProperty(String property) {
    return Objects.requireNonNull(properties.getProperty(property));
  }

  public Optional<String> getProperty(String property) {
    return Optional.ofNullable(properties.getProperty(property));
  }
}
