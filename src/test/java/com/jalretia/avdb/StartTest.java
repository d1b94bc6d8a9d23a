package com.jalretia.avdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.google.inject.ProvisionException;
import com.google.inject.util.Modules;
import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

  @TempDir
  Path dir;

  @Test
  void mainRefusesAConfigurationFileThatDoesNotExist() {
    String missing = dir.resolve("missing.properties").toString();
    // A missing file reaches the caller of main as ConfigurationException itself, not wrapped.
    assertThrows(ConfigurationException.class, () -> Main.main(new String[]{missing}));
  }

  @Test
  void customFileOverridesTheDefaultsAndHostnameComesFromLocalconfig() throws Exception {
    // stderr is swapped so the configuration logged while loading can be checked, and it is
    // restored in finally so a failure cannot silence later output.
    PrintStream stderr = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    AvdbSchedulerConfig config;
    try {
      System.setErr(new PrintStream(log, true));
      config = TestConfig.injector(dir, Modules.EMPTY_MODULE,
          "pollingSeconds=5",
          "baseUrl=http://localhost/secret-mirror",
          "proxyPassword=secret-password").getInstance(AvdbSchedulerConfig.class);
    } finally {
      System.setErr(stderr);
    }

    assertEquals(5, config.getPollingSeconds());
    // numberOfThreads was not set, so 4 is the default; the admin endpoint is built from the
    // localconfig hostname on port 7071.
    assertEquals(4, config.getNumberOfThreads());
    assertEquals("https://localhost:7071/service/admin/soap/", config.getAdminEndpoint());
    assertTrue(log.toString().contains("pollingSeconds=5"), log::toString);
    // Both the base URL and the proxy password contain "secret", so neither value may be logged.
    assertFalse(log.toString().contains("secret"), log::toString);
  }

  @Test
  void unknownKeyIsRefused() throws Exception {
    // A misspelled key is refused on provision, and Guice wraps the ConfigurationException in a
    // ProvisionException.
    Injector injector = TestConfig.injector(dir, Modules.EMPTY_MODULE, "pollingSecond=5");
    ProvisionException error = assertThrows(ProvisionException.class,
        () -> injector.getInstance(AvdbSchedulerConfig.class));
    assertInstanceOf(ConfigurationException.class, error.getCause());
  }
}
