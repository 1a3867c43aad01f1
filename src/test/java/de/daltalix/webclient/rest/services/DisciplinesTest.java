/*
 * Exercises the competition-scoped discipline JSON endpoints over HTTP. Static helpers build URLs
 * under /competitions/{id}/disciplines, assert the status and walk the returned JSON. Most tests
 * take a fresh competition from TestData and look up discipline IDs by name through disciplines.
 * They then fill heats with distribute and read the participant list back, flattened by starter
 * and heat into "lane:starter" strings for comparison. Error answers go through errorCode, which
 * checks the expected status before reading the code. The helpers are static and package-visible
 * so that other tests, such as ParticipantsTest calling distribute, reuse the same request paths.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.webclient.ws.client.WSClients;

import jakarta.xml.ws.Holder;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * The JSON endpoints of the disciplines of an imported competition with participants: WK III
 * Jungen (75 m, Weitsprung; two teams of three) and WK IV Mädchen (50 m, Ballwurf; one team).
 * Every portal starter is a team starter (team and sub-team index) of its discipline.
 */
class DisciplinesTest {

  /**
   * ID the tests pass where a discipline, schedule item or team must be unknown; every use expects
   * a 404 answer.
   */
  private static final int UNKNOWN_ID = 987_654_321;

  /** Discipline IDs by name. */
  static Map<String, Integer> disciplines(int competitionId) {
    Map<String, Integer> ids = new HashMap<>();
    for (JsonNode ageClass : get(competitionId, "/")) {
      // Each age class entry carries a disciplines array, and every discipline is keyed by its
      // plain name. A name that appears in two age classes keeps only the last ID, because put
      // overwrites. The fixture's names (75 m, Weitsprung, 50 m, Ballwurf) are all distinct, so
      // each lookup is unambiguous.
      ageClass.get("disciplines").forEach(d -> ids.put(d.get("discipline").get("name").asString(), d.get("discipline").get("disciplineId").asInt()));
    }
    return ids;
  }

