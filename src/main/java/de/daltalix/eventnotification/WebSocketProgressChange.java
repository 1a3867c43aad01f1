/*
 * Keeps a process-wide set of open progress WebSocket connections and pushes JSON progress updates
 * to the one whose session id matches a given client id. On open, the endpoint sends the client a
 * notification that carries its own session id and zero progress. It joins the shared set only
 * once that send has succeeded; a failed send closes the session instead. notifySubscribers
 * serializes a ProgressChangeNotification with the shared Jackson mapper and writes it to the
 * first matching connection, dropping and closing that connection if the write fails. onClose
 * removes the instance from the set again.
 */
package de.daltalix.eventnotification;

import de.daltalix.exceptions.Languages;

import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.ObjectMapper;

@ServerEndpoint(value = "/websocket/progress")
public class WebSocketProgressChange {
  /**
   * Shared by all endpoint instances and by callers of notifySubscribers on other threads; the
   * copy-on-write set lets the loop iterate while opens and closes add or remove entries without a
   * ConcurrentModificationException.
   */
  private static final Set<WebSocketProgressChange> connections = new CopyOnWriteArraySet<WebSocketProgressChange>();
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private Session session = null;

  @OnOpen
  public void onOpen(Session session) {
    this.session = session;
    try {
      // This first message gives the client its session id, which is the value notifySubscribers
      // compares clientId against.
      ProgressChangeNotification rslt = new ProgressChangeNotification(session.getId(), null, 0, null, new ArrayList<>());
      session.getBasicRemote().sendText(getMapper().writeValueAsString(rslt));
      // The instance is added only after a successful send, so a connection that could not receive
      // its id is never looked up later.
      connections.add(this);
    } catch (IOException e) {
      System.out.println("WebSocket client init failed: " + e.getMessage());
      try {
        session.close();
      } catch (IOException e1) {

      }
    }
  }

  @OnClose
  public void onClose() {
    connections.remove(this);

  }

  @OnError
  public void onError(Throwable t) throws Throwable {
    System.err.println("WebSocket Progress Error: " + t.getMessage());
    t.printStackTrace();
  }

  public static void notifySubscribers(String clientId, String reference, double progressFraction, Map<Languages, String> currentStateMessage, List<String> messageParameters) {
    if (clientId == null) {
      return;
    }
    // A linear scan over all connections; because of the break below, at most one matching
    // connection receives the message.
    for (WebSocketProgressChange client : connections) {
      if (clientId.equals(client.session.getId())) {
        try {
          String message = getMapper().writeValueAsString(new ProgressChangeNotification(clientId, reference, progressFraction, currentStateMessage, messageParameters));
          try {
            // Locking on the endpoint instance serializes sends to the same session from threads
            // that call notifySubscribers at the same time.
            synchronized (client) {
              client.session.getBasicRemote().sendText(message);
            }
          } catch (IOException e) {
            System.out.println("WebSocket client connection loss: " + e.getMessage());
            connections.remove(client);
            try {
              client.session.close();
            } catch (IOException e1) {
              // Ignore
            }
          }
        } catch (JacksonException e) {
          // A serialization failure becomes an unchecked exception that reaches the caller of
          // notifySubscribers.
          throw new RuntimeException(e);
        }
        break;
      }
    }
  }

  private static ObjectMapper getMapper() {
    return MAPPER;
  }

  /**
   * The JSON payload sent to clients; Jackson reads it through its getters.
   */
  public static class ProgressChangeNotification {
    private String clientId;  // Technical client identifier
    private String reference; // Progress reference of the client
    private double progressFraction;
    private Map<Languages, String> currentStateMessage;
    private List<String> messageParameters;

    public ProgressChangeNotification(String clientId, String reference, double progressFraction, Map<Languages, String> currentStateMessage, List<String> messageParameters) {
      this.clientId = clientId;
      this.reference = reference;
      this.progressFraction = progressFraction;
      this.currentStateMessage = currentStateMessage;
      this.messageParameters = messageParameters;
    }

    public String getClientId() {
      return clientId;
    }

    public String getReference() {
      return reference;
    }

    public double getProgressFraction() {
      return progressFraction;
    }

    public Map<Languages, String> getCurrentStateMessage() {
      return currentStateMessage;
    }

    public List<String> getMessageParameters() {
      return messageParameters;
    }
  }
}
