/*
 * Turns the scheduler's proxy settings into an optional ProxyConfig. With no host there is no
 * proxy. A host needs a port, and the type defaults to HTTP. A user needs a password, and then
 * Basic credentials answer proxy challenges.
 */
package com.jalretia.avdb.injection.networking;

import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;

import java.net.Proxy;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Credentials;

public class ProxyConfigProvider implements Provider<Optional<ProxyConfig>> {

  public static final Proxy.Type DEFAULT_PROXY_TYPE = Proxy.Type.HTTP;

  private final AvdbSchedulerConfig config;

  @Inject
  public ProxyConfigProvider(
      AvdbSchedulerConfig config) {
    this.config = config;
  }

  @Override
  public Optional<ProxyConfig> get() {
    return config.getProxyHost().map(host -> {
      // A host without a port fails at provision time instead of when a connection is first made.
      final Integer port =
          config.getProxyPort().orElseThrow(
              () -> new ConfigurationException(
                  "'proxyPort' is required when 'proxyHost' is specified."));
      final Proxy.Type proxyType = config.getProxyType().orElse(DEFAULT_PROXY_TYPE);
      final Optional<Authenticator> authenticator = config.getProxyUser().map(proxyUser -> {
        final String proxyPassword =
            config.getProxyPassword().orElseThrow(
                () -> new ConfigurationException(
                    "'proxyPassword' is required when 'proxyUser' is specified."));
        // The credentials are encoded once here and reused for every challenge.
        final String credential = Credentials.basic(proxyUser, proxyPassword);
        // OkHttp calls this when the proxy asks for authentication, then retries the request with
        // the Proxy-Authorization header.
        return (route, response) -> response.request().newBuilder()
            .header("Proxy-Authorization", credential)
            .build();
      });
      return new ProxyConfig(proxyType, host, port, authenticator);
    });
  }
}
