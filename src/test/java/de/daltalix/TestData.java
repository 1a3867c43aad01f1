/*
 * Provides competitions in three stages, each built on the one before: importedCompetition, then
 * competitionWithParticipants, then competitionWithResults, all through the running server's REST
 * API. Every call creates a new competition with a random name, so tests do not share data. Each
 * step asserts the expected status code and uses the response body as the failure message, so a
 * broken step reports what the server answered.
 */
package de.daltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Builds test competitions the way users do: a portal event (fixtures/portal_event.json: sport LA,
 * WK III Jungen with 75 m and Weitsprung, WK IV Mädchen with 50 m and Ballwurf) imported through
 * POST /competitions/portalimport under a unique name, then the portal registrations
 * (fixtures/jtfo_participants.json: two teams of three in WK III, one in WK IV) through the
 * participants' JTFO import.
 */
public final class TestData {

  private TestData() {
  }

  public static String fixture(String name) {
    // Reads from the test classpath. A missing fixture makes in null, so readAllBytes throws
    // NullPointerException rather than IOException.
    try (InputStream in = TestData.class.getResourceAsStream("/fixtures/" + name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The portal event under a new unique name. */
  public static ObjectNode portalEvent() {
    ObjectNode event = (ObjectNode) ServerHarness.JSON.readTree(fixture("portal_event.json"));
    // Overwrites the fixture's name with a random suffix so that every import gets a distinct name
    // in the shared database.
    event.put("name", "Kreisfinale " + UUID.randomUUID());
    return event;
  }

  /** Imports a new competition from the portal event and returns its id. */
  public static int importedCompetition() {
    HttpResponse<String> response = ServerHarness.call("POST", "/competitions/portalimport", portalEvent());
    assertEquals(201, response.statusCode(), response.body());
    // The 201 response body carries the new competition's id.
    return ServerHarness.json(response).get("id").asInt();
  }

  /** An imported competition with the fixture's participants. */
  public static int competitionWithParticipants() {
    int competitionId = importedCompetition();
    // The fixture is passed as a String, so send posts the file's JSON text unchanged instead of
    // serializing it again.
    HttpResponse<String> response = ServerHarness.call("POST", "/competitions/" + competitionId + "/participants/jtfoimport",
        fixture("jtfo_participants.json"));
    assertEquals(200, response.statusCode(), response.body());
    return competitionId;
  }

  /**
   * A competition with participants distributed into heats and a result for every starter: in
   * lane n a time of 10+n seconds or a distance of 3+n/10 metres, as the discipline ranks.
   */
  public static int competitionWithResults() {
    int competitionId = competitionWithParticipants();
    String base = "/competitions/" + competitionId;
    List<Integer> scheduleItemIds = new ArrayList<>();
    // Collects every schedule item id so that all disciplines can be distributed in a single call.
    ServerHarness.json(ServerHarness.call("GET", base + "/schedule/", null)).get("scheduleItems")
        .forEach(item -> scheduleItemIds.add(item.get("scheduleItem").get("scheduleItemId").asInt()));
    // Distributes the participants of all those items, so the result views read below contain
    // lanes with participants.
    assertEquals(204, ServerHarness.call("PUT", base + "/disciplines/autoDistribute", scheduleItemIds).statusCode());
    for (int scheduleItemId : scheduleItemIds) {
      JsonNode heats = ServerHarness.json(ServerHarness.call("GET", base + "/disciplines/" + scheduleItemId + "/results/", null));
      // The table type decides what kind of result is entered: disciplines where lower values rank
      // higher get times, the others get distances.
      boolean time = heats.get("resultTableType").get("lowerValuesAreHigherRanked").asBoolean();
      for (JsonNode lane : heats.get("laneResults")) {
        for (JsonNode cell : lane) {
          // Lanes without a participant get no result.
          if (cell.get("participant").isNull()) {
            continue;
          }
          int laneNo = cell.get("laneNo").asInt();
          // Lane 3 gives 13 seconds or 3.3 metres; dividing by 10.0 rather than 10 keeps the
          // distance fractional.
          String result = time ? "{\"type\":\"TIME\",\"timeInSeconds\":" + (10 + laneNo) + "}"
              : "{\"type\":\"DISTANCE\",\"distanceInMeter\":" + (3 + laneNo / 10.0) + "}";
          // Every result goes into attempt 1 of its own discipline, heat and lane, each taken from
          // the cell.
          HttpResponse<String> response = ServerHarness.call("PUT", base + "/disciplines/" + cell.get("disciplineId").asInt()
              + "/results/heat/" + cell.get("heatNo").asInt() + "/lane/" + laneNo + "/attempt/1", result);
          assertEquals(200, response.statusCode(), response.body());
        }
      }
    }
    return competitionId;
  }
}
