package com.jalretia.avdb.client.networking.config;

import java.util.Map;

/**
 * Request settings as URL, optional headers and optional body. Null headers add none, and a null
 * body posts an empty body.
 */
public class RequestConfig {

  private final String remote;
  private final Map<String, String> headers;
  private final Object body;

  private RequestConfig(String remote, Object body, Map<String, String> headers) {
    this.remote = remote;
    this.headers = headers;
    this.body = body;
  }

  /**
   * Creates a new {@link RequestConfig}
   * @param uri     the remote url
   * @param body    the POST request body
   * @param headers the request headers
   * @return a new instance of {@link RequestConfig}
   */
  public static RequestConfig of(final String uri, final Object body,
      final Map<String, String> headers) {
    // The factory takes (uri, body, headers) in the same order as the constructor, not the order
    // of the fields.
    return new RequestConfig(uri, body, headers);
  }

  public String getRemote() {
    return remote;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public Object getBody() {
    return body;
  }
}
