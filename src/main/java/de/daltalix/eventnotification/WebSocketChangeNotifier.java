/*
 * Keeps every open session of the change endpoint in a static set and pushes a JSON message naming
 * the changed type to all of them. The container makes one instance per connection; onOpen adds
 * that instance with its session and onClose removes it. The static notifySubscribers may run on
 * any thread.
 */
package de.daltalix.eventnotification;

import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tools.jackson.databind.ObjectMapper;

/**
 * Tells every connected client that data of a type changed, for example
 * {"type":"CompetitionType"}, so that it can reload it. Unlike the progress endpoint, the message
 * goes to all clients.
 */
@ServerEndpoint(value = "/websocket/change")
public class WebSocketChangeNotifier {
  /**
   * CopyOnWriteArraySet lets notifySubscribers iterate a snapshot while sessions open, close or
   * are dropped, without a ConcurrentModificationException.
   */
  private static final Set<WebSocketChangeNotifier> connections = new CopyOnWriteArraySet<WebSocketChangeNotifier>();
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private Session session = null;

  @OnOpen
  public void onOpen(Session session) {
    this.session = session;
    connections.add(this);
  }

  @OnClose
  public void onClose() {
    connections.remove(this);
  }

  @OnError
  public void onError(Throwable t) {
    // Only logs; the instance is removed later by onClose or by a failed send.
    System.err.println("WebSocket Change Error: " + t.getMessage());
  }

  public static void notifySubscribers(String changedType) {
    String message = MAPPER.writeValueAsString(new ChangeNotification(changedType));
    for (WebSocketChangeNotifier client : connections) {
      try {
        // Locking the instance serializes concurrent notifications to the same session, because
        // one session's basic remote must not send two messages at once.
        synchronized (client) {
          client.session.getBasicRemote().sendText(message);
        }
      } catch (IOException e) {
        // A lost client is dropped, so later notifications skip it.
        connections.remove(client);
        try {
          client.session.close();
        } catch (IOException e1) {
          // Ignore
        }
      }
    }
  }

  public static class ChangeNotification {
    private String type;

    public ChangeNotification(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }
  }
}
