/*
 * Generates, uploads and removes start numbers (bibs) over HTTP and checks them by reading the
 * participant list back through ParticipantsTest.athletes. Its rows give the ID in column 0, the
 * bib in 1, the given name in 2 and the team in 7. Most tests use a fresh
 * competitionWithThreeTeams, whose nine athletes have distinct given names such as V100 or V303.
 * The tests cover generation with and without fixed team ranges, the refusals, the CSV upload with
 * its line errors, and the removal of all bibs.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static de.daltalix.webclient.rest.services.ParticipantsTest.athletes;
import static de.daltalix.webclient.rest.services.ParticipantsTest.competitionWithThreeTeams;
import static de.daltalix.webclient.rest.services.ParticipantsTest.sendCsv;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.TestData;
import de.daltalix.daltalix.junior.AssignmentWarningTypeType;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The bib endpoints on imported competitions; bibs are read back from the participant list.
 */
class BibsTest {

  /** Given name to bib ("" for none). */
  private static Map<String, String> bibs(int competitionId) {
    // Collectors.toMap throws on a duplicate key, so the fixture's given names must be unique.
    return athletes(competitionId).values().stream().collect(Collectors.toMap(row -> row[2], row -> row[1]));
  }

  /** Team name to the sorted bibs of its athletes. */
  private static Map<String, TreeSet<Integer>> teamBibs(int competitionId) {
    // The TreeMap keeps teams sorted by name. A team whose athletes have no bib still gets an
    // empty set.
    Map<String, TreeSet<Integer>> result = new TreeMap<>();
    for (String[] row : athletes(competitionId).values()) {
      TreeSet<Integer> bibs = result.computeIfAbsent(row[7], t -> new TreeSet<>());
      if (!row[1].isEmpty()) {
        bibs.add(Integer.valueOf(row[1]));
      }
    }
    return result;
  }

  private static HttpResponse<String> generate(int competitionId, String parameters) {
    return call("POST", "/competitions/" + competitionId + "/bibs/", parameters);
  }

  private static HttpResponse<String> upload(int competitionId, String query, String csv) {
    return sendCsv("PUT", "/competitions/" + competitionId + "/bibs/" + query, csv);
  }

  private static String id(int competitionId, String givenName) {
    // Column 0 holds the ID that the upload CSV refers to.
    return athletes(competitionId).get(givenName)[0];
  }

  @Test
  void generatesUniqueBibsForAllAthletesFromTheStartBib() {
    int c = competitionWithThreeTeams();

    HttpResponse<String> response = generate(c, "{\"startBib\":100}");

    assertEquals(204, response.statusCode(), response.body());
    // The nine athletes get the consecutive bibs 100 to 108.
    assertEquals(new TreeSet<>(List.of("100", "101", "102", "103", "104", "105", "106", "107", "108")), new TreeSet<>(bibs(c).values()));
    JsonNode infos = json(call("GET", "/competitions/" + c + "/bibs/infos", null));
    assertEquals(100, infos.get("minBib").asInt());
    assertEquals(108, infos.get("maxBib").asInt());
  }

  @Nested
  class Generation {

    @Test
    void aFixedTeamRangeGivesEveryTeamItsOwnBlock() {
      int c = competitionWithThreeTeams();

      assertEquals(204, generate(c, "{\"startBib\":1,\"fixedTeamRange\":10}").statusCode());

      Map<String, TreeSet<Integer>> teamBibs = teamBibs(c);
      TreeSet<Integer> blocks = new TreeSet<>();
      for (TreeSet<Integer> bibs : teamBibs.values()) {
        int first = bibs.first();
        blocks.add(first);
        // first + size - 1 == last means the team's bibs have no gap. For example, four bibs
        // starting at 21 end at 24.
        assertEquals(first + bibs.size() - 1, bibs.last(), teamBibs.toString());
      }
      // With a range of 10 from 1, the blocks start at 1, 11 and 21, so no team borrows numbers
      // from another.
      assertEquals(new TreeSet<>(List.of(1, 11, 21)), blocks);
      assertEquals(4, teamBibs.get("Team C").size());
    }

    @Test
    void onlyTheRegisteredAthletesOfABigTeamGetBibsInItsBlock() {
      int c = TestData.competitionWithParticipants();
      // The CSV adds Max to Gymnasium Nord I. He must stay without a bib while the team keeps
      // exactly the block 1 to 3.
      assertEquals(204, sendCsv("PUT", "/competitions/" + c + "/participants/fileimport",
          "Wettkampf;Mannschaft;Vorname;Nachname;Jahrgang;Geschlecht\nWK III Jungen;Gymnasium Nord I;Max;Csv;2011;m\n").statusCode());

      assertEquals(204, generate(c, "{\"startBib\":1,\"fixedTeamRange\":3}").statusCode());

      assertEquals("", bibs(c).get("Max"));
      assertEquals(Map.of("Gymnasium Nord I", new TreeSet<>(List.of(1, 2, 3)), "Realschule Süd I", new TreeSet<>(List.of(4, 5, 6)),
          "Gymnasium Nord II", new TreeSet<>(List.of(7, 8, 9))), teamBibs(c));
    }

