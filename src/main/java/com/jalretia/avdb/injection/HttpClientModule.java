package com.jalretia.avdb.injection;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.jalretia.avdb.client.networking.OkHttpClientImpl;
import com.jalretia.avdb.client.networking.JalretiaClient;
import com.jalretia.avdb.injection.networking.DefaultTrustManagerProvider;
import com.jalretia.avdb.injection.networking.OkHttpClientProvider;
import com.jalretia.avdb.injection.networking.ProxyConfig;
import com.jalretia.avdb.injection.networking.ProxyConfigProvider;
import com.jalretia.avdb.injection.networking.SSLContextProvider;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClientModule implements Module {

  @Override
  public void configure(Binder binder) {
    binder.bind(SSLContext.class).toProvider(SSLContextProvider.class);
    binder.bind(X509TrustManager.class).toProvider(DefaultTrustManagerProvider.class);
    binder.bind(OkHttpClient.class).toProvider(OkHttpClientProvider.class);
    // The anonymous TypeLiteral subclass keeps the Optional's type argument, which a plain class
    // binding would erase.
    binder.bind(new TypeLiteral<Optional<ProxyConfig>>() {
    }).toProvider(ProxyConfigProvider.class);
    binder.bind(JalretiaClient.class).to(OkHttpClientImpl.class);
  }

  /**
   * Returns the first X509TrustManager from the platform default factory. It throws
   * IllegalStateException if initialisation fails or none is offered.
   */
  private static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(
          TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the JVM's default trust store.
      factory.init((KeyStore) null);
      for (TrustManager trustManager : factory.getTrustManagers()) {
        if (trustManager instanceof X509TrustManager) {
          return (X509TrustManager) trustManager;
        }
      }
    } catch (GeneralSecurityException err) {
      throw new IllegalStateException("Unable to initialize the default trust manager", err);
    }
    throw new IllegalStateException("No default X509TrustManager available");
  }
}
