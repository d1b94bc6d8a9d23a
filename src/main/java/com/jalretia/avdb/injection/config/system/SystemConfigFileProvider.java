/*
 * Finds the system config file from a configured property, or a fixed default path, and checks
 * that the file exists. It then parses the XML through the injected XmlMapper into generic maps
 * and lists. The list under "key" becomes the name/value entries of a DefaultSystemConfigFile, so
 * later lookups work on this in-memory snapshot. A missing file and a read error both raise
 * ConfigurationException at provision time.
 */
package com.jalretia.avdb.injection.config.system;

import static com.jalretia.avdb.injection.config.app.ConfigProperties.CARBONIO_CONFIG_FILE_PROPERTY;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.config.app.ConfigProperties;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider of application system localconfig, which automatically fail if file is missing or if an
 * IO error occurs
 */
@Singleton
public class SystemConfigFileProvider implements Provider<SystemConfigFile> {

  private static final String DEFAULT_CARBONIO_CONFIG_FILE = "/opt/jalretia/conf/localconfig.xml";
  private final XmlMapper xmlMapper;
  private final ConfigProperties configProperties;
  private static final Logger log = LoggerFactory.getLogger(SystemConfigFileProvider.class);

  @Inject
  public SystemConfigFileProvider(
      XmlMapper xmlMapper,
      ConfigProperties configProperties) {
    this.xmlMapper = xmlMapper;
    this.configProperties = configProperties;
  }

  @Override
  public SystemConfigFile get() {
    // The property lookup yields null when unset, and the Optional then falls back to the default
    // path.
    final Path carbonioConfigFile =
        Paths.get(Optional.ofNullable(
                configProperties.getProperties().getProperty(CARBONIO_CONFIG_FILE_PROPERTY))
            .orElse(DEFAULT_CARBONIO_CONFIG_FILE));
    log.info("Using carbonio configuration file {}", carbonioConfigFile);
    // Checking existence first gives a clear message instead of a parse error.
    if (!carbonioConfigFile.toFile().exists()) {
      throw new ConfigurationException(
          String.format("configuration file '%s' does not exists", carbonioConfigFile));
    }
    try {
      // Reading into Object lets Jackson build plain maps and lists, and the cast below treats the
      // root as a map from "key" to a list of attribute maps.
      Object config = xmlMapper.readValue(carbonioConfigFile.toFile(), Object.class);
      // A file with no "key" element gives an empty list, so every later lookup throws
      // IOException.
      List<Map<String, String>> elements = Optional.ofNullable(
          ((Map<String, List<Map<String, String>>>) config).get("key")
      ).orElse(Collections.emptyList());
      return new DefaultSystemConfigFile(elements);
    } catch (IOException e) {
      throw new ConfigurationException("Unable to load configuration file", e);
    }
  }
}
