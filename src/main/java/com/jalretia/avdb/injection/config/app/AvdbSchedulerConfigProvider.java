package com.jalretia.avdb.injection.config.app;

import static com.jalretia.avdb.injection.config.app.ConfigProperties.ADMIN_ENDPOINT_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.BASE_URL_PROPERTY;
import static com.jalretia.avdb.injection.config.app.ConfigProperties.PROXY_PASSWORD;

import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.config.system.SystemConfigFile;

import java.io.IOException;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the scheduler config. It substitutes the server hostname into the admin endpoint and logs
 * the effective settings.
 */
@Singleton
public class AvdbSchedulerConfigProvider implements Provider<AvdbSchedulerConfig> {

  private static final Logger log = LoggerFactory
      .getLogger(AvdbSchedulerConfigProvider.class);
  public static final String HOSTNAME_PLACEHOLDER = "{{HOSTNAME}}";
  private final ConfigProperties configProperties;
  private final SystemConfigFile systemConfigFile;


  @Inject
  public AvdbSchedulerConfigProvider(ConfigProperties configProperties,
      SystemConfigFile systemConfigFile) {
    this.configProperties = configProperties;
    this.systemConfigFile = systemConfigFile;
  }

  @Override
  public AvdbSchedulerConfig get() {

    // This is the live Properties object of the singleton ConfigProperties, so the substitution
    // below is visible to every other holder of it.
    Properties properties = configProperties.getProperties();
    // If the admin endpoint is missing, contains throws NullPointerException here, before any
    // validation.
    String adminEndpointTemplate = properties.getProperty(ADMIN_ENDPOINT_PROPERTY);
    if (adminEndpointTemplate.contains(HOSTNAME_PLACEHOLDER)) {
      properties.put(ADMIN_ENDPOINT_PROPERTY,
          replaceHostnameWithZimbraServerHostname(adminEndpointTemplate));
    }
    // base URL and proxy password are kept out of the log
    String propertiesFileContent = properties.entrySet().stream()
        .filter(e -> !e.getKey().equals(BASE_URL_PROPERTY) && !e.getKey().equals(PROXY_PASSWORD))
        .map(e -> String.format("%s=%s", e.getKey(), e.getValue())).collect(Collectors.joining("\n"));

    log.info("Using configuration\n{}", propertiesFileContent);

    // Wraps and validates the keys again after the modification, then maps them to typed values.
    return fromConfigProperties(ConfigProperties.fromProperties(properties));
  }

  /**
   * Any IOException from reading the system config file is rethrown as ConfigurationException,
   * which aborts provisioning.
   */
  private String replaceHostnameWithZimbraServerHostname(String template) {
    try {
      String hostname = systemConfigFile.extractAttribute("zimbra_server_hostname");
      return template.replace(HOSTNAME_PLACEHOLDER, hostname);
    } catch (IOException err) {
      throw new ConfigurationException("Error reading 'zimbra_server_hostname' property from ldap",
          err);
    }
  }

  public static AvdbSchedulerConfig fromConfigProperties(ConfigProperties properties) {
    return AvdbSchedulerConfigImpl.fromConfigProperties(properties);
  }
}
