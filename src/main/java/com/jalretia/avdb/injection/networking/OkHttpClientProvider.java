/*
 * Builds the OkHttpClient from an SSLContext socket factory, an X509 trust manager and an optional
 * proxy, each injected. The TLS connection specs run from most restrictive to most compatible,
 * cleartext is also allowed, and connecting times out after one minute.
 */
package com.jalretia.avdb.injection.networking;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

@Singleton
public class OkHttpClientProvider implements Provider<OkHttpClient> {

  private final Provider<SSLContext> sslContextProvider;
  private final Provider<X509TrustManager> certsManagerProvider;
  private final Optional<ProxyConfig> proxyConfig;

  @Inject
  public OkHttpClientProvider(
      Provider<SSLContext> sslContextProvider,
      Provider<X509TrustManager> certsManagerProvider,
      Optional<ProxyConfig> proxyConfig) {
    this.sslContextProvider = sslContextProvider;
    this.certsManagerProvider = certsManagerProvider;
    this.proxyConfig = proxyConfig;
  }

  @Override
  public OkHttpClient get() {
    // OkHttp takes the trust manager together with the socket factory so it can check server
    // certificates. Each call to get asks both providers for instances.
    final OkHttpClient.Builder builder =
        new OkHttpClient.Builder().connectionSpecs(
                Arrays.asList(ConnectionSpec.RESTRICTED_TLS, ConnectionSpec.MODERN_TLS,
                    ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
            .sslSocketFactory(
                sslContextProvider.get().getSocketFactory(),
                certsManagerProvider.get())
            .connectTimeout(1, TimeUnit.MINUTES);
    // When a proxy is configured, its address is set, and a proxy authenticator is added only if
    // credentials were given.
    proxyConfig.ifPresent(proxyConfig -> {
      builder.proxy(proxyConfig.getProxy());
      proxyConfig.getAuthenticator().ifPresent(builder::proxyAuthenticator);
    });

    return builder.build();
  }
}
