/*
 * Contract for reading a named attribute from the system configuration file.
 */
package com.jalretia.avdb.injection.config.system;

import java.io.IOException;

public interface SystemConfigFile {

  String extractAttribute(String attribute) throws IOException;
}