  /**
   * The path is appended right after "/disciplines", so it must start with "/" or hold a full
   * subpath. For example "/settings" for competition 7 gives /competitions/7/disciplines/settings.
   * A status other than 200 fails the test with the body as message.
   */
  static JsonNode get(int competitionId, String path) {
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/disciplines" + path, null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /**
   * Unlike get, no status is asserted, so callers can check both 204 answers and error answers.
   * Headers go to call as alternating name/value strings, e.g. "Password" followed by its value.
   */
  static HttpResponse<String> put(int competitionId, String path, String body, String... headers) {
    return call("PUT", "/competitions/" + competitionId + "/disciplines" + path, body, headers);
  }

  static int scheduleItem(int competitionId, int disciplineId) {
    for (JsonNode item : json(call("GET", "/competitions/" + competitionId + "/schedule/", null)).get("scheduleItems")) {
      // Only the first disciplinePlace entry of each schedule item is compared, so an item is
      // found by its first discipline.
      if (item.get("scheduleItem").get("disciplinePlace").get(0).get("discipline").get("disciplineId").asInt() == disciplineId) {
        return item.get("scheduleItem").get("scheduleItemId").asInt();
      }
    }
    // Fails the test with the discipline ID as message when no schedule item names it.
    throw new AssertionError(disciplineId);
  }

  static void distribute(int competitionId, int disciplineId) {
    // autoDistribute takes a JSON array of schedule item IDs, not discipline IDs, so the
    // discipline is mapped to its schedule item first. A 204 without body means the heats were
    // filled.
    HttpResponse<String> response = put(competitionId, "/autoDistribute", "[" + scheduleItem(competitionId, disciplineId) + "]");
    assertEquals(204, response.statusCode(), response.body());
  }

  static JsonNode participantList(int competitionId, int disciplineId) {
    return get(competitionId, "/participantlist?discId=" + disciplineId);
  }

  /** "teamId/subTeamIndex" (team starters) or the athlete ID on the lane of the heat, null when free. */
  static String starter(JsonNode list, int heat, int lane) {
    // "lanes" is indexed lane first, then heat, with both numbers 1-based: lanes[lane-1][heat-1]
    // is the list of starters on that spot. The lane bound is tested first because the heat bound
    // reads lanes[lane-1]. Positions past either array are reported as free, so callers may probe
    // any lane.
    if (lane > list.get("lanes").size() || heat > list.get("lanes").get(lane - 1).size()) {
      return null;
    }
    JsonNode starters = list.get("lanes").get(lane - 1).get(heat - 1);
    if (starters.isEmpty()) {
      return null;
    }
    // Only the first entry on a spot is read. An athlete starter has a non-null athlete node and
    // yields its athleteId. Otherwise the team node is read, e.g. team 12 with sub-team 2 gives
    // "12/2".
    JsonNode participant = starters.get(0).get("participant");
    if (!participant.get("athlete").isNull()) {
      return participant.get("athlete").get("athleteId").asString();
    }
    // The "teamId/subTeamIndex" form lets tests build a request body by replacing "/" with
    // ",\"subTeamIndex\":". For example "12/1" becomes {"athleteOrTeamId":12,"subTeamIndex":1}.
    return participant.get("team").get("team").get("teamId").asInt() + "/" + participant.get("team").get("subTeamIndex").asInt();
  }

  static List<String> heat(JsonNode list, int heat) {
    List<String> starters = new ArrayList<>();
    // Runs over every lane of the list and skips free ones, so the result holds only occupied
    // positions. For example ["1:12/1","3:12/2"] when lane 2 is free. Its size is therefore the
    // number of starters in the heat.
    for (int lane = 1; lane <= list.get("lanes").size(); lane++) {
      String starter = starter(list, heat, lane);
      if (starter != null) {
        starters.add(lane + ":" + starter);
      }
    }
    return starters;
  }

  static String errorCode(HttpResponse<String> response, int status) {
    // The status is asserted first so that an unexpected status fails with the body shown, rather
    // than failing later on a missing errorCode field.
    assertEquals(status, response.statusCode(), response.body());
    return json(response).get("errorCode").asString();
  }

  /** The discipline entry of the aggregated settings (settings or participantssettings). */
  static JsonNode aggregated(int competitionId, String path, int disciplineId) {
    // Matches on the first entry of disciplineIds only. The path chooses between the two
    // aggregated reads, /settings and /participantssettings, which share this shape. A missing
    // discipline fails the test with its ID.
    for (JsonNode discipline : get(competitionId, path).get("aggregatedDisciplines").get("disciplines")) {
      if (discipline.get("disciplineIds").get(0).asInt() == disciplineId) {
        return discipline;
      }
    }
    throw new AssertionError(disciplineId);
  }

  @Test
  void listsTheDisciplinesPerAgeClass() {
    // Index-based access relies on the listing returning WK III before WK IV and each age class's
    // disciplines in fixture order. The attempt label differs by discipline kind: "Lauf" for the
    // run, "Versuch" for the jump.
    JsonNode ageClasses = get(TestData.competitionWithParticipants(), "/");
    assertEquals(2, ageClasses.size());
    JsonNode wk3 = ageClasses.get(0).get("disciplines");
    assertEquals("75 m", wk3.get(0).get("discipline").get("name").asString());
    assertEquals("Weitsprung", wk3.get(1).get("discipline").get("name").asString());
    assertEquals(8, wk3.get(0).get("discipline").get("maxParticipantsPerHeat").asInt());
    assertEquals(2, wk3.get(0).get("participantInfo").get("noOfTeams").asInt());
    assertEquals("Lauf", wk3.get(0).get("attemptLabel").asString());
    assertEquals("Versuch", wk3.get(1).get("attemptLabel").asString());
    assertEquals(List.of("50 m", "Ballwurf"), List.of(ageClasses.get(1).get("disciplines").get(0).get("discipline").get("name").asString(),
        ageClasses.get(1).get("disciplines").get(1).get("discipline").get("name").asString()));
  }

  @Test
  void settingsHoldAttemptsAndAnnotation() {
    int competitionId = TestData.competitionWithParticipants();
    JsonNode settings = get(competitionId, "/settings");
    assertEquals(2, settings.get("ageClassDisciplines").size());
    // Two age classes with two disciplines each give four aggregated entries. Each is found by
    // discipline ID rather than by position.
    assertEquals(4, settings.get("aggregatedDisciplines").get("disciplines").size());
    JsonNode jump = aggregated(competitionId, "/settings", disciplines(competitionId).get("Weitsprung"));
    // The attempts setting is read back as resultsPerRow of the result table type. It is 1 before
    // any change and follows the attempts value after a PUT.
    assertEquals(1, jump.get("discipline").get("resultTableType").get("resultsPerRow").asInt());
    assertTrue(jump.get("annotation").isNull());
    assertEquals("WK III Jungen", jump.get("ageClasses").get(0).get("name").asString());
  }

  @Test
  void setSettingsShowInTheNextRead() {
    int competitionId = TestData.competitionWithParticipants();
    int jump = disciplines(competitionId).get("Weitsprung");
    // The body is an array of entries, each naming the discipline IDs it applies to with attempts,
    // annotation and specialParameters. A 204 with no body signals success, so the change is
    // verified by a separate read.
    HttpResponse<String> response = put(competitionId, "/settings",
        "[{\"disciplineIds\":[" + jump + "],\"attempts\":3,\"annotation\":\"Nasse Grube\",\"specialParameters\":[]}]");
    assertEquals(204, response.statusCode(), response.body());
    JsonNode settings = aggregated(competitionId, "/settings", jump);
    assertEquals(3, settings.get("discipline").get("resultTableType").get("resultsPerRow").asInt());
    assertEquals("Nasse Grube", settings.get("annotation").asString());
  }

  @Nested
  class SettingsValidation {

    @Test
    void fewerAttemptsThanResultsNeedForce() {
      int competitionId = TestData.competitionWithParticipants();
      int jump = disciplines(competitionId).get("Weitsprung");
      String threeAttempts = "[{\"disciplineIds\":[" + jump + "],\"attempts\":3,\"specialParameters\":[]}]";
      String twoAttempts = threeAttempts.replace("\"attempts\":3", "\"attempts\":2");
      assertEquals(204, put(competitionId, "/settings", threeAttempts).statusCode());
      distribute(competitionId, jump);
      assertEquals(200, call("PUT", "/competitions/" + competitionId + "/disciplines/" + jump + "/results/heat/1/lane/1/attempt/3",
          "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.12}").statusCode());

      // Without the force flag the server answers 500 with HIGHER_ATTEMPS_ALREADY_ASSIGNED and
      // keeps resultsPerRow at 3. With forceAttemptChange=true the same body succeeds and the
      // value drops to 2.
      assertEquals("HIGHER_ATTEMPS_ALREADY_ASSIGNED", errorCode(put(competitionId, "/settings", twoAttempts), 500));
      assertEquals(3, aggregated(competitionId, "/settings", jump).get("discipline").get("resultTableType").get("resultsPerRow").asInt());

      assertEquals(204, put(competitionId, "/settings?forceAttemptChange=true", twoAttempts).statusCode());
      assertEquals(2, aggregated(competitionId, "/settings", jump).get("discipline").get("resultTableType").get("resultsPerRow").asInt());
    }
  }

  @Test
  void participantsSettingsHoldTheDistributionSettings() {
    int competitionId = TestData.competitionWithParticipants();
    JsonNode sprint = aggregated(competitionId, "/participantssettings", disciplines(competitionId).get("75 m"));
    // Compares the serialized settings text, so the field order and the exact set of flags in the
    // answer must match the string.
    assertEquals("{\"ageClassGroup\":true,\"fillFastedHeats\":false,\"genderGroup\":false,\"sorting\":\"NONE\",\"teamGroup\":false}",
        sprint.get("settings").toString());
    assertEquals(2, get(competitionId, "/participantssettings").get("ageClassDisciplines").size());
  }

  @Test
  void setParticipantsSettingsShowInTheNextRead() {
    int competitionId = TestData.competitionWithParticipants();
    int sprint = disciplines(competitionId).get("75 m");
    // Distributing first clears changedSinceAutoDistribution. The settings PUT after it must set
    // the flag again, and the last assertion checks exactly that.
    distribute(competitionId, sprint);
    HttpResponse<String> response = put(competitionId, "/participantssettings", "[{\"disciplineIds\":[" + sprint
        + "],\"settings\":{\"ageClassGroup\":true,\"fillFastedHeats\":false,\"genderGroup\":false,\"sorting\":\"NONE\",\"teamGroup\":true}}]");
    assertEquals(204, response.statusCode(), response.body());
    JsonNode settings = aggregated(competitionId, "/participantssettings", sprint);
    assertTrue(settings.get("settings").get("teamGroup").asBoolean());
    // a changed setting makes the distribution outdated
    assertTrue(settings.get("discipline").get("changedSinceAutoDistribution").asBoolean());
  }

  @Nested
  class HeightLists {

    @Test
    void setHeightListIsListed() {
      int competitionId = TestData.competitionWithParticipants();
      int jump = disciplines(competitionId).get("Weitsprung");
      // A fresh competition has no height lists. After one PUT exactly one is listed, with the
      // heights in the given order. defaultNoOfHeights is 12, a value the request does not carry.
      assertEquals(0, get(competitionId, "/heightlists").size());
      assertEquals(204, put(competitionId, "/" + jump + "/heightlist", "[100,105,110,115]").statusCode());
      JsonNode heightLists = get(competitionId, "/heightlists");
      assertEquals(1, heightLists.size());
      assertEquals(jump, heightLists.get(0).get("discipline").get("disciplineId").asInt());
      assertEquals("[100,105,110,115]", heightLists.get(0).get("heights").toString());
      assertEquals(12, heightLists.get(0).get("defaultNoOfHeights").asInt());
    }

    @Test
    void disciplineOfAnotherCompetition() {
      // Each competitionWithParticipants call is taken to give a separate competition. The ID read
      // from the first is therefore foreign to the second, and the PUT is refused with 404.
      int other = disciplines(TestData.competitionWithParticipants()).get("Weitsprung");
      int competitionId = TestData.competitionWithParticipants();
      assertEquals("DISC_NOT_FOUND_IN_COMPETITION", errorCode(put(competitionId, "/" + other + "/heightlist", "[100]"), 404));
    }
  }

  @Test
  void heatSquadsNameTheSquadsOfEachHeat() throws Exception {
    int competitionId = TestData.importedCompetition();
    int sprint = disciplines(competitionId).get("50 m");
    // Squad placement is switched on before the JTFO import and the distribution. The fixture's
    // registration then yields one heat with one assigned squad.
    ParticipantsTest.useSquads(sprint);
    assertEquals(200, call("POST", "/competitions/" + competitionId + "/participants/jtfoimport", TestData.fixture("jtfo_participants.json")).statusCode());
    distribute(competitionId, sprint);
    JsonNode heats = get(competitionId, "/" + sprint + "/heats/squads");
    assertEquals(1, heats.size());
    assertEquals(1, heats.get(0).get("heatNo").asInt());
    assertEquals(1, heats.get(0).get("assignedSquads").size());
    // An unknown discipline ID gives DISC_ID_NOT_FOUND. A discipline of another competition gives
    // DISC_NOT_FOUND_IN_COMPETITION instead.
    assertEquals("DISC_ID_NOT_FOUND", errorCode(call("GET", "/competitions/" + competitionId + "/disciplines/" + UNKNOWN_ID + "/heats/squads", null), 404));
  }

  @Nested
  class AutoDistribution {

    @Test
    void putsTheStartersIntoHeatsOfThePlace() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      // The flag is set before any distribution and cleared after it. Two teams of three make six
      // starters, all in heat 1 on lanes 1 to 6, since 8 fit a heat. The noOfStarters field of the
      // "/" listing counts the same six.
      assertTrue(participantList(competitionId, sprint).get("changedSinceAutoDistribution").asBoolean());
      distribute(competitionId, sprint);
      JsonNode list = participantList(competitionId, sprint);
      assertEquals(6, heat(list, 1).size());
      assertTrue(heat(list, 2).isEmpty());
      assertTrue(heat(list, 1).get(5).startsWith("6:"));
      assertEquals("Laufbahn 1", list.get("placesOfHeats").get(0).get("name").asString());
      assertFalse(list.get("changedSinceAutoDistribution").asBoolean());
      assertEquals(6, get(competitionId, "/").get(0).get("disciplines").get(0).get("participantInfo").get("noOfStarters").asInt());
    }

    @Test
    void fillsHeatsUpToTheLanesOfThePlace() {
      int competitionId = TestData.importedCompetition();
      // the fixture's WK III with a third team of three: 9 starters, 8 lanes on the track
      ArrayNode registrations = (ArrayNode) ServerHarness.JSON.readTree(TestData.fixture("jtfo_participants.json"));
      ObjectNode third = (ObjectNode) registrations.get(0).get("mannschaften").get(0).deepCopy();
      third.put("id", 503);
      third.put("name", "Gymnasium Nord II");
      third.get("teilnehmende").forEach(a -> ((ObjectNode) a).put("id", a.get("id").asInt() + 100));
      third.get("starts").forEach(s -> s.get("starter").forEach(st -> {
        ArrayNode ids = (ArrayNode) st.get("teilnehmer");
        int id = ids.get(0).asInt();
        // removeAll empties the array, so each starter keeps just its first athlete ID, shifted by
        // 100.
        ids.removeAll().add(id + 100);
      }));
      ((ArrayNode) registrations.get(0).get("mannschaften")).add(third);
      assertEquals(200, call("POST", "/competitions/" + competitionId + "/participants/jtfoimport", registrations).statusCode());

      int sprint = disciplines(competitionId).get("75 m");
      distribute(competitionId, sprint);
      JsonNode list = participantList(competitionId, sprint);
      // Nine starters on eight lanes: heat 1 fills all 8, and the ninth opens heat 2 on lane 1.
      assertEquals(8, heat(list, 1).size());
      assertEquals(1, heat(list, 2).size());
      assertTrue(heat(list, 2).get(0).startsWith("1:"));
    }

    @Test
    void needsThePasswordOnceOneIsSet() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      // Once a password is set, autoDistribute needs a matching Password header. A missing header
      // and a wrong value both give 403 INVALID_PASSWORD and leave heat 1 empty. Only the matching
      // value distributes the six starters.
      assertEquals(204, call("PUT", "/competitions/" + competitionId + "/password", "geheim").statusCode());
      String items = "[" + scheduleItem(competitionId, sprint) + "]";
      assertEquals("INVALID_PASSWORD", errorCode(put(competitionId, "/autoDistribute", items), 403));
      assertEquals("INVALID_PASSWORD", errorCode(put(competitionId, "/autoDistribute", items, "Password", "falsch"), 403));
      assertTrue(heat(participantList(competitionId, sprint), 1).isEmpty());
      assertEquals(204, put(competitionId, "/autoDistribute", items, "Password", "geheim").statusCode());
      assertEquals(6, heat(participantList(competitionId, sprint), 1).size());
    }
  }

  @Test
  void markPrintedLocksTheList() {
    int competitionId = TestData.competitionWithParticipants();
    int sprint = disciplines(competitionId).get("75 m");
    // markPrinted takes discipline IDs in the query and a boolean body: true locks the list, false
    // unlocks it. The lock also shows as participantsLocked in the "/" listing, where index 0/0 is
    // the 75 m.
    assertEquals(204, put(competitionId, "/markPrinted?disciplineIds=" + sprint, "true").statusCode());
    assertEquals("LOCKED", participantList(competitionId, sprint).get("locked").asString());
    assertTrue(get(competitionId, "/").get(0).get("disciplines").get(0).get("discipline").get("participantsLocked").asBoolean());
    assertEquals(204, put(competitionId, "/markPrinted?disciplineIds=" + sprint, "false").statusCode());
    assertEquals("UNLOCKED", participantList(competitionId, sprint).get("locked").asString());
    assertEquals("DISC_ID_NOT_FOUND", errorCode(put(competitionId, "/markPrinted?disciplineIds=" + UNKNOWN_ID, "true"), 404));
  }

  @Test
  void markSchedulePrintedLocksItsDisciplines() {
    int competitionId = TestData.competitionWithParticipants();
    int jump = disciplines(competitionId).get("Weitsprung");
    int item = scheduleItem(competitionId, jump);
    // markSchedulePrinted works on schedule item IDs and locks the disciplines of that item. An
    // unknown item gives 404 SCHEDULE_ITEM_NOT_FOUND.
    assertEquals(204, put(competitionId, "/markSchedulePrinted?scheduleIds=" + item, "true").statusCode());
    assertEquals("LOCKED", participantList(competitionId, jump).get("locked").asString());
    assertEquals(204, put(competitionId, "/markSchedulePrinted?scheduleIds=" + item, "false").statusCode());
    assertEquals("UNLOCKED", participantList(competitionId, jump).get("locked").asString());
    assertEquals("SCHEDULE_ITEM_NOT_FOUND", errorCode(put(competitionId, "/markSchedulePrinted?scheduleIds=" + UNKNOWN_ID, "true"), 404));
  }

  @Nested
  class MarkDistributed {

    @Test
    void clearsTheChangedFlag() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      // markDistributed clears the changed flag without distributing anything; no heat has been
      // filled in this test.
      assertEquals(204, put(competitionId, "/markDistributed", "[" + sprint + "]").statusCode());
      assertFalse(participantList(competitionId, sprint).get("changedSinceAutoDistribution").asBoolean());
    }

    @Test
    void refusesStartersOnLanesThePlaceLacks() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      distribute(competitionId, sprint);
      String teamStarter = starter(participantList(competitionId, sprint), 1, 1);
      // Position 9 lies beyond the track's 8 lanes. The move itself is accepted with 200, but
      // markDistributed then refuses with 409 LANES_NOT_MATCHING, and the flag stays set.
      assertEquals(200, put(competitionId, "/" + sprint + "/heat/1/position/9", "{\"athleteOrTeamId\":" + teamStarter.replace("/", ",\"subTeamIndex\":") + "}").statusCode());
      assertEquals("LANES_NOT_MATCHING", errorCode(put(competitionId, "/markDistributed", "[" + sprint + "]"), 409));
      assertTrue(participantList(competitionId, sprint).get("changedSinceAutoDistribution").asBoolean());
    }

    @Test
    void refusesGroupsLargerThanThePlace() {
      int competitionId = TestData.competitionWithParticipants();
      int jump = disciplines(competitionId).get("Weitsprung");
      distribute(competitionId, jump);
      // The six distributed jump starters form one group. Replacing the place types with a single
      // place of maxGroupSize 4 makes that group too large, so markDistributed answers 409
      // GROUP_SIZE_EXCEEDED. The body is an array of arrays of place entries.
      assertEquals(204, call("PUT", "/competitions/" + competitionId + "/disciplineplaces/types",
          "[[{\"disciplinePlace\":{\"typeId\":\"SPRUNGANLAGE\",\"indexInType\":1,\"name\":\"Sprunganlage 1\",\"maxGroupSize\":4}}]]").statusCode());
      assertEquals("GROUP_SIZE_EXCEEDED", errorCode(put(competitionId, "/markDistributed", "[" + jump + "]"), 409));
    }
  }

  @Nested
  class SetParticipant {

    @Test
    void movesTheStarterToTheHeatPosition() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      distribute(competitionId, sprint);
      String moved = starter(participantList(competitionId, sprint), 1, 2);
      // Moves the starter on heat 1, lane 2 to heat 2, position 3. The answer body is the updated
      // participant list, so it is inspected directly. Lane 2 of heat 1 stays free rather than
      // closing up, leaving 5 starters in heat 1.
      HttpResponse<String> response = put(competitionId, "/" + sprint + "/heat/2/position/3?checkHeatPlaceAssigment=true",
          "{\"athleteOrTeamId\":" + moved.replace("/", ",\"subTeamIndex\":") + "}");
      assertEquals(200, response.statusCode(), response.body());
      JsonNode list = json(response);
      assertEquals(List.of("3:" + moved), heat(list, 2));
      assertEquals(5, heat(list, 1).size());
      assertNull(starter(list, 1, 2));
      assertTrue(list.get("changedSinceAutoDistribution").asBoolean());
      // the new heat runs on the discipline's place
      assertEquals("Laufbahn 1", list.get("placesOfHeats").get(1).get("name").asString());
      // Comparing with a fresh GET shows the move was stored, not only returned.
      assertEquals(heat(list, 2), heat(participantList(competitionId, sprint), 2));
    }

    @Test
    void swapsWithTheStarterOnThePosition() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      distribute(competitionId, sprint);
      JsonNode before = participantList(competitionId, sprint);
      String first = starter(before, 1, 1);
      String sixth = starter(before, 1, 6);
      // Moving onto an occupied position swaps the two starters: the one from lane 6 ends up on
      // lane 1.
      JsonNode after = json(put(competitionId, "/" + sprint + "/heat/1/position/6", "{\"athleteOrTeamId\":" + first.replace("/", ",\"subTeamIndex\":") + "}"));
      assertEquals(first, starter(after, 1, 6));
      assertEquals(sixth, starter(after, 1, 1));
    }

    @Test
    void unknownStarterOrDiscipline() {
      int competitionId = TestData.competitionWithParticipants();
      int sprint = disciplines(competitionId).get("75 m");
      // The first call has a known discipline but an unknown team in the body. The second has an
      // unknown discipline in the path. Each gets its own 404 code.
      assertEquals("TEAM_ID_NOT_FOUND", errorCode(put(competitionId, "/" + sprint + "/heat/1/position/1", "{\"athleteOrTeamId\":" + UNKNOWN_ID + "}"), 404));
      assertEquals("DISC_ID_NOT_FOUND", errorCode(put(competitionId, "/" + UNKNOWN_ID + "/heat/1/position/1", "{\"athleteOrTeamId\":1}"), 404));
    }
  }

  @Nested
  class ParticipantList {

    @Test
    void showsTheDisciplineListWithItsPlaces() {
      int competitionId = TestData.competitionWithParticipants();
      int jump = disciplines(competitionId).get("Weitsprung");
      distribute(competitionId, jump);
      JsonNode list = participantList(competitionId, jump);
      // The jump has distance results and no lanes, and its only available place is "Sprunganlage
      // 1". The places array holds the one place in use.
      assertEquals("DISTANCE", list.get("resultType").asString());
      assertFalse(list.get("inLanes").asBoolean());
      assertEquals("UNLOCKED", list.get("locked").asString());
      assertEquals(6, heat(list, 1).size());
      assertEquals("Sprunganlage 1", list.get("availablePlaces").get(0).get("place").get("name").asString());
      assertEquals(1, list.get("places").size());
    }

    @Test
    void refusesDisciplinesWithDifferentResults() {
      int competitionId = TestData.competitionWithParticipants();
      Map<String, Integer> ids = disciplines(competitionId);
      // Repeating discId asks for one combined list. The run and the jump have different result
      // kinds, so the server answers 400 DISC_PARTRES_MISMATCH_P1.
      assertEquals("DISC_PARTRES_MISMATCH_P1", errorCode(call("GET", "/competitions/" + competitionId + "/disciplines/participantlist?discId="
          + ids.get("75 m") + "&discId=" + ids.get("Weitsprung"), null), 400));
    }

    @Test
    void disciplineOfAnotherCompetition() {
      // The first competitionWithParticipants call only supplies a discipline ID foreign to the
      // competition of the second call.
      int other = disciplines(TestData.competitionWithParticipants()).get("75 m");
      assertEquals("DISC_NOT_FOUND_IN_COMPETITION", errorCode(call("GET", "/competitions/" + TestData.competitionWithParticipants()
          + "/disciplines/participantlist?discId=" + other, null), 404));
    }
  }

  @Test
  void heatResultPrintHashIsMarkedPrinted() {
    int competitionId = TestData.competitionWithParticipants();
    int jump = disciplines(competitionId).get("Weitsprung");
    distribute(competitionId, jump);
    // The hash of heat 1 sits under key "1" of idHashMap and stays the same across two reads while
    // nothing changes. Posting it with a print date stores both in the heat's printState.
    String hash = get(competitionId, "/" + jump + "/heats/1/results/printhash").get("idHashMap").get("1").asString();
    assertEquals(hash, get(competitionId, "/" + jump + "/heats/1/results/printhash").get("idHashMap").get("1").asString());

    assertEquals(204, put(competitionId, "/" + jump + "/heats/1/results/printed", "{\"printDate\":\"2025-06-12T10:00:00.000Z\",\"hash\":\"" + hash + "\"}").statusCode());
    JsonNode printState = json(call("GET", "/competitions/" + competitionId + "/disciplines/" + jump + "/results/heat/1", null)).get("printState");
    assertEquals(hash, printState.get("hash").asString());
    assertEquals("2025-06-12T10:00:00.000Z", printState.get("printDate").asString());

    // a new result changes what the printed list would show
    call("PUT", "/competitions/" + competitionId + "/disciplines/" + jump + "/results/heat/1/lane/1/attempt/1", "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.12}");
    assertNotEquals(hash, get(competitionId, "/" + jump + "/heats/1/results/printhash").get("idHashMap").get("1").asString());
    // Asking for heat 7, which no distribution created, gives 500
    // SCHEDULE_ITEM_NOT_FOUND_FOR_DISC.
    assertEquals("SCHEDULE_ITEM_NOT_FOUND_FOR_DISC", errorCode(call("GET", "/competitions/" + competitionId + "/disciplines/" + jump + "/heats/7/results/printhash", null), 500));
  }

  @Nested
  class ReplaceAthleteRegistration {

    /** Weitsprung of a new competition as a discipline of single athletes, distributed: athletes on positions 1 to 6. */
    private int singleAthleteJump(int competitionId) throws Exception {
      // getDisciplineInfo fills the Holder out parameters. The competition Holder is passed but
      // never read. Team is switched off on the result table type and written back through
      // modifyDisciplin inside one SquadsTest.inTrx call. The later distribution then places
      // single athletes, so starter returns athlete IDs.
      int jump = disciplines(competitionId).get("Weitsprung");
      SquadsTest.inTrx(() -> {
        Holder<DisciplineType> discipline = new Holder<>();
        WSClients.getDataRetrievalService().getDisciplineInfo(jump, null, null, discipline, new Holder<CompetitionType>());
        discipline.value.getResultTableType().setTeam(false);
        return WSClients.getCompetitionManagementService().modifyDisciplin(jump, discipline.value, true, false, false, false, false);
      });
      distribute(competitionId, jump);
      return jump;
    }

    @Test
    void replacesTheAthleteOnTheLane() throws Exception {
      int competitionId = TestData.competitionWithParticipants();
      int jump = singleAthleteJump(competitionId);
      JsonNode before = participantList(competitionId, jump);
      String replaced = starter(before, 1, 1);
      String replacing = starter(before, 1, 6);
      // The lane replace takes the old and new discipline and the new athlete. The athlete from
      // lane 6 is put onto heat 1, lane 1. Afterwards lane 1 holds that athlete, the replaced one
      // is gone, and heat 1 drops to 5 starters, so lane 6 is not kept as a duplicate. The answer
      // is a JSON array.
      HttpResponse<String> response = put(competitionId, "/heats/1/lanes/1",
          "{\"oldDisciplineId\":" + jump + ",\"newDisciplineId\":" + jump + ",\"newParticipantId\":" + replacing + "}");
      assertEquals(200, response.statusCode(), response.body());
      assertTrue(json(response).isArray());
      JsonNode after = participantList(competitionId, jump);
      assertEquals(replacing, starter(after, 1, 1));
      assertFalse(heat(after, 1).stream().anyMatch(s -> s.endsWith(":" + replaced)), heat(after, 1).toString());
      assertEquals(5, heat(after, 1).size());
    }

    @Test
    void refusesAthletesOfAnotherCompetitionAndTeamStarters() throws Exception {
      int other = TestData.competitionWithParticipants();
      // The foreign athlete comes from a separate competition set up first, so the second
      // competition reports 404 ATHLETE_NOT_FOUND_IN_COMPETITION. Naming the distributed team
      // sprint as oldDisciplineId gives 400 NO_ATHLETE_DISCIPLINE.
      String foreignAthlete = starter(participantList(other, singleAthleteJump(other)), 1, 1);
      int competitionId = TestData.competitionWithParticipants();
      assertEquals("ATHLETE_NOT_FOUND_IN_COMPETITION", errorCode(put(competitionId, "/heats/1/lanes/1", "{\"newParticipantId\":" + foreignAthlete + "}"), 404));

      int sprint = disciplines(competitionId).get("75 m");
      distribute(competitionId, sprint);
      assertEquals("NO_ATHLETE_DISCIPLINE", errorCode(put(competitionId, "/heats/1/lanes/1", "{\"oldDisciplineId\":" + sprint + "}"), 400));
    }
  }
}
