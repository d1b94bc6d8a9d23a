/*
 * Supplies Quartz's default scheduler with the injected job factory, so jobs are built by the
 * injector when they fire. Creation errors are raised as ConfigurationException.
 */
package com.jalretia.avdb.injection.quartz;

import com.jalretia.avdb.exceptions.ConfigurationException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;

@Singleton
public class SchedulerProvider implements Provider<Scheduler> {

  private final Provider<JobFactory> jobFactoryProvider;

  @Inject
  public SchedulerProvider(Provider<JobFactory> jobFactoryProvider) {
    this.jobFactoryProvider = jobFactoryProvider;
  }

  @Override
  public Scheduler get() {
    try {
      final Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
      // The factory must be set before jobs fire, otherwise Quartz builds them with its own
      // factory and no injection.
      scheduler.setJobFactory(jobFactoryProvider.get());
      return scheduler;
    } catch (SchedulerException e) {
      throw new ConfigurationException(e.getMessage(), e.getCause());
    }
  }
}
