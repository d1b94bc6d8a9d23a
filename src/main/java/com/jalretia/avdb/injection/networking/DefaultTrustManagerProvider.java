/*
 * Supplies the JVM's default X509 trust manager from a TrustManagerFactory using the default
 * algorithm over the default trust store. Any lookup failure is raised as ConfigurationException.
 */
package com.jalretia.avdb.injection.networking;

import com.jalretia.avdb.exceptions.ConfigurationException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.inject.Provider;
import javax.inject.Singleton;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Singleton
public class DefaultTrustManagerProvider implements Provider<X509TrustManager> {

  @Override
  public X509TrustManager get() {
    try {
      final TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the JVM's default trust store.
      factory.init((KeyStore) null);
      // The factory may return several managers. The first X509 one is used, and finding none is a
      // configuration error.
      for (TrustManager trustManager : factory.getTrustManagers()) {
        if (trustManager instanceof X509TrustManager) {
          return (X509TrustManager) trustManager;
        }
      }
      throw new ConfigurationException("No X509TrustManager available");
    } catch (GeneralSecurityException e) {
      throw new ConfigurationException(e.getMessage(), e);
    }
  }
}
