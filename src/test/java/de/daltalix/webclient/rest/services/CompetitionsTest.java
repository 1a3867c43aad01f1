/*
 * Checks the competition REST endpoints on two competitions that are created before every test
 * through the SOAP competition management client. Each name carries a random UUID, so the names
 * never clash with those of other tests or earlier runs; a duplicate name is refused, as
 * updateRenamesAndRefusesADuplicate shows. createCompetition is static and package-visible so
 * other tests can reuse it. It calls ServerHarness.port() before using the client and wraps the
 * creation in SquadsTest.inTrx. Each test reads and writes through ServerHarness.call and mostly
 * checks that a setting made on one competition does not show on the other.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.daltalix.junior.AgeClassInfoType;
import de.daltalix.daltalix.junior.CompetitionInfoType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.IntegerConstraints;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.webclient.ws.client.WSClients;

import java.math.BigInteger;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * The competition endpoints on two competitions made through the competition management service.
 */
class CompetitionsTest {

  /**
   * One SOAP port shared by all tests of the class; it is also used inside the transaction of
   * maxHeatsBelowAnAssignedHeatIsRefused.
   */
  private static final CompetitionManagementPortType CM = WSClients.getCompetitionManagementService();

  /**
   * Per-instance fields that twoCompetitions sets again before each test.
   */
  private String nameA;
  private String nameB;
  private int a;
  private int b;

