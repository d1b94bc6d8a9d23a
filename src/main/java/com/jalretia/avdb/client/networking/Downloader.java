package com.jalretia.avdb.client.networking;

import com.jalretia.avdb.client.networking.config.RequestConfig;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Downloader {

  private static final Logger logger = LoggerFactory.getLogger(Downloader.class);
  private final JalretiaClient client;
  private final AvdbSchedulerConfig config;

  @Inject
  public Downloader(final JalretiaClient client, AvdbSchedulerConfig config) {
    this.client = client;
    this.config = config;
  }

  /**
   * Results keep the order of files, minus failures, and an empty list gives an empty result.
   * getNumberOfThreads must be at least 1, or newFixedThreadPool throws IllegalArgumentException.
   */
  public List<Path> download(final List<String> files, String localPath) throws IOException {
    final ExecutorService threadPool =
        Executors.newFixedThreadPool(config.getNumberOfThreads());

    try {
      return threadPool.submit(() -> files
              .parallelStream()
              .map(filename -> RequestConfig.of(filename, null, null))
              .map(toDownloadedPath(localPath))
              .filter(Optional::isPresent)
              .map(Optional::get)
              .collect(Collectors.toUnmodifiableList())
      ).get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag before wrapping, so callers can still see the interruption.
      Thread.currentThread().interrupt();
      throw new IOException(e);
    } catch (ExecutionException e) {
      throw new IOException(e);
    } finally {
      threadPool.shutdown();
    }
  }

  private Function<RequestConfig, Optional<Path>> toDownloadedPath(final String localPath) {
    return requestConfig -> {
      // Used only for logging: the configured base URL is cut from the remote address, leaving the
      // relative part.
      final String file = requestConfig.getRemote().replace(config.getBaseUrl(), "");
      try {
        logger.info("download starting : {}", file);
        final Optional<Path> downloaded = client.get(requestConfig, localPath);
        logger.info("download finished : {}", file);
        return downloaded;
      } catch (Exception e) {
        logger.error("Unable to download : [{}] {} --> {}", e.getClass().getSimpleName(), file,
            e.getMessage());
        return Optional.empty();
      }
    };
  }
}
