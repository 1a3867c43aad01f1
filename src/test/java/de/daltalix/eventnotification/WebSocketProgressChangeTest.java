/*
 * Connects to the progress websocket and checks the first message, which the server sends without
 * being asked: a non-empty client id, progress 0 and no message parameters.
 */
package de.daltalix.eventnotification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daltalix.ServerHarness;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

class WebSocketProgressChangeTest {

  @Test
  void firstMessageGivesTheClientIdAndNoProgress() throws Exception {
    // Completed with the first whole message; later calls to complete have no effect, so later
    // messages cannot replace it.
    CompletableFuture<String> first = new CompletableFuture<>();
    URI uri = URI.create("ws://localhost:" + ServerHarness.port() + "/websocket/progress");
    // The listener only opens the connection and catches that first message; the assertions below
    // check its fields.
    WebSocket ws = ServerHarness.HTTP.newWebSocketBuilder().buildAsync(uri, new WebSocket.Listener() {
      private final StringBuilder text = new StringBuilder();

      @Override
      public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        // a message may come in parts
        text.append(data);
        if (last) {
          first.complete(text.toString());
        }
        webSocket.request(1);
        return null;
      }
    }).get(10, TimeUnit.SECONDS);
    // Waits at most 10 seconds; without a message, get throws TimeoutException and the test fails.
    JsonNode message = new ObjectMapper().readTree(first.get(10, TimeUnit.SECONDS));
    // Closes normally and waits until the close has been sent, before the assertions, so no open
    // socket is left behind.
    ws.sendClose(WebSocket.NORMAL_CLOSURE, "").get(10, TimeUnit.SECONDS);

    assertFalse(message.get("clientId").asString().isEmpty());
    assertEquals(0.0, message.get("progressFraction").asDouble());
    assertEquals(0, message.get("messageParameters").size());
  }
}
