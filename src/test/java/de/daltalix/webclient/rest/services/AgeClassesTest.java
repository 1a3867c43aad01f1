/*
 * Reads the age classes of an imported competition over HTTP and stores or deletes the portal
 * upload hash per age class, checking the stored value directly through the data retrieval web
 * service. ageClasses and ageClassId are package-visible helpers that turn an age class name into
 * its id. storedHash reads inside its own transaction, which is always rolled back.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.daltalix.TestData;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.webclient.ws.client.WSClients;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The age classes of an imported competition (WK III Jungen, WK IV Mädchen), their mode infos and
 * the portal upload hash stored per age class.
 */
class AgeClassesTest {

  private static final DataRetrievalPortType DR = WSClients.getDataRetrievalService();

  /**
   * query is appended after "/ageclasses/". For example, "" lists the age classes, "modeinfo"
   * calls /ageclasses/modeinfo, and "?withSquadDisciplines=true" filters the list.
   */
  static JsonNode ageClasses(int competitionId, String query) {
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/ageclasses/" + query, null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /**
   * Searches the listed age classes by exact name. It throws an AssertionError carrying the name
   * when none matches, so a missing fixture fails the test.
   */
  static int ageClassId(int competitionId, String name) {
    for (JsonNode ageClass : ageClasses(competitionId, "")) {
      if (name.equals(ageClass.get("name").asString())) {
        return ageClass.get("ageClassId").asInt();
      }
    }
    throw new AssertionError(name);
  }

  /**
   * The transaction is only read in and is always rolled back in finally, even when getUiInfo
   * throws.
   */
  private static String storedHash(int ageClassId) throws Exception {
    WSClients.startTransactionForCurrentThread(true);
    try {
      return DR.getUiInfo("PORTAL_UPLOAD_HASH", ageClassId);
    } finally {
      WSClients.rollbackTransactionForCurrentThread();
    }
  }

  private static HttpResponse<String> putHash(int competitionId, int ageClassId, String hash) {
    // The hash is placed into the JSON text as it is, so callers pass plain values such as
    // "abc123".
    return call("PUT", "/competitions/" + competitionId + "/ageclasses/" + ageClassId + "/uploadedhash", "{\"hash\":\"" + hash + "\"}");
  }

  @Test
  void listsTheAgeClassesOfTheCompetition() {
    JsonNode ageClasses = ageClasses(TestData.importedCompetition(), "");
    List<String> names = new ArrayList<>();
    ageClasses.forEach(a -> names.add(a.get("name").asString()));
    assertEquals(List.of("WK III Jungen", "WK IV Mädchen"), names);
    // The indexes follow the name order asserted just above: WK III first, then WK IV.
    assertEquals(2, ageClasses.get(0).get("maxDisciplinesPerParticipant").asInt());
    assertEquals(4, ageClasses.get(1).get("femaleParticipantsConstraints").get("minValue").asInt());
  }

  @Test
  void onlyAgeClassesWithSquadDisciplinesWhenAsked() {
    // the imported disciplines are distributed without squads
    assertEquals(0, ageClasses(TestData.importedCompetition(), "?withSquadDisciplines=true").size());
  }

  @Test
  void modeInfoNamesTheModeInNaturalOrder() {
    JsonNode ageClasses = ageClasses(TestData.importedCompetition(), "modeinfo");
    assertEquals(2, ageClasses.size());
    // the younger class (WK IV) comes first within a mode
    assertEquals("WK IV Mädchen", ageClasses.get(0).get("ageClass").get("name").asString());
    assertEquals("WK III Jungen", ageClasses.get(1).get("ageClass").get("name").asString());
    for (JsonNode ageClass : ageClasses) {
      assertEquals("MANNSCHAFTSMEHRKAMPF", ageClass.get("mode").asString());
      assertEquals("Mannschaftsmehrkampf", ageClass.get("modeName").asString());
    }
  }

  @Test
  void storesTheUploadHash() throws Exception {
    int competitionId = TestData.importedCompetition();
    int ageClassId = ageClassId(competitionId, "WK III Jungen");
    assertEquals(204, putHash(competitionId, ageClassId, "abc123").statusCode());
    assertEquals("abc123", storedHash(ageClassId));
  }

  @Test
  void deletesTheUploadHash() throws Exception {
    int competitionId = TestData.importedCompetition();
    int ageClassId = ageClassId(competitionId, "WK IV Mädchen");
    // The hash is stored first so the DELETE has something to remove; this call's status is not
    // checked.
    putHash(competitionId, ageClassId, "abc123");
    assertEquals(204, call("DELETE", "/competitions/" + competitionId + "/ageclasses/" + ageClassId + "/uploadedhash", null).statusCode());
    assertNull(storedHash(ageClassId));
  }

  @Nested
  class UploadHashErrors {

    @Test
    void ageClassOfAnotherCompetition() throws Exception {
      // The test expects 404, so the two importedCompetition calls must give different
      // competitions, and other belongs to the first.
      int other = ageClassId(TestData.importedCompetition(), "WK III Jungen");
      int competitionId = TestData.importedCompetition();
      HttpResponse<String> response = call("DELETE", "/competitions/" + competitionId + "/ageclasses/" + other + "/uploadedhash", null);
      assertEquals(404, response.statusCode());
      assertEquals("AGE_CLASS_NOT_FOUND_IN_COMPETITION", json(response).get("errorCode").asString());
      // A put under the wrong competition is also made. The null read afterwards shows that
      // neither call stored a hash for that age class.
      putHash(competitionId, other, "unchanged");
      assertNull(storedHash(other));
    }
  }
}
