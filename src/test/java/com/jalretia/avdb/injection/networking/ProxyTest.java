package com.jalretia.avdb.injection.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.Injector;
import com.google.inject.ProvisionException;
import com.google.inject.util.Modules;
import com.jalretia.avdb.TestConfig;
import com.jalretia.avdb.client.networking.Downloader;
import com.jalretia.avdb.exceptions.ConfigurationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxyTest {

  @TempDir
  Path dir;

  @Test
  void incompleteProxySettingsAreRefused() throws Exception {
    // A host without a port, and a user without a password, must both be refused.
    for (String[] settings : new String[][]{{"proxyHost=localhost"},
        {"proxyHost=localhost", "proxyPort=3128", "proxyUser=avdb"}}) {
      Injector injector = TestConfig.injector(dir, Modules.EMPTY_MODULE, settings);
      // The refusal surfaces when the client is provided, wrapped by Guice in a
      // ProvisionException.
      ProvisionException error = assertThrows(ProvisionException.class,
          () -> injector.getInstance(OkHttpClient.class));
      assertInstanceOf(ConfigurationException.class, error.getCause());
    }
  }

  @Test
  void downloadsGoThroughTheProxyWithBasicAuthentication() throws Exception {
    try (MockWebServer proxy = new MockWebServer()) {
      // The 407 challenge makes the client send the request once without credentials and then
      // repeat it with them.
      proxy.enqueue(new MockResponse().setResponseCode(407)
          .setHeader("Proxy-Authenticate", "Basic realm=\"proxy\""));
      proxy.enqueue(new MockResponse().setBody("definitions"));
      proxy.start();
      Injector injector = TestConfig.injector(dir, Modules.EMPTY_MODULE,
          "proxyHost=" + proxy.getHostName(), "proxyPort=" + proxy.getPort(),
          "proxyUser=avdb", "proxyPassword=secret");

      List<Path> downloaded = injector.getInstance(Downloader.class)
          .download(List.of("http://localhost/main.cvd"), dir.toString());

      assertEquals("definitions", Files.readString(downloaded.get(0)));
      RecordedRequest first = proxy.takeRequest();
      // The absolute URL in the request line shows the download went through the proxy rather than
      // straight to localhost.
      assertEquals("GET http://localhost/main.cvd HTTP/1.1", first.getRequestLine());
      // Credentials are sent only after the challenge, never up front.
      assertNull(first.getHeader("Proxy-Authorization"));
      assertEquals(Credentials.basic("avdb", "secret"),
          proxy.takeRequest().getHeader("Proxy-Authorization"));
    }
  }
}
