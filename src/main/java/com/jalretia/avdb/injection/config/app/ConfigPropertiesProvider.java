package com.jalretia.avdb.injection.config.app;

import com.jalretia.avdb.exceptions.ConfigurationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the classpath defaults, then overlays at most one file. That file is the injected path if
 * given, else the default location if it exists, else nothing.
 */
@Singleton
public class ConfigPropertiesProvider implements Provider<ConfigProperties> {

  private static final Logger log = LoggerFactory.getLogger(ConfigPropertiesProvider.class);

  private static final Path DEFAULT_CLASSPATH_AVDB_CONFIG_PROPERTIES = Paths.get(
      "/default-avdb-config.properties");

  private static final Path DEFAULT_CONFIG_PROPERTIES_PATH = Paths.get(
      "/opt/jalretia/conf/avdb-updater-config.properties");

  @Nullable
  private final Path configFilePath;

  @Inject
  public ConfigPropertiesProvider(@Nullable @Named("customAppConfigFilePath") Path configFilePath) {
    this.configFilePath = configFilePath;
  }

  @Override
  public ConfigProperties get() {

    Properties properties;
    try {
      // If the resource is absent, getResourceAsStream returns null and Properties.load throws
      // NullPointerException rather than IOException.
      properties = loadProperties(ConfigPropertiesProvider.class.getResourceAsStream(
          DEFAULT_CLASSPATH_AVDB_CONFIG_PROPERTIES.toString()));
    } catch (IOException err) {
      throw new ConfigurationException(
          String.format("Error loading classpath configuration file at %s",
              DEFAULT_CLASSPATH_AVDB_CONFIG_PROPERTIES), err);
    }

    Properties customProperties;
    // The explicit path is strict: a missing or unreadable file throws. The default location is
    // lenient: errors only log a warning and the defaults stay.
    if (configFilePath != null) {
      customProperties = loadProperties(configFilePath);
      log.info("Using configuration file {}", configFilePath);
    } else if (DEFAULT_CONFIG_PROPERTIES_PATH.toFile().exists()) {

      try {
        customProperties = loadProperties(DEFAULT_CONFIG_PROPERTIES_PATH);
        log.info("Using configuration file {}", DEFAULT_CONFIG_PROPERTIES_PATH);
      } catch (Exception e) {
        log.warn("Error loading configuration file at {}", DEFAULT_CONFIG_PROPERTIES_PATH);
        customProperties = new Properties();
      }
    } else {
      log.info("Configuration file at {} is missing", DEFAULT_CONFIG_PROPERTIES_PATH);
      customProperties = new Properties();
    }

    // Custom values override defaults key by key. Keys not set in the custom file keep their
    // classpath values.
    properties.putAll(customProperties);

    try {
      return ConfigProperties.fromProperties(properties);
    } catch (ConfigurationException e) {
      throw new ConfigurationException(
          String.format("Error reading properties file %s:%n%s", configFilePath, e.getMessage()),
          e);
    }
  }

  /**
   * Existence is checked first so a missing file gives a ConfigurationException naming the path.
   */
  private static Properties loadProperties(Path configFilePath) {
    if (!configFilePath.toFile().exists()) {
      throw new ConfigurationException(
          String.format("Error file '%s' does not exist", configFilePath));
    }

    try (FileInputStream inputStream = new FileInputStream(configFilePath.toFile())) {
      return loadProperties(inputStream);
    } catch (IOException err) {
      throw new ConfigurationException(
          String.format("Error loading configuration file at %s", configFilePath), err);
    }
  }

  private static Properties loadProperties(InputStream inputStream) throws IOException {
    Properties props = new Properties();
    props.load(inputStream);
    return props;
  }
}
