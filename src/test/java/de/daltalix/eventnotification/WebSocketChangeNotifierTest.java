/*
 * Checks that importing a competition pushes a change message of type CompetitionType to a client
 * connected to the change websocket.
 */
package de.daltalix.eventnotification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WebSocketChangeNotifierTest {

  @Test
  void aNewCompetitionIsAnnouncedToTheClients() throws Exception {
    LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
    URI uri = URI.create("ws://localhost:" + ServerHarness.port() + "/websocket/change");
    // The listener collects whole messages in a queue, so the test thread can wait for one with a
    // timeout.
    WebSocket ws = ServerHarness.HTTP.newWebSocketBuilder().buildAsync(uri, new WebSocket.Listener() {
      private final StringBuilder text = new StringBuilder();

      @Override
      public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        // a message may come in parts
        text.append(data);
        if (last) {
          messages.add(text.toString());
          text.setLength(0);
        }
        // The client delivers messages only as they are requested, so without request(1) nothing
        // after the first message would arrive.
        webSocket.request(1);
        return null;
      }
    }).get(10, TimeUnit.SECONDS);

    // The socket is connected before the import, so the notification cannot be sent before the
    // client listens.
    TestData.importedCompetition();
    // poll returns null after 10 seconds without a message, and the test then fails at readTree.
    String message = messages.poll(10, TimeUnit.SECONDS);
    ws.abort();

    assertEquals("CompetitionType", ServerHarness.JSON.readTree(message).get("type").asString());
  }
}
