package com.jalretia.avdb;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * Class to start the application.
 * It's a wrapper for {@link Starter} and gets initialized in {@link Main}
 * <p>
 * You can pass an alternative {@link Module} to inject different realization of classes are base
 * configs
 */
class MainApp {

  private final Module module;

  MainApp(Module module) {
    this.module = module;
  }

  void start() {
    // Every call builds a new injector, so singletons are shared only within this one start.
    final Injector injector = Guice.createInjector(this.module);
    final Starter starter = injector.getInstance(Starter.class);
    starter.start();
  }
}
