/*
 * Lets Quartz create job instances through the Guice injector, so jobs can receive injected
 * dependencies. The job class is taken from the fired trigger's JobDetail and resolved with
 * getInstance, and any failure becomes a SchedulerException.
 */
package com.jalretia.avdb.injection.quartz;

import com.google.inject.Injector;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

@Singleton
public class InjectableJobFactory implements JobFactory {

  /**
   * Holding a Provider means the injector is fetched only when a job fires, not at construction.
   */
  private final Provider<Injector> injector;

  @Inject
  public InjectableJobFactory(Provider<Injector> injector) {
    this.injector = injector;
  }

  @Override
  public Job newJob(TriggerFiredBundle triggerFiredBundle, Scheduler scheduler)
      throws SchedulerException {
    try {
      final Class<? extends Job> job = triggerFiredBundle.getJobDetail().getJobClass();
      return injector.get().getInstance(job);
    } catch (Exception e) {
      throw new SchedulerException("Exception while creating the injectable Job", e);
    }
  }
}