  /**
   * The date is an XML dateTime in lexical form. The id returned by the management service is what
   * the REST paths use.
   */
  static int createCompetition(String name, String date) throws Exception {
    ServerHarness.port();
    return SquadsTest.inTrx(() -> {
      CompetitionInfoType info = new CompetitionInfoType();
      info.setName(name);
      // newXMLGregorianCalendar throws IllegalArgumentException if the date text is not a valid
      // lexical dateTime.
      info.setDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(date));
      return CM.createCompetition(info).getId();
    });
  }

  @BeforeEach
  void twoCompetitions() throws Exception {
    nameA = "Sportfest A " + UUID.randomUUID();
    nameB = "Sportfest B " + UUID.randomUUID();
    a = createCompetition(nameA, "2025-06-20T00:00:00");
    b = createCompetition(nameB, "2025-07-01T00:00:00");
  }

  private JsonNode infos(int competition) {
    HttpResponse<String> response = call("GET", "/competitions/" + competition + "/infos", null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  @Test
  void listHoldsBothCompetitions() {
    // The list can also hold competitions from other tests, so names are mapped by id and only a
    // and b are checked.
    HttpResponse<String> response = call("GET", "/competitions/", null);

    assertEquals(200, response.statusCode());
    Map<Integer, String> names = new HashMap<>();
    for (JsonNode info : json(response)) {
      names.put(info.get("competition").get("id").asInt(), info.get("competition").get("name").asString());
    }
    assertEquals(nameA, names.get(a));
    assertEquals(nameB, names.get(b));
  }

  @Test
  void byNameFindsTheCompetition() {
    // Only spaces are escaped, because the UUID suffix holds just hex digits and hyphens.
    HttpResponse<String> response = call("GET", "/competitions/byname?competitionName=" + nameB.replace(" ", "%20"), null);

    assertEquals(200, response.statusCode());
    assertEquals(b, json(response).get("competition").get("id").asInt());
  }

  @Test
  void timingModeIsSetPerCompetition() {
    // A competition whose timing mode was never set reports "NA".
    assertEquals("NA", json(call("GET", "/competitions/" + a + "/timingmode", null)).get("timingMode").asString());

    assertEquals(204, call("PUT", "/competitions/" + a + "/timingmode", "\"ELECTRONIC\"").statusCode());
    assertEquals(204, call("PUT", "/competitions/" + b + "/timingmode", "\"MANUAL\"").statusCode());

    assertEquals("ELECTRONIC", json(call("GET", "/competitions/" + a + "/timingmode", null)).get("timingMode").asString());
    assertEquals("MANUAL", json(call("GET", "/competitions/" + b + "/timingmode", null)).get("timingMode").asString());
  }

  @Test
  void adminPasswordIsChangedOnlyWithTheOldOne() {
    // The password is sent as the plain body. /password/set answers with the bare text true or
    // false.
    assertEquals(204, call("PUT", "/competitions/" + a + "/password", "geheim").statusCode());
    assertEquals("true", call("GET", "/competitions/" + a + "/password/set", null).body());
    assertEquals("false", call("GET", "/competitions/" + b + "/password/set", null).body());

    // The two extra arguments send a "Password" header holding the old password. A wrong one gives
    // 403 INVALID_PASSWORD, and the password stays set.
    HttpResponse<String> wrong = call("PUT", "/competitions/" + a + "/password", "", "Password", "falsch");
    assertEquals(403, wrong.statusCode());
    assertEquals("INVALID_PASSWORD", json(wrong).get("errorCode").asString());
    assertEquals("true", call("GET", "/competitions/" + a + "/password/set", null).body());

    // an empty new password removes it
    assertEquals(204, call("PUT", "/competitions/" + a + "/password", "", "Password", "geheim").statusCode());
    assertEquals("false", call("GET", "/competitions/" + a + "/password/set", null).body());
  }

  @Test
  void maxHeatsShowsInTheInfos() {
    // Both competitions get different values so that each infos call must show its own.
    assertEquals(204, call("PUT", "/competitions/" + a + "/maxHeats", Map.of("maxHeats", 3)).statusCode());
    assertEquals(204, call("PUT", "/competitions/" + b + "/maxHeats", Map.of("maxHeats", 5)).statusCode());

    assertEquals(3, infos(a).get("maxHeats").asInt());
    assertEquals(5, infos(b).get("maxHeats").asInt());
  }

  @Test
  void maxHeatsBelowAnAssignedHeatIsRefused() throws Exception {
    // Builds an age class limited to four team members, then a squad in it. The "Squad_Heat" UI
    // info of "4" puts that squad in heat 4.
    SquadsTest.inTrx(() -> {
      AgeClassInfoType ageClass = new AgeClassInfoType();
      ageClass.setName("WK II");
      IntegerConstraints members = new IntegerConstraints();
      members.setMaxValue(BigInteger.valueOf(4));
      ageClass.setTeamParticipantsConstraints(members);
      int ageClassId = CM.createAgeClass(ageClass, a).getAgeClassId();
      SquadInfoDataType squad = new SquadInfoDataType();
      squad.setCustomName("Riege 1");
      int squadId = WSClients.getDataAquisistionService().addSquad(a, squad, ageClassId, List.of(), false, false).getSquadId();
      CM.setUiInfo("Squad_Heat", "4", squadId, false);
      return null;
    });

    // Lowering maxHeats to 3 would leave the squad's heat 4 outside the range, so the request is
    // refused with 409.
    HttpResponse<String> response = call("PUT", "/competitions/" + a + "/maxHeats", Map.of("maxHeats", 3));

    assertEquals(409, response.statusCode());
    assertEquals("HEAT_ALREADY_ASSIGNED_P1", json(response).get("errorCode").asString());
    // The message names the heat that blocks the change. A maxHeats of 4 still covers heat 4 and
    // is accepted.
    assertTrue(json(response).get("message").asString().startsWith("Durchgang 4 "));
    assertEquals(204, call("PUT", "/competitions/" + a + "/maxHeats", Map.of("maxHeats", 4)).statusCode());
  }

  @Test
  void infosKeepTheMetaDataSentBack() {
    // Three entries of different types (STRING, DATE, NN_INTEGER), so each value's form can be
    // checked after the round trip.
    String metaData = """
        [{"id": "ort", "name": "Ort", "value": "Berlin", "mandatory": true, "readonly": false, "type": "STRING"},
         {"id": "datum", "name": "Datum", "value": "2025-07-01T10:00:00.000Z", "mandatory": false, "readonly": false, "type": "DATE"},
         {"id": "anzahl", "name": "Anzahl", "value": 42, "mandatory": false, "readonly": false, "type": "NN_INTEGER"}]""";
    assertEquals(204, call("PUT", "/competitions/" + a + "/infos", metaData).statusCode());
    assertEquals(204, call("PUT", "/competitions/" + b + "/infos",
        "[{\"id\": \"ort\", \"name\": \"Ort\", \"value\": \"Hamburg\", \"mandatory\": false, \"readonly\": false, \"type\": \"STRING\"}]").statusCode());

    JsonNode metaA = infos(a).get("metaData");
    // Sorted by name the entries are Anzahl, Datum and Ort, which fixes the indexes 0, 1 and 2
    // below.
    assertEquals(3, metaA.size());
    // ordered by name
    assertEquals(42, metaA.get(0).get("value").asInt());
    assertEquals("2025-07-01T10:00:00.000Z", metaA.get(1).get("value").asString());
    assertEquals("Berlin", metaA.get(2).get("value").asString());
    assertTrue(metaA.get(2).get("mandatory").asBoolean());
    assertEquals("Hamburg", infos(b).get("metaData").get(0).get("value").asString());

    // the infos as read are accepted back; an entry without a value is removed
    ((ObjectNode) metaA.get(0)).putNull("value");
    assertEquals(204, call("PUT", "/competitions/" + a + "/infos", metaA.toString()).statusCode());
    JsonNode again = infos(a).get("metaData");
    assertEquals(2, again.size());
    assertEquals("2025-07-01T10:00:00.000Z", again.get(0).get("value").asString());
  }

  @Test
  void updateRenamesAndRefusesADuplicate() {
    String newName = nameA + " neu";
    // The update body carries name and date. The date comes back as a longer text, so only its
    // start is compared.
    assertEquals(204, call("PUT", "/competitions/" + a, Map.of("name", newName, "date", "2025-06-21")).statusCode());

    JsonNode competition = infos(a).get("competition");
    assertEquals(newName, competition.get("name").asString());
    assertTrue(competition.get("date").asString().startsWith("2025-06-21"));

    // Renaming b to a's new name is refused with 500 and ITEM_ALREADY_EXISTS_P1, and b keeps its
    // old name.
    HttpResponse<String> duplicate = call("PUT", "/competitions/" + b, Map.of("name", newName, "date", "2025-06-21"));
    assertEquals(500, duplicate.statusCode());
    assertEquals("ITEM_ALREADY_EXISTS_P1", json(duplicate).get("errorCode").asString());
    assertEquals(newName + " existiert bereits", json(duplicate).get("message").asString());
    assertEquals(nameB, infos(b).get("competition").get("name").asString());
  }

  @Test
  void deleteNeedsTheAdminPassword() {
    // Sets the admin password that the DELETE below must send; the status of this call is not
    // checked.
    call("PUT", "/competitions/" + a + "/password", "geheim");

    HttpResponse<String> wrong = call("DELETE", "/competitions/" + a, null, "Password", "falsch");
    assertEquals(403, wrong.statusCode());
    assertEquals("INVALID_PASSWORD", json(wrong).get("errorCode").asString());
    assertEquals(200, call("GET", "/competitions/" + a + "/infos", null).statusCode());

    assertEquals(204, call("DELETE", "/competitions/" + a, null, "Password", "geheim").statusCode());
    // b has no password, so it is deleted without the header.
    assertEquals(204, call("DELETE", "/competitions/" + b, null).statusCode());
    assertEquals(404, call("GET", "/competitions/" + a + "/infos", null).statusCode());
    assertEquals(404, call("GET", "/competitions/" + b + "/infos", null).statusCode());
  }

  @Test
  void exportedFileUploadsAsANewCompetition() throws Exception {
    call("PUT", "/competitions/" + a + "/timingmode", "\"ELECTRONIC\"");
    call("PUT", "/competitions/" + a + "/infos",
        "[{\"id\": \"ort\", \"name\": \"Ort\", \"value\": \"Berlin\", \"mandatory\": false, \"readonly\": false, \"type\": \"STRING\"}]");

    // The export is sent as an XML download whose file name ends in ".jto".
    HttpResponse<String> export = call("GET", "/competitions/" + a + "/export", null);
    assertEquals(200, export.statusCode());
    assertEquals("application/xml", export.headers().firstValue("Content-Type").orElse(""));
    assertTrue(export.headers().firstValue("Content-Disposition").orElse("").endsWith(".jto\""));
    assertTrue(export.body().contains("<name>" + nameA + "</name>"));

    // the same file again would be a duplicate: it is uploaded under another name
    String copyName = nameA + " Kopie";
    // Posts the raw XML through the shared HTTP client so the request carries Content-Type
    // application/xml. The name inside is replaced first, since the same name again would be
    // refused as a duplicate.
    HttpResponse<String> upload = ServerHarness.HTTP.send(HttpRequest.newBuilder(ServerHarness.rest("/competitions/"))
        .header("Content-Type", "application/xml")
        .POST(HttpRequest.BodyPublishers.ofString(export.body().replace("<name>" + nameA + "</name>", "<name>" + copyName + "</name>")))
        .build(), HttpResponse.BodyHandlers.ofString());

    assertEquals(201, upload.statusCode(), upload.body());
    int copy = json(upload).get("competitionId").asInt();
    // The upload creates a new competition; its infos, metadata and timing mode must match the
    // exported ones.
    assertFalse(copy == a);
    JsonNode copyInfos = infos(copy);
    assertEquals(copyName, copyInfos.get("competition").get("name").asString());
    assertEquals("Berlin", copyInfos.get("metaData").get(0).get("value").asString());
    assertEquals("ELECTRONIC", json(call("GET", "/competitions/" + copy + "/timingmode", null)).get("timingMode").asString());
    // The upload response has a warning field, and this import leaves it null.
    assertTrue(json(upload).get("warning").isNull());
  }
}
