/*
 * Each call returns a new, unconfigured ProcessBuilder, so callers don't share a command or
 * environment.
 */
package com.jalretia.avdb.injection.provisioning;

import javax.inject.Provider;

public class ProcessBuilderProvider implements Provider<ProcessBuilder> {

  @Override
  public ProcessBuilder get() {
    return new ProcessBuilder();
  }
}
