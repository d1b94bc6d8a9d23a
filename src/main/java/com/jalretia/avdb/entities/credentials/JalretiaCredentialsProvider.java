/*
 * Builds the admin credentials on each get() call by reading two localconfig keys through
 * SystemConfigFile. A read failure is rethrown as ConfigurationException, which must be unchecked
 * because Provider.get() declares no checked exceptions, so code that injects the credentials
 * handles no IOException.
 */
package com.jalretia.avdb.entities.credentials;

import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.config.system.SystemConfigFile;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Reads the administrator credentials from the host's localconfig.
 */
@Singleton
public class JalretiaCredentialsProvider implements Provider<JalretiaCredentials> {

  private final SystemConfigFile systemConfigFile;

  @Inject
  public JalretiaCredentialsProvider(SystemConfigFile systemConfigFile) {
    this.systemConfigFile = systemConfigFile;
  }

  @Override
  public JalretiaCredentials get() {
    try {
      // The user key goes first and the password second, matching the constructor's order.
      return new JalretiaCredentials(
          systemConfigFile.extractAttribute("zimbra_ldap_user"),
          systemConfigFile.extractAttribute("zimbra_ldap_password"));
    } catch (IOException err) {
      // The IOException is passed on with the message so the underlying read error is not lost.
      throw new ConfigurationException("Error reading the admin credentials from localconfig",
          err);
    }
  }
}
