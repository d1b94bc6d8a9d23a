package com.jalretia.avdb.client.processing;

public interface CommandExecutor {

  /**
   * Runs a command and logs its outcome.
   *
   * @param command        the command line, its arguments separated by white space
   * @param successMessage logged on exit code 0, with the command as its argument
   * @param errorMessage   logged otherwise, with the command and the error code as its arguments
   */
  void exec(String command, String successMessage, String errorMessage);
}
