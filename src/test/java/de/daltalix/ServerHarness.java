package de.daltalix;

import java.net.URI;
import java.net.http.HttpClient;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the real server once for all tests, through the start class, on a free port, with an
 * in-memory database.
 */
public final class ServerHarness {

  private static Server server;

  public static final HttpClient HTTP = HttpClient.newHttpClient();

  private ServerHarness() {
  }

  public static synchronized int port() {
    if (server == null) {
      System.setProperty("junior.db.url", "jdbc:h2:mem:junior;DB_CLOSE_DELAY=-1");
      try {
        server = Main.start(0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public static URI uri(String path) {
    return URI.create("http://localhost:" + port() + path);
  }

  public static URI rest(String path) {
    return uri(Main.REST_PATH + path);
  }
}
