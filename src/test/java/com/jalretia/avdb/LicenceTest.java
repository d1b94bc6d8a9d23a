package com.jalretia.avdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Injector;
import com.google.inject.util.Modules;
import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.exceptions.LicenseTreeException;
import com.jalretia.avdb.utils.LicenceHandler;

import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobKey;
import org.quartz.Scheduler;

class LicenceTest {

  @TempDir
  Path dir;
  private final MockWebServer adminService = new MockWebServer();
  private Injector injector;

  @BeforeEach
  void setUp() throws Exception {
    adminService.start();
    injector = TestConfig.injector(dir, Modules.EMPTY_MODULE,
        "adminEndpoint=" + adminService.url("/service/admin/soap/"));
  }

  @AfterEach
  void tearDown() throws Exception {
    adminService.shutdown();
  }

  /**
   * Queues the two replies one licence check consumes, in order: the admin login handing out
   * token-1, then a licence reply whose _content holds the given tree encoded as a JSON string.
   */
  private void answerLicence(String tree) throws Exception {
    adminService.enqueue(new MockResponse().setBody(
        "{\"Body\":{\"AuthResponse\":{\"authToken\":[{\"_content\":\"token-1\"}]},\"more\":1}}"));
    adminService.enqueue(new MockResponse().setBody("{\"Body\":{\"GetLicenseResponse\":"
        + "{\"_content\":" + new ObjectMapper().writeValueAsString(tree) + "}}}"));
  }

  @Test
  void logsInWithLocalconfigCredentialsAndAcceptsAValidLicence() throws Exception {
    answerLicence("{\"ok\":true,\"response\":{\"expired\":false}}");

    assertTrue(injector.getInstance(LicenceHandler.class).hasValidLicence());

    // Requests come back in arrival order, so the login is taken first; its credentials come from
    // the localconfig file that TestConfig names.
    String login = adminService.takeRequest().getBody().readUtf8();
    assertTrue(login.contains("\"name\":\"zimbra\"") && login.contains("\"stub-password\""),
        login);
    RecordedRequest licence = adminService.takeRequest();
    // The token from the login reply must be sent back as a cookie on the licence request.
    assertEquals("ZM_ADMIN_AUTH_TOKEN=token-1", licence.getHeader("Cookie"));
    assertTrue(licence.getBody().readUtf8().contains("GetLicenseRequest"));
  }

  @Test
  void expiredOrFailedLicenceIsNotValid() throws Exception {
    answerLicence("{\"ok\":true,\"response\":{\"expired\":true}}");
    assertFalse(injector.getInstance(LicenceHandler.class).hasValidLicence());

    // Each hasValidLicence call consumes a fresh login and licence reply, so this case queues its
    // own pair.
    answerLicence("{\"ok\":false,\"exception\":{\"code\":\"E1\",\"message\":\"no licence\"}}");
    // A tree with ok=false throws rather than returning false, and its code and message render as
    // "[code] message".
    LicenseTreeException error = assertThrows(LicenseTreeException.class,
        () -> injector.getInstance(LicenceHandler.class).hasValidLicence());
    assertEquals("[E1] no licence", error.getTreeException().toString());
  }

  @Test
  void starterWithARefusedLicenceSchedulesNothing() throws Exception {
    // An expired licence must stop start() before the scheduler starts or the update job is
    // registered.
    answerLicence("{\"ok\":true,\"response\":{\"expired\":true}}");
    Scheduler scheduler = injector.getInstance(Scheduler.class);
    try {
      assertThrows(ConfigurationException.class,
          () -> injector.getInstance(Starter.class).start());
      assertFalse(scheduler.isStarted());
      assertFalse(scheduler.checkExists(JobKey.jobKey("update", "definitions")));
    } finally {
      // Shut down even when an assertion fails, so the scheduler from this injector does not carry
      // over into later tests.
      scheduler.shutdown();
    }
  }
}
