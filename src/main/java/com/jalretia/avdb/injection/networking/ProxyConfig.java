/*
 * Holds proxy settings for the HTTP client. It builds a java.net.Proxy on demand and may carry an
 * authenticator that supplies proxy credentials.
 */
package com.jalretia.avdb.injection.networking;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Optional;

import okhttp3.Authenticator;

public class ProxyConfig {

  private final Proxy.Type proxyType;
  private final String host;
  private final int port;
  private final Optional<Authenticator> authenticator;

  public ProxyConfig(Proxy.Type proxyType, String host, int port,
      Optional<Authenticator> authenticator) {
    this.proxyType = proxyType;
    this.host = host;
    this.port = port;
    this.authenticator = authenticator;
  }

  public Proxy getProxy() {
    // Creating an InetSocketAddress from a host name tries to resolve it each time a Proxy is
    // built.
    return new Proxy(proxyType, new InetSocketAddress(host, port));
  }

  public Optional<Authenticator> getAuthenticator() {
    return authenticator;
  }
}
