package de.daltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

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
    try (InputStream in = TestData.class.getResourceAsStream("/fixtures/" + name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The portal event under a new unique name. */
  public static ObjectNode portalEvent() {
    ObjectNode event = (ObjectNode) ServerHarness.JSON.readTree(fixture("portal_event.json"));
    event.put("name", "Kreisfinale " + UUID.randomUUID());
    return event;
  }

  /** Imports a new competition from the portal event and returns its id. */
  public static int importedCompetition() {
    HttpResponse<String> response = ServerHarness.call("POST", "/competitions/portalimport", portalEvent());
    assertEquals(201, response.statusCode(), response.body());
    return ServerHarness.json(response).get("id").asInt();
  }

  /** An imported competition with the fixture's participants. */
  public static int competitionWithParticipants() {
    int competitionId = importedCompetition();
    HttpResponse<String> response = ServerHarness.call("POST", "/competitions/" + competitionId + "/participants/jtfoimport",
        fixture("jtfo_participants.json"));
    assertEquals(200, response.statusCode(), response.body());
    return competitionId;
  }
}
