/*
 * Checks for a valid licence, then registers AvdbJob with the injected Quartz scheduler so it runs
 * at once and repeats every configured polling interval. start drives the sequence: licence check,
 * scheduler start, job and trigger building, then registration. Scheduler failures are only
 * logged, while licence and I/O failures are logged and rethrown as ConfigurationException.
 */
package com.jalretia.avdb;

import com.google.inject.Inject;
import com.jalretia.avdb.exceptions.ConfigurationException;
import com.jalretia.avdb.exceptions.LicenseTreeException;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;
import com.jalretia.avdb.jobs.AvdbJob;
import com.jalretia.avdb.utils.LicenceHandler;

import java.io.IOException;

import javax.inject.Singleton;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible of the scheduling. After checking for a valid licence, it schedules
 * {@link AvdbJob} to run repeatedly with the configured polling interval.
 */
@Singleton
public class Starter {

  private static final Logger logger = LoggerFactory.getLogger(Starter.class);
  /**
   * The job and the trigger share this name and group; Quartz keeps job keys and trigger keys
   * apart, so the shared identity does not clash.
   */
  private static final String DETAIL_NAME = "update";
  private static final String DETAIL_GROUP = "definitions";
  private final Scheduler scheduler;
  private final AvdbSchedulerConfig config;
  private final LicenceHandler licenceHandler;

  @Inject
  public Starter(final Scheduler scheduler, AvdbSchedulerConfig config,
      LicenceHandler licenceHandler) {
    this.scheduler = scheduler;
    this.config = config;
    this.licenceHandler = licenceHandler;
  }

  public void start() {
    // The licence is checked before scheduler.start, so a missing licence fails before the
    // scheduler is started, and the job is registered only once the scheduler is running.
    try {
      throwWithoutLicence();
      scheduler.start();
      JobDetail jobDetail = buildJobDetail();
      SimpleTrigger trigger = buildTrigger();
      scheduler.scheduleJob(jobDetail, trigger);
    } catch (SchedulerException se) {
      logger.error("Scheduler exception occurred : \n"
              + "\tMessage : {}\n" + "\tCause Message: {}\n" + "\tUnderlying Exception message : {}",
          se.getMessage(), se.getCause() == null ? "none" : se.getCause().getMessage(),
          se.getUnderlyingException() == null ? "none" : se.getUnderlyingException().getMessage());
    } catch (IOException | UnsupportedOperationException | LicenseTreeException e) {
      String message;

      // A LicenseTreeException is logged through its tree exception's text, but the rethrown
      // ConfigurationException still carries the outer message.
      if (e instanceof LicenseTreeException) {
        message = ((LicenseTreeException) e).getTreeException().toString();
      } else {
        message = e.getMessage();
      }

      logger.error("Unable to start the Scheduler : {}", message);
      throw new ConfigurationException(e.getMessage(), e);
    }
  }

  private void throwWithoutLicence() throws IOException {
    boolean isValid = licenceHandler
        .hasValidLicence();

    if (!isValid) {
      throw new UnsupportedOperationException("A valid licence has not been found. Closing...");
    }
  }


  private JobDetail buildJobDetail() {
    return JobBuilder.newJob(AvdbJob.class)
        .withIdentity(DETAIL_NAME, DETAIL_GROUP)
        .build();
  }

  private SimpleTrigger buildTrigger() {
    // With a polling value of 300, the job fires immediately and then every 300 seconds with no
    // end count.
    SimpleScheduleBuilder schedule = SimpleScheduleBuilder
        .simpleSchedule()
        .withIntervalInSeconds(config.getPollingSeconds())
        .repeatForever();

    return TriggerBuilder
        .newTrigger()
        .withIdentity(DETAIL_NAME, DETAIL_GROUP)
        .startNow()
        .withSchedule(schedule)
        .build();
  }
}
