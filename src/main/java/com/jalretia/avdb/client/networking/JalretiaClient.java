/*
 * Contract for fetching a remote file to a local path and for posting a request whose reply maps
 * to a type.
 */
package com.jalretia.avdb.client.networking;

import com.jalretia.avdb.client.networking.config.RequestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

public interface JalretiaClient {

  Optional<Path> get(RequestConfig config, String local) throws IOException;

  <T> T post(RequestConfig config, Class<T> klass) throws IOException;
}
