/*
 * Starts one shared server for the test JVM the first time any test needs it and builds request
 * URIs from the port it actually bound. port starts the server, uri and rest build addresses, and
 * call and callBytes send requests through send with the shared HttpClient, turning checked
 * failures into IllegalStateException. json parses a response body with the shared ObjectMapper.
 */
package de.daltalix;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

/**
 * Starts the real server once for all tests, through the start class, on a free port, with an
 * in-memory database, and calls it over HTTP.
 */
public final class ServerHarness {

  /**
   * Null until the first call of port; only the synchronized port method assigns it, so concurrent
   * tests start one server.
   */
  private static Server server;

  public static final HttpClient HTTP = HttpClient.newHttpClient();
  public static final ObjectMapper JSON = new ObjectMapper();

  private ServerHarness() {
  }

  public static synchronized int port() {
    if (server == null) {
      // Set before the server is started. DB_CLOSE_DELAY=-1 is the H2 setting that keeps an
      // in-memory database open after its last connection closes, so data stays there across
      // tests.
      System.setProperty("junior.db.url", "jdbc:h2:mem:junior;DB_CLOSE_DELAY=-1");
      try {
        // Port 0 lets the operating system choose a free port; the port actually bound is read
        // back below.
        server = Main.start(0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    // Read on every call from the first connector, so callers always get the port that is really
    // bound.
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public static URI uri(String path) {
    return URI.create("http://localhost:" + port() + path);
  }

  public static URI rest(String path) {
    return uri(Main.REST_PATH + path);
  }

  /**
   * Sends a request to the REST base path; a non-null body goes as JSON (a String is sent as it
   * is, anything else serialized), headers as name/value pairs.
   */
  public static HttpResponse<String> call(String method, String path, Object body, String... headers) {
    // The raw cast turns send's wildcard response into HttpResponse<String>; the body type is
    // right because ofString is the handler passed.
    return HttpResponse.class.cast(send(method, path, body, HttpResponse.BodyHandlers.ofString(), headers));
  }

  public static HttpResponse<byte[]> callBytes(String method, String path, Object body, String... headers) {
    return HttpResponse.class.cast(send(method, path, body, HttpResponse.BodyHandlers.ofByteArray(), headers));
  }

  private static HttpResponse<?> send(String method, String path, Object body, HttpResponse.BodyHandler<?> handler, String... headers) {
    String text = body == null ? null : body instanceof String ? (String) body : JSON.writeValueAsString(body);
    HttpRequest.Builder request = HttpRequest.newBuilder(rest(path))
        .method(method, text == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(text, StandardCharsets.UTF_8));
    // Content-Type is only set when there is a body, so calls with a null body send no JSON
    // header.
    if (text != null) {
      request.header("Content-Type", "application/json");
    }
    // Headers are read in name/value pairs, and an odd trailing name is ignored: ("A", "1", "B")
    // sends only A: 1.
    for (int i = 0; i + 1 < headers.length; i += 2) {
      request.header(headers[i], headers[i + 1]);
    }
    try {
      return HTTP.send(request.build(), handler);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static JsonNode json(HttpResponse<String> response) {
    // A body that is not JSON makes Jackson throw its own unchecked exception.
    return JSON.readTree(response.body());
  }
}
