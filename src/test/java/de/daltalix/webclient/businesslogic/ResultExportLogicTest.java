/*
 * Builds a competition with participants, distributes the starters of every schedule item, and
 * enters results for both WK III disciplines through the results endpoints. It then reads the
 * portal export and checks the upload object of each wettkampf. WK IV gets no results, so it must
 * come back with a warning instead of OK.
 */
package de.daltalix.webclient.businesslogic;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daltalix.TestData;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

class ResultExportLogicTest {

  /**
   * Enters one result per starter in heat 1 of the discipline: the values of a team (by portal id)
   * in the order of its starters.
   */
  private static void enterResults(int competitionId, int disciplineId, String type, String field, Map<String, double[]> values) {
    // Each lane of heat 1 names a team starter, whose portal id and 1-based subTeamIndex pick the
    // value. For example, subTeamIndex 2 of JTFO_502 gets 4.3 in the jump. Every entry must be
    // accepted with 200.
    String path = "/competitions/" + competitionId + "/disciplines/" + disciplineId + "/results/heat/1";
    for (JsonNode lane : json(call("GET", path, null)).get("results")) {
      JsonNode starter = lane.get("participant").get("team");
      double value = values.get(starter.get("team").get("externalCompetitionSystemId").asString())[starter.get("subTeamIndex").asInt() - 1];
      HttpResponse<String> response = call("PUT", path + "/lane/" + lane.get("laneNo").asInt() + "/attempt/1",
          "{\"type\":\"" + type + "\",\"" + field + "\":" + value + "}");
      assertEquals(200, response.statusCode(), response.body());
    }
  }

  @Test
  void resultsGoToThePortalPerWettkampfWithTeamPlaces() {
    int competitionId = TestData.competitionWithParticipants();
    List<Integer> scheduleItemIds = new ArrayList<>();
    json(call("GET", "/competitions/" + competitionId + "/schedule/", null)).get("scheduleItems")
        .forEach(item -> scheduleItemIds.add(item.get("scheduleItem").get("scheduleItemId").asInt()));
    // Distributes starters for all schedule items first, and must answer 204, so that heat 1 has
    // lanes to enter results into.
    assertEquals(204, call("PUT", "/competitions/" + competitionId + "/disciplines/autoDistribute", scheduleItemIds).statusCode());
    // Disciplines are keyed by the combined external id, which is how the test looks them up
    // below.
    Map<String, Integer> disciplineIds = new HashMap<>();
    for (JsonNode group : json(call("GET", "/competitions/" + competitionId + "/disciplines/", null))) {
      group.get("disciplines").forEach(disc -> disciplineIds.put(disc.get("discipline").get("externalCompetitionSystemId").asString(),
          disc.get("discipline").get("disciplineId").asInt()));
    }
    // WK III only; the overall evaluation turns distances into negative times, so the best jump
    // leads. Team 502 has the two best jumps (4.50, 4.30), team 501 the third: places count teams.
    enterResults(competitionId, disciplineIds.get("JTFO_101/JTFO_1001"), "TIME", "timeInSeconds",
        Map.of("JTFO_501", new double[] {10.5, 11.0, 11.5}, "JTFO_502", new double[] {10.8, 12.0, 12.5}));
    enterResults(competitionId, disciplineIds.get("JTFO_101/JTFO_1002"), "DISTANCE", "distanceInMeter",
        Map.of("JTFO_501", new double[] {4.2, 4.0, 3.9}, "JTFO_502", new double[] {4.5, 4.3, 3.8}));

    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/portalresults", null);

    assertEquals(200, response.statusCode(), response.body());
    JsonNode results = json(response);
    assertEquals(4711, results.get("extCompId").asInt());
    JsonNode wk3 = results.get("wettkaempfe").get(0);
    assertEquals(101, wk3.get("id").asInt());
    assertEquals("OK", wk3.get("uploadStatus").asString());
    List<String> ergebnisse = new ArrayList<>();
    // Each entry is flattened to "mannschaftId platz ergebnis". Team 502 ranks first with its best
    // jump negated to -4.50, and team 501 ranks second with -4.20, its own best.
    wk3.get("uploadObject").get("ergebnisse").forEach(e -> ergebnisse.add(e.get("mannschaftId").asInt() + " " + e.get("platz").asInt() + " " + e.get("ergebnis").asString()));
    assertEquals(List.of("502 1 -4.50", "501 2 -4.20"), ergebnisse);
    JsonNode wk4 = results.get("wettkaempfe").get(1);
    assertEquals(102, wk4.get("id").asInt());
    // Nothing was entered for WK IV, so its status is WARNUNG and it lists the result providers
    // concerned.
    assertEquals("WARNUNG", wk4.get("uploadStatus").asString());
    assertFalse(wk4.get("warningResultProviderIds").isEmpty());
  }
}
