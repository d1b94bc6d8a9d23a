package com.jalretia.avdb;

import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.injection.AvdbUpdaterModule;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class of the Application.
 * The path to a configuration file can be passed as the first CLI parameter; if it is given, the
 * file must exist.
 */
public class Main {

  private static final Logger logger = LoggerFactory.getLogger(Main.class);

  public static void main(String[] args) {
    // With no argument the path stays null and the module gets null. A path that is given must
    // already exist, or startup fails before anything is injected.
    final Path configFilePath = args.length == 0 ? null : Paths.get(args[0]);
    if (configFilePath != null && !configFilePath.toFile().exists()) {
      throw new ConfigurationException(
          String.format("Configuration file %s does not exist", configFilePath));
    }

    // Starter rethrows licence and IO failures as ConfigurationException, a RuntimeException, so
    // they end up here.
    try {
      new MainApp(new AvdbUpdaterModule(configFilePath)).start();
    } catch (RuntimeException e) {
      // the scheduler's threads would keep a failed start alive
      logger.error("Unable to start: {}", e.getMessage());
      System.exit(1);
    }
  }
}
