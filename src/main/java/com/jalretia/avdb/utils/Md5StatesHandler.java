package com.jalretia.avdb.utils;

import com.jalretia.avdb.client.networking.Downloader;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;

import java.io.IOException;
import java.lang.reflect.MalformedParametersException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class provides utility methods for checking the differences between two MD5 hash
 * collections and for retrieving the virus definition states file.
 */
@Singleton
public class Md5StatesHandler {

  private final AvdbSchedulerConfig config;
  private final Downloader downloader;

  /**
   * A line such as "abc123 daily.cvd" becomes the entry daily.cvd -> abc123. A blank line maps to
   * an empty key.
   */
  private final Function<String, Map.Entry<String, String>> toMd5StatesMap = (String line) -> {
    // MD5 filename
    if (line.isBlank()) {
      // an empty key, stripped by nonEmptyEntries
      return Map.entry("", "");
    }
    // The line is split on single spaces, so a leading or doubled space adds an empty component
    // and the line is rejected. Trailing empty strings are dropped, so a trailing space still
    // passes.
    String[] components = line.split(" ");
    if (components.length > 2) {
      throw new MalformedParametersException(
          String.format("Unable to read state: found multi-value entry [%s] for individual state."
              + " The state must be expressed as [Md5 filename]", line));
    }
    if (components.length < 2) {
      throw new MalformedParametersException(
          String.format("Unable to read state: found single-value entry [%s] for individual state."
              + " The state must be expressed as [Md5 filename]", line));
    }
    return Map.entry(components[1], components[0]);
  };

  @Inject
  public Md5StatesHandler(AvdbSchedulerConfig config, Downloader downloader) {
    this.config = config;
    this.downloader = downloader;
  }

  /**
   * This removes the placeholder entries produced by blank lines.
   */
  private static boolean nonEmptyEntries(Map.Entry<String, String> entry) {
    return !entry.getKey().isEmpty();
  }

  private Path localMd5StatesFilePath() {
    return Paths.get(config.getVirusDefinitionsFolder(), config.getStateFile());
  }

  /**
   * Expects to find a list of entries like:
   * MD5 file_name
   *
   * @return a Map<file_name, md5> with empty keys stripped from the collection
   */
  public Map<String, String> readLocalMd5States() throws IOException {
    Path md5StatesFilePath = localMd5StatesFilePath();
    // A missing file gives an empty map, which makes isStateFileMd5Changed treat any downloaded
    // content as a change.
    if (md5StatesFilePath.toFile().exists()) {
      // Collectors.toMap throws IllegalStateException when a file name appears twice.
      return Files.readAllLines(md5StatesFilePath)
          .stream().map(toMd5StatesMap)
          .filter(Md5StatesHandler::nonEmptyEntries)
          .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
    return Collections.emptyMap();
  }

  /**
   * Writes the given states back to the local state file, one "MD5 file_name" line each.
   *
   * @param md5States a Map<file_name, md5>
   */
  public void writeLocalMd5States(Map<String, String> md5States) throws IOException {
    // The file is created or overwritten, and line order follows map iteration. The lines use the
    // same "MD5 file_name" form that readLocalMd5States parses.
    Files.write(localMd5StatesFilePath(), md5States.entrySet().stream()
        .map(state -> state.getValue() + " " + state.getKey())
        .collect(Collectors.toList()));
  }

  /**
   * Downloads the MD5 entries collection state file into the virus definitions folder,
   * internally generating the required URL.
   * <p>
   * First, it builds the expected state file URL from the configuration,
   * then it delegates the actual file retrieval part.
   *
   * @return an optional containing a reference to the downloaded remote state file.
   * The optional is empty if nothing was downloaded.
   */
  public Optional<Path> downloadMd5StatesFile() throws IOException {
    String md5StateFileUrl = String.format("%s/%s", config.getBaseUrl(), config.getStateFile());
    // The state file is downloaded into the same folder that localMd5StatesFilePath() reads from.
    List<Path> downloaded = downloader.download(List.of(md5StateFileUrl), config.getVirusDefinitionsFolder());
    if (downloaded.isEmpty()) {
      return Optional.empty();
    }
    return downloaded.stream().findFirst();
  }

  /**
   * Given two MD5 hash collections it retrieves the entries of Map A
   * which are missing or different in Map B.
   * <p>
   * If a filename with the same key holds a different md5
   * it will be considered a difference and the file will be added
   * to the returned collection.
   * <p>
   * It is important to notice that order of arguments is important
   * since it is not a bi-directional check:
   * if set A has more keys than set B it will result in a collection
   * with some elements while with the inverted order those keys
   * will not be part of the result.
   *
   * @param mapA collection A
   * @param mapB collection B
   * @return the difference between collection A and B
   */
  public Map<String, String> findStatesDifferences(
      Map<String, String> mapA, Map<String, String> mapB) {
    // A new map is returned so callers can remove keys without touching either input.
    HashMap<String, String> map = new HashMap<>();
    for (Map.Entry<String, String> entry : mapA.entrySet()) {
      String entryA = entry.getValue();
      String entryB = mapB.get(entry.getKey());
      // A null means the key is absent from mapB. For A {a:1, b:2} and B {a:1, b:3, c:4}, the
      // result is {b:2}.
      boolean areMatchingEntries = entryB != null && entryB.equals(entryA);
      if (!areMatchingEntries) {
        map.put(entry.getKey(), entry.getValue());
      }
    }
    return map;
  }

  /**
   * Since the files contained inside the MD5 entry collection are volatile
   * (it periodically deletes and adds elements)
   * the only stable reference is the state file hash itself.
   *
   * <p>
   * By evaluating if the Md5 of the actual state file is different
   * we know if either a definition file was edited or not.
   *
   * @param oldMd5States collection from where original state file md5 will be recovered
   * @param newMd5States collection from where actual state file md5 will be recovered
   * @return true if the state file is different from the original, false if they match
   */
  public boolean isStateFileMd5Changed(
      Map<String, String> oldMd5States, Map<String, String> newMd5States) {
    // An empty new map means nothing usable was downloaded, so no change is reported. An empty old
    // map, as on a first run, marks everything as new.
    if (newMd5States.isEmpty()) {
      return false;
    }
    if (oldMd5States.isEmpty()) {
      return true;
    }
    String oldStateMd5 = oldMd5States.get(config.getStateFile());
    String newStateMd5 = newMd5States.get(config.getStateFile());
    // This compares the state file's own entry, so a new value that is missing or different counts
    // as a change.
    return !oldStateMd5.equals(newStateMd5);
  }

}
