/*
 * Runs a command line as a child process that shares this JVM's standard input, output and error,
 * waits for it to end, and reports the outcome only through the log, never to the caller. Each
 * call asks the injected provider for a ProcessBuilder.
 */
package com.jalretia.avdb.client.processing;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ProcessExecutor implements CommandExecutor {

  private static final Logger logger = LoggerFactory.getLogger(ProcessExecutor.class);
  private final Provider<ProcessBuilder> processBuilderProvider;

  @Inject
  public ProcessExecutor(Provider<ProcessBuilder> processBuilderProvider) {
    this.processBuilderProvider = processBuilderProvider;
  }

  @Override
  public void exec(String command, String successMessage, String errorMessage) {
    try {
      // Trimming and splitting on whitespace runs turn " ls  -l /tmp " into ls, -l and /tmp, so
      // quoting is not honoured and an argument cannot contain spaces.
      int exitCode = processBuilderProvider.get()
          .command(command.trim().split("\\s+"))
          .inheritIO()
          .start()
          .waitFor();
      if (exitCode == 0) {
        logger.info(successMessage, command);
      } else {
        logger.error(errorMessage, command, exitCode);
      }
    } catch (IOException e) {
      // When the process cannot start, for example because the program is missing, the exception
      // text takes the place of the exit code in the error message.
      logger.error(errorMessage, command, e.getMessage());
    } catch (InterruptedException e) {
      // Restoring the interrupt flag lets the calling thread still see the interruption after this
      // method swallows the exception.
      Thread.currentThread().interrupt();
      logger.error(errorMessage, command, "interrupted");
    }
  }
}