    @Test
    void aTeamWithMoreRegisteredAthletesThanTheRangeIsRefused() {
      int c = competitionWithThreeTeams();
      // The first run gives V100 bib 50, so the refused second run can be shown to have changed
      // nothing.
      assertEquals(204, generate(c, "{\"startBib\":50}").statusCode());

      HttpResponse<String> response = generate(c, "{\"startBib\":1,\"fixedTeamRange\":3}");

      // The refusal is 412 with one entry per offending team. Only Team C, with four athletes,
      // exceeds the range of 3.
      assertEquals(412, response.statusCode(), response.body());
      assertEquals(1, json(response).size(), response.body());
      assertEquals("Team C", json(response).get(0).get("team").get("name").asString());
      assertEquals(AssignmentWarningTypeType.TOO_MANY_REGISTERED_STARTERS_IN_TEAM.name(), json(response).get(0).get("warnings").get(0).get("warningType").asString());
      assertEquals("50", bibs(c).get("V100"), "nothing changed");
    }

    @Test
    void aStartBibBelowOneAndACompetitionWithoutAthletesAreRefused() {
      int c = competitionWithThreeTeams();
      HttpResponse<String> response = generate(c, "{\"startBib\":0}");
      assertEquals(400, response.statusCode());
      assertEquals("BIB_RANGE_UNDERSHOOT", json(response).get("errorCode").asString());

      // The plain imported competition has no athletes, which gives 404 before any numbering.
      response = generate(TestData.importedCompetition(), "{\"startBib\":1}");
      assertEquals(404, response.statusCode());
      assertEquals("NO_ATHLETES", json(response).get("errorCode").asString());
    }
  }

  @Test
  void uploadedBibsReplaceTheOldOnes() {
    int c = competitionWithThreeTeams();
    assertEquals(204, generate(c, "{\"startBib\":1}").statusCode());

    // " 502 " with blanks is accepted as 502. V101 is absent from the upload and loses its bib, so
    // the upload replaces rather than merges.
    HttpResponse<String> response = upload(c, "", "ID;Startnummer\n" + id(c, "V100") + ";501\n" + id(c, "V303") + "; 502 \n");

    assertEquals(204, response.statusCode(), response.body());
    Map<String, String> bibs = bibs(c);
    assertEquals("501", bibs.get("V100"));
    assertEquals("502", bibs.get("V303"));
    assertEquals("", bibs.get("V101"));
  }

  @Nested
  class Upload {

    @Test
    void aBadLineIsNamedAndSkippedOnRequest() {
      int c = competitionWithThreeTeams();
      String csv = "ID;Startnummer\n" + id(c, "V100") + ";501\n" + id(c, "V101") + ";abc\n";

      HttpResponse<String> response = upload(c, "", csv);

      assertEquals(400, response.statusCode(), response.body());
      JsonNode error = json(response).get("lineErrors").get(0);
      assertEquals(3, error.get("lineNo").asInt());
      assertEquals("Startnummer", error.get("column").asString());
      // Without the skip flag, one bad line rejects the whole upload, including the valid line.
      assertEquals("", bibs(c).get("V100"), "nothing kept");

      // With skipLinesWithError the valid line is applied and the bad one dropped.
      assertEquals(204, upload(c, "?skipLinesWithError=true", csv).statusCode());
      assertEquals("501", bibs(c).get("V100"));
    }

    @Test
    void unknownIdsAndMissingColumnsAreNamed() {
      int c = competitionWithThreeTeams();
      JsonNode errors = json(upload(c, "", "ID;Startnummer\n999999;1\n")).get("lineErrors");
      assertEquals("ID", errors.get(0).get("column").asString());
      assertEquals(2, errors.get(0).get("lineNo").asInt());

      errors = json(upload(c, "", "ID;Nummer\n1;1\n")).get("lineErrors");
      assertEquals("Startnummer", errors.get(0).get("column").asString());
      assertEquals(1, errors.get(0).get("lineNo").asInt());
    }
  }

  @Test
  void removingClearsAllBibs() {
    int c = competitionWithThreeTeams();
    assertEquals(204, generate(c, "{\"startBib\":1}").statusCode());

    HttpResponse<String> response = call("DELETE", "/competitions/" + c + "/bibs/", null);

    assertEquals(204, response.statusCode(), response.body());
    assertTrue(bibs(c).values().stream().allMatch(String::isEmpty));
    JsonNode infos = json(call("GET", "/competitions/" + c + "/bibs/infos", null));
    // With no bibs left, both the minimum and the maximum are JSON null.
    assertTrue(infos.get("minBib").isNull() && infos.get("maxBib").isNull(), infos.toString());
  }
}
