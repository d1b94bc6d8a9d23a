/*
 * Implements the client over OkHttp: get saves a response body to a file, and post sends a body
 * and maps the JSON reply to a type through Jackson. Both methods build a request from a
 * RequestConfig, execute it synchronously and close the response and body through
 * try-with-resources. Both are synchronized, so calls on one instance run one at a time. On a
 * failed status, get logs it and returns empty, while post throws HttpRequestException.
 */
package com.jalretia.avdb.client.networking;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalretia.avdb.client.networking.config.RequestConfig;
import com.jalretia.avdb.exceptions.HttpRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OkHttpClientImpl implements JalretiaClient {

  private static final Logger logger =
      LoggerFactory.getLogger(OkHttpClientImpl.class);

  private final OkHttpClient client;
  private final ObjectMapper objectMapper;

  @Inject
  public OkHttpClientImpl(OkHttpClient client, ObjectMapper objectMapper) {
    this.client = client;
    this.objectMapper = objectMapper;
  }

  /**
   * Returns empty, without throwing, on an unsuccessful status, a missing body or an
   * IllegalStateException. Errors while writing the file, or a malformed remote URL, still
   * propagate as IOException.
   */
  @Override
  public synchronized Optional<Path> get(RequestConfig config,
      String local) throws IOException {
    final Request request = buildGetRequest(config);

    try (final Response response = client.newCall(request).execute();
        final ResponseBody responseBody = response.body()) {
      if (response.isSuccessful()) {
        if (responseBody == null) {
          return Optional.empty();
        }
        final Path outputPath = deriveLocalPath(config.getRemote(), local);

        final Path downloadedPath = download(
            responseBody,
            outputPath
        );
        return Optional.of(downloadedPath);
      }
      String message = buildErrorResponseMessage(response.code(), responseBody);
      logger.error(message);
    } catch (IllegalStateException ise) {
      return Optional.empty();
    }
    return Optional.empty();
  }

  /**
   * Reads the reply body as JSON into klass; on a failing status, the exception carries the status
   * code and the body text.
   */
  @Override
  public synchronized <T> T post(RequestConfig config, Class<T> klass)
      throws IOException {
    final Request request = buildPostRequest(config);

    try (final Response response = client.newCall(request).execute();
        final ResponseBody responseBody = response.body()) {
      if (!response.isSuccessful()) {
        String message = buildErrorResponseMessage(response.code(), responseBody);
        throw new HttpRequestException(message);
      }
      if (responseBody == null) {
        throw new HttpRequestException("Null response body");
      }
      return objectMapper.readValue(responseBody.byteStream(), klass);
    } catch (IllegalStateException ise) {
      throw new HttpRequestException(ise.getMessage());
    }

  }

  private Request buildGetRequest(RequestConfig config) {
    final Request.Builder requestBuilder = new Request.Builder()
        .url(config.getRemote())
        .get();
    addHeaders(requestBuilder, config.getHeaders());

    return requestBuilder.build();
  }

  private Request buildPostRequest(RequestConfig config)
      throws JsonProcessingException {
    final Request.Builder requestBuilder = new Request.Builder()
        .url(config.getRemote());
    addHeaders(requestBuilder, config.getHeaders());
    // A String body is sent as its bytes in the platform default charset, any other object is
    // written as JSON, and a null body becomes an empty POST. No media type is set, so any
    // Content-Type must come from the headers.
    if (config.getBody() != null) {
      if (config.getBody() instanceof String) {
        requestBuilder.post(RequestBody.create(((String) config.getBody()).getBytes()));
      } else {
        requestBuilder.post(RequestBody
            .create(objectMapper.writeValueAsBytes(config.getBody())));
      }
    } else {
      requestBuilder.post(RequestBody
          .create(new byte[0]));
    }
    return requestBuilder.build();
  }

  private void addHeaders(Request.Builder builder, Map<String, String> headers) {
    // Null headers add nothing; addHeader keeps earlier values for the same name instead of
    // replacing them.
    if (headers != null) {
      for (final Map.Entry<String, String> header : headers.entrySet()) {
        builder.addHeader(header.getKey(), header.getValue());
      }
    }
  }

  private String buildErrorResponseMessage(int responseCode, ResponseBody responseBody)
      throws IOException {
    final StringBuilder exceptionMessageBuilder = new StringBuilder("Call to host failed:\n");

    exceptionMessageBuilder.append("status code - ").append(responseCode).append("\n");

    if (responseBody != null) {
      exceptionMessageBuilder
          .append("response message - ").append(responseBody.string()).append("\n");
    }

    return exceptionMessageBuilder.toString();
  }

  /**
   * Takes the last segment of the URL path, ignoring any query, and places it under localPath. A
   * path of /defs/v2/file.dat with localPath db gives db/file.dat, and with an empty localPath it
   * gives just file.dat, relative to the working directory. An unparsable URL throws
   * MalformedURLException.
   */
  private Path deriveLocalPath(final String url, final String localPath)
      throws MalformedURLException {
    final String fileName = FilenameUtils.getName(new URL(url).getPath());
    return localPath.isEmpty()
        ? Paths.get(fileName)
        : Paths.get(localPath, fileName);
  }

  private Path download(final ResponseBody responseBody, final Path localPath) throws IOException {
    try (InputStream is = responseBody.byteStream()) {
      // a bare file name has no parent directory to create
      if (localPath.getParent() != null) {
        Files.createDirectories(localPath.getParent());
      }
      // An earlier file with the same name is overwritten.
      Files.copy(is, localPath, StandardCopyOption.REPLACE_EXISTING);
      return localPath;
    }
  }
}
