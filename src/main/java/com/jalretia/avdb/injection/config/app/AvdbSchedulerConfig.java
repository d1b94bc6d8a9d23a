package com.jalretia.avdb.injection.config.app;

import java.net.Proxy;
import java.util.Optional;

/**
 * Typed view of the updater settings. The proxy values are Optional because their properties may
 * be absent from the file.
 */
public interface AvdbSchedulerConfig {

  String getBaseUrl();

  String getStateFile();

  int getPollingSeconds();

  String getVirusDefinitionsFolder();

  int getNumberOfThreads();

  String getBaseExposedAddress();

  String getAdminEndpoint();

  boolean getUpdateLdap();

  Optional<Proxy.Type> getProxyType();

  Optional<String> getProxyHost();

  Optional<Integer> getProxyPort();

  Optional<String> getProxyUser();

  Optional<String> getProxyPassword();
}
