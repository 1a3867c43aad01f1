/*
 * Drives the portal import endpoint of a running server over HTTP and checks what it stores: age
 * classes, disciplines with full names, discipline places and the generated schedule. The progress
 * test opens the progress web socket first. It takes the client id from the socket's first message
 * and sends it with the import, then reads messages tagged "import" until the fraction reaches 1.
 * The override test imports one event twice and expects the first competition to be replaced,
 * unless the stored one has an admin password. Refused events must return their error code and
 * leave no competition of that name.
 */
package de.daltalix.webclient.businesslogic;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;

import java.net.URI;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

class CompetitionImportLogicTest {

  /** How many competitions of the list carry the name. */
  private static long countNamed(String name) {
    // Reads the whole competition list on every call, where each entry wraps its competition under
    // "competition". It yields 0 when none match, so it checks both that an import created exactly
    // one competition and that a refused import created none.
    long count = 0;
    for (JsonNode entry : json(call("GET", "/competitions/", null))) {
      count += name.equals(entry.get("competition").get("name").asString()) ? 1 : 0;
    }
    return count;
  }

  /**
   * Keeps the array order, so assertions on the result also check the order the server returned.
   */
  private static List<String> names(JsonNode nodes, String field) {
    List<String> result = new ArrayList<>();
    nodes.forEach(node -> result.add(node.get(field).asString()));
    return result;
  }

