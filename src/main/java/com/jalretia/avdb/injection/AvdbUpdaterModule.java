package com.jalretia.avdb.injection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.google.inject.util.Providers;
import com.jalretia.avdb.client.processing.CommandExecutor;
import com.jalretia.avdb.client.processing.ProcessExecutor;
import com.jalretia.avdb.entities.credentials.JalretiaCredentials;
import com.jalretia.avdb.entities.credentials.JalretiaCredentialsProvider;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfigProvider;
import com.jalretia.avdb.injection.config.app.ConfigProperties;
import com.jalretia.avdb.injection.config.app.ConfigPropertiesProvider;
import com.jalretia.avdb.injection.config.system.SystemConfigFile;
import com.jalretia.avdb.injection.config.system.SystemConfigFileProvider;
import com.jalretia.avdb.injection.mappers.ObjectMapperProvider;
import com.jalretia.avdb.injection.mappers.XmlMapperProvider;
import com.jalretia.avdb.injection.provisioning.ProcessBuilderProvider;
import com.jalretia.avdb.injection.quartz.InjectableJobFactory;
import com.jalretia.avdb.injection.quartz.SchedulerProvider;

import java.nio.file.Path;

import javax.inject.Singleton;

import org.quartz.Scheduler;
import org.quartz.spi.JobFactory;

/**
 * Root Guice module. It binds configuration, credentials, process execution, JSON and XML mappers
 * and the Quartz scheduler, and installs HttpClientModule for networking.
 */
public class AvdbUpdaterModule extends AbstractModule {

  private final Path configFilePath;

  public AvdbUpdaterModule(Path configFilePath) {
    this.configFilePath = configFilePath;
  }

  @Override
  protected void configure() {

    // Providers.of accepts a null path. ConfigPropertiesProvider takes it as @Nullable and then
    // falls back to the default file location.
    bind(Path.class).annotatedWith(Names.named("customAppConfigFilePath"))
        .toProvider(Providers.of(configFilePath));
    // These four are singletons, so configuration and credentials are built once per injector and
    // shared by every consumer.
    bind(ConfigProperties.class).toProvider(ConfigPropertiesProvider.class).in(Singleton.class);
    bind(SystemConfigFile.class).toProvider(SystemConfigFileProvider.class).in(Singleton.class);
    bind(JalretiaCredentials.class).toProvider(JalretiaCredentialsProvider.class).in(Singleton.class);
    bind(AvdbSchedulerConfig.class).toProvider(AvdbSchedulerConfigProvider.class).in(Singleton.class);
    // Unscoped, so the provider is called again on every injection of ProcessBuilder.
    bind(ProcessBuilder.class).toProvider(ProcessBuilderProvider.class);
    bind(CommandExecutor.class).to(ProcessExecutor.class);

    bind(ObjectMapper.class).toProvider(ObjectMapperProvider.class);
    bind(XmlMapper.class).toProvider(XmlMapperProvider.class);

    // Quartz obtains job instances through this JobFactory binding.
    bind(JobFactory.class).to(InjectableJobFactory.class);
    bind(Scheduler.class).toProvider(SchedulerProvider.class);
    install(new HttpClientModule());
  }
}
