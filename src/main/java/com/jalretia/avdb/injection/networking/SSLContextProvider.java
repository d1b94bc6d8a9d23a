/*
 * Creates an SSLContext whose trust decisions come from the injected X509 trust manager, with no
 * client key managers and a new SecureRandom.
 */
package com.jalretia.avdb.injection.networking;

import com.jalretia.avdb.exceptions.ConfigurationException;

import java.security.SecureRandom;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLContextProvider implements Provider<SSLContext> {

  private final Provider<X509TrustManager> certsManager;

  @Inject
  public SSLContextProvider(Provider<X509TrustManager> certsManager) {
    this.certsManager = certsManager;
  }

  @Override
  public SSLContext get() {
    try {
      final SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, new TrustManager[]{certsManager.get()}, new SecureRandom());
      return sslContext;
    } catch (Exception e) {
      // Any failure here, including one from the trust manager provider, becomes a
      // ConfigurationException that carries the caught exception's message and cause.
      throw new ConfigurationException(e.getMessage(), e.getCause());
    }
  }
}
