/*
 * Prints team and blank certificates and certificate CSV data over HTTP on the fixture competition
 * with results, and reads the PDFs as text through ResultsTest's helpers. setUp stores the shared
 * competition and its WK III age class id. The test that marks certificates printed and changes a
 * result builds its own competition, so the shared places stay fixed. Print hashes from the
 * printhashes endpoint are passed back to markPrinted, and the age class list then shows the print
 * state.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The team certificates through HTTP on the fixture competition with complete results
 * (TestData.competitionWithResults), where Realschule Süd I wins WK III before Gymnasium Nord I
 * (see ResultsTest).
 */
class CertificatesTest {

  private static int competitionId;
  private static int wk3;

  @BeforeAll
  static void setUp() {
    competitionId = TestData.competitionWithResults();
    // The first entry of the disciplines listing is taken as WK III Jungen, as the certificate
    // texts below require.
    wk3 = ageClasses(competitionId).get(0).get("ageClass").get("ageClassId").asInt();
  }

  /**
   * The listing holds one entry per age class, with its ageClass, disciplines and certPrintState.
   */
  private static JsonNode ageClasses(int competition) {
    return json(call("GET", "/competitions/" + competition + "/disciplines/", null));
  }

  @Test
  void teamCertificatesNameEachTeamWithItsPlace() {
    HttpResponse<byte[]> response = ResultsTest.get("/certificates/" + wk3 + "/team", "application/pdf");

    assertEquals(200, response.statusCode(), new String(response.body()));
    String text = ResultsTest.text(response.body());
    assertTrue(text.contains("Wettkampf WK III Jungen Platz 1 Mannschaft Realschule Süd I"), text);
    assertTrue(text.contains("Wettkampf WK III Jungen Platz 2 Mannschaft Gymnasium Nord I"), text);
    // The print-id-hashes header carries JSON whose idHashMap is keyed by age class id.
    JsonNode hashes = ServerHarness.JSON.readTree(response.headers().firstValue("print-id-hashes").orElseThrow());
    assertTrue(hashes.get("idHashMap").has(String.valueOf(wk3)), hashes.toString());
  }

  @Test
  void certificateDataIsALinePerTeam() {
    HttpResponse<byte[]> response = ResultsTest.get("/certificates/" + wk3 + "/team", "text/csv");

    assertEquals(200, response.statusCode(), new String(response.body()));
    // The file name is the age class name with blanks replaced by underscores.
    assertEquals("attachment; filename=\"Urkundendaten_WK_III_Jungen.csv\"", response.headers().firstValue("Content-Disposition").orElseThrow());
    List<String> lines = new String(response.body(), StandardCharsets.UTF_8).lines().toList();
    // One header line plus one line per team of WK III, which has two teams.
    assertEquals(3, lines.size(), lines.toString());
    // The header starts with a UTF-8 byte order mark, and every line ends with a separator.
    assertEquals("\uFEFFDatum;Ebenenfinale;Finalregion;Mannschaftsname;Mannschaftsindex;Platz;Schulname;Schuljahrname;Sportartname;Wkname;Startgemeinschaft;",
        lines.get(0));
    assertEquals("12.06.2025;Kreisfinale (Runde 1);Musterkreis;Realschule Süd I; I;1;Realschule Süd;2024/2025;Leichtathletik;WK III Jungen;Nein;",
        lines.get(1));
    assertTrue(lines.get(2).startsWith("12.06.2025;Kreisfinale (Runde 1);Musterkreis;Gymnasium Nord I; I;2;"), lines.get(2));
  }

  @Test
  void blankCertificatesNameEveryTeamWithoutPlace() {
    // The blank certificates are requested by competition id rather than by age class.
    HttpResponse<byte[]> response = ResultsTest.get("/certificates/" + competitionId + "/blanc", "application/pdf");

    assertEquals(200, response.statusCode(), new String(response.body()));
    String text = ResultsTest.text(response.body());
    for (String team : List.of("WK III Jungen Platz Mannschaft Gymnasium Nord I", "WK III Jungen Platz Mannschaft Realschule Süd I",
        "WK IV Mädchen Platz Mannschaft Gymnasium Nord II")) {
      assertTrue(text.contains("Blankourkunde") && text.contains(team), team + " in " + text);
    }
  }

  @Test
  void printHashesChangeWithThePlacesAndPrintedMarksShowInTheAgeClass() {
    // A fresh competition is used because this test marks certificates and changes a result, which
    // would disturb the shared one.
    int competition = TestData.competitionWithResults();
    JsonNode ageClass = ageClasses(competition).get(0);
    int ageClassId = ageClass.get("ageClass").get("ageClassId").asInt();
    JsonNode hashes = json(call("GET", "/certificates/" + ageClassId + "/team/printhashes", null));
    String hash = hashes.get("idHashMap").get(String.valueOf(ageClassId)).asString();

    // The hashes body from printhashes is sent back unchanged to mark the age class printed.
    assertEquals(204, call("PUT", "/certificates/markPrinted", hashes).statusCode());
    // The stored print state now holds the hash that was marked.
    assertEquals(hash, ageClasses(competition).get(0).get("certPrintState").get("hash").asString());

    // Gymnasium Nord I's first starter now jumps furthest, so the places swap
    int jump = ageClass.get("disciplines").get(1).get("discipline").get("disciplineId").asInt();
    assertEquals(200, call("PUT", "/competitions/" + competition + "/disciplines/" + jump + "/results/heat/1/lane/1/attempt/1",
        "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.5}").statusCode());
    // The new places give a different hash, so the earlier print mark no longer matches.
    assertNotEquals(hash, json(call("GET", "/certificates/" + ageClassId + "/team/printhashes", null)).get("idHashMap").get(String.valueOf(ageClassId)).asString());

    assertEquals(204, call("PUT", "/certificates/markUnprinted", List.of(ageClassId)).statusCode());
    // After markUnprinted the age class carries no print state.
    assertTrue(ageClasses(competition).get(0).get("certPrintState").isNull());
  }

  @Test
  void incompleteResultsAreRefusedUnlessWarningsAreIgnored() {
    // The second entry of the competition without results is WK IV, whose results are incomplete.
    int wk4 = ageClasses(ResultsTest.competitionWithoutResults()).get(1).get("ageClass").get("ageClassId").asInt();

    HttpResponse<String> response = call("GET", "/certificates/" + wk4 + "/team", null);

    assertEquals(409, response.statusCode(), response.body());
    assertEquals("RESULT_TABLE_WARNINGS", json(response).get("errorCode").asString());
    // ignoreWarnings=true prints despite the missing results.
    assertEquals(200, call("GET", "/certificates/" + wk4 + "/team?ignoreWarnings=true", null).statusCode());
  }
}
