/*
 * Builds and starts an embedded Jetty server with one servlet context at the root path. That
 * context serves files from the classpath folder webapp and holds a Jersey REST servlet, the
 * JAX-WS servlet and two Jakarta WebSocket endpoints. main reads the port through setting, calls
 * start, and then blocks in join until the server stops. start wires everything into the context
 * before calling server.start, so every servlet, listener and endpoint is in place when the
 * context initializes.
 */
package de.daltalix;

import de.daltalix.eventnotification.WebSocketChangeNotifier;
import de.daltalix.eventnotification.WebSocketProgressChange;

import com.sun.xml.ws.transport.http.servlet.WSServlet;
import com.sun.xml.ws.transport.http.servlet.WSServletContextListener;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import tools.jackson.jakarta.rs.json.JacksonJsonProvider;

/**
 * Starts the server: Jetty with the REST resources under {@link #REST_PATH}, the progress and
 * change WebSockets and the competition management web service at {@link #SOAP_PATH} (endpoints in
 * webapp/WEB-INF/sun-jaxws.xml). Settings are read from system properties, then from environment variables.
 */
public class Main {

  public static final String REST_PATH = "/rest";
  /**
   * Mapped as an exact path with no wildcard, so only requests to exactly this path reach
   * WSServlet.
   */
  public static final String SOAP_PATH = "/CompetitionManagementService";

  private Main() {
  }

  public static void main(String[] args) throws Exception {
    // Integer.parseInt throws NumberFormatException for a non-numeric setting, so a bad port stops
    // startup before any server object exists. "8080" is used only when neither the property nor
    // the variable is set.
    Server server = start(Integer.parseInt(setting("junior.port", "JUNIOR_PORT", "8080")));
    // Blocks the main thread until the server stops.
    server.join();
  }

  /**
   * Starts the server on the given port (0 picks a free one) and returns it running.
   */
  public static Server start(int port) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // A port of 0 makes the operating system pick a free port; after start, the connector reports
    // the actual port through getLocalPort.
    connector.setPort(port);
    server.addConnector(connector);

    // SESSIONS enables HTTP session support for this context.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");
    // Resolving the base resource through the class loader finds the webapp folder both in a
    // directory and inside a jar.
    context.setBaseResource(ResourceFactory.of(context).newClassLoaderResource("webapp"));

    // Jersey scans this package for resource classes, and the registered Jackson provider reads
    // and writes their JSON bodies.
    ResourceConfig config = new ResourceConfig()
        .packages("de.daltalix.webclient.rest")
        .register(JacksonJsonProvider.class);
    ServletHolder rest = new ServletHolder(new ServletContainer(config));
    context.addServlet(rest, REST_PATH + "/*");

    // The listener runs when the context initializes, which happens inside server.start. It must
    // therefore be added before that call, or WSServlet would have no endpoints to dispatch to.
    context.addEventListener(new WSServletContextListener());
    context.addServlet(WSServlet.class, SOAP_PATH);

    // configure registers an initializer that runs while the context starts. Endpoints are added
    // by class, so the WebSocket container creates their instances.
    JakartaWebSocketServletContainerInitializer.configure(context,
        (servletContext, container) -> {
          container.addEndpoint(WebSocketProgressChange.class);
          container.addEndpoint(WebSocketChangeNotifier.class);
        });

    server.setHandler(context);
    // Throws if the port cannot be bound; the exception propagates to the caller of start or main.
    server.start();
    return server;
  }

  /**
   * A setting from the system property, else the environment variable, else the default.
   */
  public static String setting(String property, String environment, String defaultValue) {
    // Precedence example: with -Djunior.port=9000 and JUNIOR_PORT=7000 the result is "9000";
    // without the property it is "7000"; with neither it is the default.
    String value = System.getProperty(property);
    if (value == null) {
      value = System.getenv(environment);
    }
    return value == null ? defaultValue : value;
  }
}