  @Test
  void portalEventImportsWithProgressOverTheWebSocket() throws Exception {
    // The listener thread fills this queue and the test drains it with timed polls, so a silent
    // server fails the test instead of hanging it.
    BlockingQueue<JsonNode> messages = new LinkedBlockingQueue<>();
    WebSocket ws = ServerHarness.HTTP.newWebSocketBuilder()
        .buildAsync(URI.create("ws://localhost:" + ServerHarness.port() + "/websocket/progress"), new WebSocket.Listener() {
          // A message may arrive split over several onText calls. It is parsed as one JSON
          // document only when last is true, and the buffer is then cleared for the next message.
          private final StringBuilder text = new StringBuilder();

          @Override
          public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
              messages.add(ServerHarness.JSON.readTree(text.toString()));
              text.setLength(0);
            }
            // Asks for the next message; without this request the listener would get nothing after
            // the first one.
            webSocket.request(1);
            return null;
          }
        }).get(10, TimeUnit.SECONDS);
    // The first message must carry clientId. If nothing arrives within 10 seconds, poll returns
    // null and the test fails on the dereference.
    String clientId = messages.poll(10, TimeUnit.SECONDS).get("clientId").asString();
    ObjectNode event = TestData.portalEvent();
    String name = event.get("name").asString();

    // The client id and reference are passed as query parameters so that the progress of this
    // import is sent to this socket.
    HttpResponse<String> response = call("POST", "/competitions/portalimport", event,
        "statusCallbackClientId", clientId, "statusCallbackReference", "import");

    assertEquals(201, response.statusCode(), response.body());
    double progress = 0;
    // Every message must carry the reference "import". A gap of more than 10 seconds fails the
    // test and reports the last fraction seen.
    while (progress < 1.0) {
      JsonNode message = messages.poll(10, TimeUnit.SECONDS);
      assertNotNull(message, "progress stopped at " + progress);
      assertEquals("import", message.get("reference").asString());
      progress = message.get("progressFraction").asDouble();
    }
    ws.abort();

    int id = json(response).get("id").asInt();
    assertEquals(name, json(response).get("name").asString());
    assertEquals(1, countNamed(name));

    JsonNode ageClasses = json(call("GET", "/competitions/" + id + "/ageclasses/", null));
    assertEquals(List.of("WK III Jungen", "WK IV Mädchen"), names(ageClasses, "name"));
    assertEquals(List.of("JTFO_101", "JTFO_102"), names(ageClasses, "externalCompetitionSystemId"));

    // Keys join the age class and discipline ids, e.g. "JTFO_101/JTFO_1001". Map equality ignores
    // order, so the grouping the server returns does not matter.
    Map<String, String> disciplines = new TreeMap<>();
    for (JsonNode group : json(call("GET", "/competitions/" + id + "/disciplines/", null))) {
      for (JsonNode disc : group.get("disciplines")) {
        disciplines.put(disc.get("discipline").get("externalCompetitionSystemId").asString(), disc.get("discipline").get("fullName").asString());
      }
    }
    assertEquals(Map.of("JTFO_101/JTFO_1001", "WK III Jungen 75 m", "JTFO_101/JTFO_1002", "WK III Jungen Weitsprung",
        "JTFO_102/JTFO_2001", "WK IV Mädchen 50 m", "JTFO_102/JTFO_2002", "WK IV Mädchen Ballwurf"), disciplines);

    // Maps each place name to the names of its disciplines in the order returned; both sprints
    // must land on the one track.
    Map<String, List<String>> places = new TreeMap<>();
    for (JsonNode type : json(call("GET", "/competitions/" + id + "/disciplineplaces/types", null))) {
      for (JsonNode place : type.get("disciplinePlaces")) {
        places.put(place.get("disciplinePlace").get("name").asString(), names(place.get("disciplinePlace").get("associatedDisciplines"), "name"));
      }
    }
    assertEquals(Map.of("Laufbahn 1", List.of("75 m", "50 m"), "Sprunganlage 1", List.of("Weitsprung"), "Wurfanlage 1", List.of("Ballwurf")), places);

    Map<String, String> schedule = new TreeMap<>();
    // substring(11, 16) takes the hours and minutes from the timestamp, e.g. "09:30" from a time
    // whose date part fills the first 11 characters.
    for (JsonNode item : json(call("GET", "/competitions/" + id + "/schedule/", null)).get("scheduleItems")) {
      schedule.put(item.get("scheduleItem").get("disciplinePlace").get(0).get("discipline").get("fullName").asString(),
          item.get("scheduleItem").get("time").asString().substring(11, 16));
    }
    // 30-minute slots per place: the two sprints share the track one after the other
    assertEquals(Map.of("WK III Jungen 75 m", "09:00", "WK III Jungen Weitsprung", "09:00", "WK IV Mädchen 50 m", "09:30",
        "WK IV Mädchen Ballwurf", "09:00"), schedule);
  }

  @Test
  void overrideExistingReplacesTheCompetitionOfTheSameName() {
    ObjectNode event = TestData.portalEvent();
    int first = json(call("POST", "/competitions/portalimport", event)).get("id").asInt();

    // Imports the same event again with overrideExisting=true.
    HttpResponse<String> again = call("POST", "/competitions/portalimport?overrideExisting=true", event);

    assertEquals(201, again.statusCode(), again.body());
    assertNotEquals(first, json(again).get("id").asInt());
    // The replaced competition must be gone entirely, so its sub-resources answer 404.
    assertEquals(404, call("GET", "/competitions/" + first + "/ageclasses/", null).statusCode());
    assertEquals(1, countNamed(event.get("name").asString()));

    // one protected by an admin password stays
    int second = json(again).get("id").asInt();
    call("PUT", "/competitions/" + second + "/password", "geheim");
    // With the stored competition protected by a password, the override is refused. The protected
    // competition must still answer 200.
    HttpResponse<String> refused = call("POST", "/competitions/portalimport?overrideExisting=true", event);
    assertEquals(403, refused.statusCode(), refused.body());
    assertEquals("INVALID_PASSWORD", json(refused).get("errorCode").asString());
    assertEquals(200, call("GET", "/competitions/" + second + "/ageclasses/", null).statusCode());
  }

  @Nested
  class RefusedEvents {

    /**
     * Besides the status and error code, no competition of the event's name may remain, so a
     * refused import leaves nothing half-stored.
     */
    private void assertRefused(ObjectNode event, String errorCode) {
      HttpResponse<String> response = call("POST", "/competitions/portalimport", event);

      assertEquals(400, response.statusCode(), response.body());
      assertEquals(errorCode, json(response).get("errorCode").asString());
      assertEquals(0, countNamed(event.get("name").asString()));
    }

    @Test
    void eventWithoutWettkaempfe() {
      ObjectNode event = TestData.portalEvent();
      // Replaces the wettkaempfe array with an empty one.
      event.putArray("wettkaempfe");
      assertRefused(event, "ADAPT_XML_NOCOMP");
    }

    @Test
    void eventMixingSquadAndMatrixModes() {
      ObjectNode event = TestData.portalEvent();
      ((ObjectNode) event.get("wettkaempfe").get(1)).put("wettkampfModus", "VARIABEL");
      assertRefused(event, "MIXEDMODE_ERROR");
    }
  }
}
