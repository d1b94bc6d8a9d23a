package com.jalretia.avdb.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.jalretia.avdb.TestConfig;
import com.jalretia.avdb.client.processing.CommandExecutor;
import com.jalretia.avdb.utils.Md5StatesHandler;

import java.lang.reflect.MalformedParametersException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvdbJobTest {

  /**
   * The first %s takes the sign prefixed to the attribute name, and the second takes the file name
   * appended to baseExposedAddress.
   */
  private static final String ZMPROV = "/opt/jalretia/bin/zmprov mcf %scarbonioClamAVDatabaseCustomURL  file:///exposed/%s";

  @TempDir
  Path folder;
  private final MockWebServer mirror = new MockWebServer();
  private final Map<String, String> files = new ConcurrentHashMap<>();
  private final List<String> commands = new ArrayList<>();
  private Injector injector;

  @BeforeEach
  void setUp() throws Exception {
    mirror.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Paths are looked up in files without their leading slash; anything absent answers 404,
        // which is how a failed download is produced.
        String body = files.get(request.getPath().substring(1));
        return body == null ? new MockResponse().setResponseCode(404)
            : new MockResponse().setBody(body);
      }
    });
    mirror.start();
    // Commands are recorded instead of run.
    CommandExecutor recorder = (command, success, error) -> commands.add(command);
    injector = TestConfig.injector(folder,
        binder -> binder.bind(CommandExecutor.class).toInstance(recorder),
        "baseUrl=" + mirror.url("/avdb").toString(),
        "stateFile=avdb.md5",
        "virusDefinitionsFolder=" + folder.resolve("definitions"),
        "baseExposedAddress=file:///exposed",
        "updateLdap=true");
  }

  @AfterEach
  void tearDown() throws Exception {
    mirror.shutdown();
  }

  private List<String> requestedPaths() throws InterruptedException {
    List<String> paths = new ArrayList<>();
    // Drains every request received so far and stops once 100 ms pass with none; the list is
    // sorted so assertions do not depend on arrival order.
    for (RecordedRequest r; (r = mirror.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
      paths.add(r.getPath());
    }
    paths.sort(null);
    return paths;
  }

  @Test
  void downloadsNewAndChangedDefinitionsAndSwapsTheirLdapEntries() throws Exception {
    // Each line is "checksum name", and the state file lists itself with its own checksum.
    files.put("avdb/avdb.md5", "s1 avdb.md5\na1 main.cvd\nb1 daily.cvd");
    files.put("avdb/main.cvd", "main v1");
    files.put("avdb/daily.cvd", "daily v1");
    injector.getInstance(AvdbJob.class).execute(null);

    Path definitions = folder.resolve("definitions");
    assertEquals("main v1", Files.readString(definitions.resolve("main.cvd")));
    assertEquals("daily v1", Files.readString(definitions.resolve("daily.cvd")));
    // The state file is fetched, then every file it lists besides itself.
    assertEquals(List.of("/avdb/avdb.md5", "/avdb/daily.cvd", "/avdb/main.cvd"), requestedPaths());
    commands.sort(null);
    assertEquals(List.of(String.format(ZMPROV, "+", "daily.cvd"),
        String.format(ZMPROV, "+", "main.cvd")), commands);

    commands.clear();
    // Only daily.cvd's checksum changes, so main.cvd must not be fetched again.
    files.put("avdb/avdb.md5", "s2 avdb.md5\na1 main.cvd\nb2 daily.cvd");
    files.put("avdb/daily.cvd", "daily v2");
    injector.getInstance(AvdbJob.class).execute(null);

    assertEquals("daily v2", Files.readString(definitions.resolve("daily.cvd")));
    assertEquals(List.of("/avdb/avdb.md5", "/avdb/daily.cvd"), requestedPaths());
    // Not sorted here, so the old value of a changed file must be removed before the new one is
    // added.
    assertEquals(List.of(String.format(ZMPROV, "-", "daily.cvd"),
        String.format(ZMPROV, "+", "daily.cvd")), commands);
  }

  @Test
  void definitionsThatFailToDownloadAreTriedAgainOnTheNextRun() throws Exception {
    files.put("avdb/avdb.md5", "s1 avdb.md5\na1 main.cvd\nb1 daily.cvd");
    files.put("avdb/main.cvd", "main v1");
    injector.getInstance(AvdbJob.class).execute(null);
    // daily.cvd answers 404 on this run, so no file is written for it.
    assertFalse(Files.exists(folder.resolve("definitions").resolve("daily.cvd")));

    // Discards the first run's requests so that only the second run's are compared.
    requestedPaths();
    files.put("avdb/daily.cvd", "daily v1");
    injector.getInstance(AvdbJob.class).execute(null);

    assertEquals("daily v1", Files.readString(folder.resolve("definitions").resolve("daily.cvd")));
    // Both definitions are requested again although the state file's checksum s1 did not change.
    assertEquals(List.of("/avdb/avdb.md5", "/avdb/daily.cvd", "/avdb/main.cvd"), requestedPaths());
  }

  @Test
  void stateLinesMustHoldExactlyTwoFieldsOrNone() throws Exception {
    Md5StatesHandler handler = injector.getInstance(Md5StatesHandler.class);
    Path stateFile = Files.createDirectories(folder.resolve("definitions")).resolve("avdb.md5");

    // Blank lines are skipped, and each remaining line is read into a map from name to checksum.
    Files.writeString(stateFile, "a1 main.cvd\n\nb1 daily.cvd\n\n");
    assertEquals(Map.of("main.cvd", "a1", "daily.cvd", "b1"), handler.readLocalMd5States());

    // Three fields and a single field both throw.
    Files.writeString(stateFile, "a1 main.cvd extra");
    assertThrows(MalformedParametersException.class, handler::readLocalMd5States);
    Files.writeString(stateFile, "a1");
    assertThrows(MalformedParametersException.class, handler::readLocalMd5States);
  }

  @Test
  void statesDifferencesAreOneWayAndOnlyTheStateFileLineCounts() throws Exception {
    Md5StatesHandler handler = injector.getInstance(Md5StatesHandler.class);
    Map<String, String> older = Map.of("avdb.md5", "s1", "main.cvd", "a1");
    Map<String, String> newer = Map.of("avdb.md5", "s1", "main.cvd", "a1", "daily.cvd", "b1");

    // Entries of the first map that are missing from the second are returned, so argument order
    // matters.
    assertEquals(Map.of("daily.cvd", "b1"), handler.findStatesDifferences(newer, older));
    assertTrue(handler.findStatesDifferences(older, newer).isEmpty());

    // Only the avdb.md5 entry is compared: an empty second map reports no change, while an empty
    // first map against s1 reports one.
    assertFalse(handler.isStateFileMd5Changed(older, Map.of()));
    assertTrue(handler.isStateFileMd5Changed(Map.of(), newer));
    assertFalse(handler.isStateFileMd5Changed(older, newer));
  }
}
