package com.jalretia.avdb;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.jalretia.avdb.injection.AvdbUpdaterModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the injector as Main does, from a configuration file of the given lines, which reads
 * the localconfig stand-in.
 */
public final class TestConfig {

  private TestConfig() {
  }

  public static Path file(Path dir, String... lines) throws IOException {
    // The localconfig path is always the first line, and the caller's lines follow it.
    List<String> config = new ArrayList<>(List.of("carbonioConfigFile=stubs/localconfig.xml"));
    config.addAll(List.of(lines));
    // The file name is fixed, so a second call in the same directory overwrites the first file.
    return Files.write(dir.resolve("avdb-updater-config.properties"), config);
  }

  public static Injector injector(Path dir, Module overrides, String... lines) throws IOException {
    // Bindings in overrides replace those of the real module, such as a recording CommandExecutor.
    return Guice.createInjector(Modules.override(new AvdbUpdaterModule(file(dir, lines)))
        .with(overrides));
  }
}
