/*
 * Looks up attributes in the name/value entries parsed from the system config file and returns the
 * value of the first entry whose name matches.
 */
package com.jalretia.avdb.injection.config.system;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Singleton;

@Singleton
public class DefaultSystemConfigFile implements SystemConfigFile {

  private final List<Map<String, String>> elements;

  public DefaultSystemConfigFile(List<Map<String, String>> elements) {
    this.elements = elements;
  }

  @Override
  public String extractAttribute(String attribute) throws IOException {
    // This is a linear scan, so with duplicate names the earliest entry wins.
    Optional<Map<String, String>> element = elements.stream()
        .filter(e -> e.get("name").equals(attribute)).findFirst();
    if (element.isEmpty()) {
      throw new IOException("Unable to read " + attribute + " element from config file");
    }
    // A matching entry with no "value" key returns null rather than failing.
    return element.get().get("value");
  }
}
