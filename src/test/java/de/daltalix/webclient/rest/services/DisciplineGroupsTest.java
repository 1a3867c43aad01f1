/*
 * Reads the discipline groups of the competition from TestData.competitionWithParticipants and
 * checks the first age class in detail and the second one only by its team count.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daltalix.TestData;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The discipline groups per age class of an imported competition with participants: every
 * portal group holds one discipline.
 */
class DisciplineGroupsTest {

  @Test
  void listsTheGroupsOfEveryAgeClass() {
    HttpResponse<String> response = call("GET", "/competitions/" + TestData.competitionWithParticipants() + "/disciplinegroups/", null);
    assertEquals(200, response.statusCode(), response.body());
    JsonNode ageClasses = json(response);
    // Two age classes come back. The first is WK III Jungen, with one group for 75 m and one for
    // Weitsprung.
    assertEquals(2, ageClasses.size());
    JsonNode wk3 = ageClasses.get(0);
    assertEquals("WK III Jungen", wk3.get("ageClass").get("name").asString());
    JsonNode groups = wk3.get("disciplineGroups");
    assertEquals(2, groups.size());
    assertEquals("75 m", groups.get(0).get("disciplines").get(0).get("discipline").get("name").asString());
    assertEquals("Weitsprung", groups.get(1).get("disciplines").get(0).get("discipline").get("name").asString());
    // inWertung 6 of 8 starters
    assertEquals(6, groups.get(0).get("teamParticipantsConstraints").get("minValue").asInt());
    // noOfTeams counts the teams entered in that discipline: 2 for WK III 75 m, and 1 for the
    // first discipline of the second age class.
    assertEquals(2, groups.get(0).get("disciplines").get(0).get("participantInfo").get("noOfTeams").asInt());
    assertEquals(1, ageClasses.get(1).get("disciplineGroups").get(0).get("disciplines").get(0).get("participantInfo").get("noOfTeams").asInt());
  }
}
