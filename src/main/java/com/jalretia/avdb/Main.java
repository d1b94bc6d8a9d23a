package com.jalretia.avdb;

import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.AvdbUpdaterModule;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Main class of the Application.
 * The path to a configuration file can be passed as the first CLI parameter; if it is given, the
 * file must exist.
 */
public class Main {

  public static void main(String[] args) {
    final Path configFilePath = args.length == 0 ? null : Paths.get(args[0]);
    if (configFilePath != null && !configFilePath.toFile().exists()) {
      throw new ConfigurationException(
          String.format("Configuration file %s does not exist", configFilePath));
    }

    new MainApp(new AvdbUpdaterModule(configFilePath)).start();
  }
}
