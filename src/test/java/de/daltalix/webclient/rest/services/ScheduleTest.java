/*
 * Exercises the schedule endpoints over HTTP, giving every test a fresh competition from
 * competition(), which reads the place-grouped schedule and records each discipline's ids under
 * its name in a Comp. Tests change the schedule through PUT or POST, then read it back through
 * placeSummary (items per place) or scheduleSummary (time, discipline and place per item in
 * schedule order) and compare compact strings. orderOnly switches a competition to an ordered
 * schedule through the web-service client inside a transaction, then re-enables the schedule
 * through the settings endpoint; the ordering tests call it first. The nested Rules tests check
 * error codes and that failed requests leave the schedule unchanged.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import de.daltalix.TestData;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.webclient.ws.client.WSClients;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The schedule endpoints on an imported competition with participants. Its default schedule
 * (places and time, 08:00 to 18:00): Laufbahn 1 with 75 m (WK III) at 09:00 and 50 m (WK IV) at
 * 09:30, Sprunganlage 1 with Weitsprung (WK III) and Wurfanlage 1 with Ballwurf (WK IV) at 09:00.
 */
class ScheduleTest {

  /**
   * Web-service client used only to set the schedule mode, which no REST endpoint changes.
   */
  private static final CompetitionManagementPortType CM = WSClients.getCompetitionManagementService();

  /** One discipline on the schedule: its place of discipline (mapper), schedule item and place. */
  record Disc(int id, int ageClassId, int mapper, int item, int place, String placeName) {
  }

  /** A competition and its disciplines by name, as the place-grouped schedule shows them. */
  record Comp(int id, Map<String, Disc> discs) {
    /**
     * Builds a schedule path for this competition; an empty rest gives the schedule itself.
     */
    String path(String rest) {
      return "/competitions/" + id + "/schedule/" + rest;
    }

    /**
     * Returns null for a name that is not on the schedule, so a mistyped name fails later with a
     * NullPointerException.
     */
    Disc disc(String name) {
      return discs.get(name);
    }
  }

  static Comp competition() {
    // Every call creates a new competition, so tests never see each other's schedule changes.
    int competitionId = TestData.competitionWithParticipants();
    Map<String, Disc> discs = new HashMap<>();
    for (JsonNode place : places(competitionId)) {
      for (JsonNode item : place.get("scheduleItems")) {
        // Only the first discipline place of each item is kept.
        JsonNode mapper = item.get("disciplinePlaces").get(0);
        JsonNode disc = mapper.get("discipline");
        // Keyed by discipline name; a repeated name would overwrite the earlier entry.
        discs.put(disc.get("name").asString(), new Disc(disc.get("disciplineId").asInt(), disc.get("ageClassId").asInt(), mapper.get("id").asInt(),
            item.get("scheduleItemId").asInt(), place.get("disciplinePlace").get("disciplinePlaceId").asInt(),
            place.get("disciplinePlace").get("name").asString()));
      }
    }
    return new Comp(competitionId, discs);
  }

  static JsonNode places(int competitionId) {
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/schedule/places", null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /** Place name to "itemId discipline" of its schedule items, in the listed order. */
  static Map<String, List<String>> placeSummary(Comp comp) {
    // Map equality in the tests ignores key order, but the item list of each place keeps the
    // endpoint's order.
    Map<String, List<String>> result = new LinkedHashMap<>();
    for (JsonNode place : places(comp.id())) {
      List<String> items = new ArrayList<>();
      for (JsonNode item : place.get("scheduleItems")) {
        for (JsonNode mapper : item.get("disciplinePlaces")) {
          // An item with several discipline places gives one entry per place, all with the same
          // item id.
          items.add(item.get("scheduleItemId").asInt() + " " + mapper.get("discipline").get("name").asString());
        }
      }
      result.put(place.get("disciplinePlace").get("name").asString(), items);
    }
    return result;
  }

  static JsonNode schedule(Comp comp) {
    HttpResponse<String> response = call("GET", comp.path(""), null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /** "time discipline @ place" of every schedule item, in schedule order. */
  static List<String> scheduleSummary(Comp comp) {
    List<String> result = new ArrayList<>();
    for (JsonNode entry : schedule(comp).get("scheduleItems")) {
      JsonNode item = entry.get("scheduleItem");
      JsonNode mapper = item.get("disciplinePlace").get(0);
      // Characters 11 to 16 of the timestamp are its HH:mm, e.g. '...T09:30:00.000Z' gives
      // '09:30'.
      result.add(item.get("time").asString().substring(11, 16) + " " + mapper.get("discipline").get("name").asString() + " @ "
          + mapper.get("place").get("name").asString());
    }
    return result;
  }

  static String event(Disc disc, String start, String end) {
    // Only the time of day matters: '10:00' is written into a full timestamp as 'T10:00:00.000Z'.
    return "{\"disciplinePlaceIds\":[" + disc.mapper() + "],\"start\":\"1970-01-01T" + start + ":00.000Z\",\"end\":\"1970-01-01T" + end + ":00.000Z\"}";
  }

  static String orderItem(Disc disc) {
    // An order entry names the schedule item and the discipline place mapper it should hold.
    return "{\"scheduleItemId\":" + disc.item() + ",\"disciplinePlaceMapIds\":[" + disc.mapper() + "]}";
  }

  /** Switches the competition to an ordered schedule (no endpoint does) without time bounds. */
  static void orderOnly(Comp comp) throws Exception {
    // The web-service call runs inside SquadsTest.inTrx; the lambda returns null because it has no
    // result to hand back.
    SquadsTest.inTrx(() -> {
      CM.setUiInfo("ScheduleMode", "OrderOnly", comp.id(), false);
      return null;
    });
    // Saving the settings afterwards with the schedule enabled and no start or end leaves the
    // ordered schedule without time bounds.
    assertEquals(204, call("PUT", comp.path("settings"), "{\"scheduleDisabled\":false}").statusCode());
  }

  static void markPrinted(Comp comp, Disc disc) {
    // Sends a body of true to mark the discipline printed, so later schedule changes touching it
    // count as changing printed items.
    assertEquals(204, call("PUT", "/competitions/" + comp.id() + "/disciplines/markPrinted?disciplineIds=" + disc.id(), "true").statusCode());
  }

  static void assertError(int status, String code, HttpResponse<String> response) {
    // Checks the status first, then the errorCode field of the JSON error body.
    assertEquals(status, response.statusCode(), response.body());
    assertEquals(code, json(response).get("errorCode").asString());
  }

  @Test
  void assignHeatsForPlaceAddsTheHeatsToThePlaceOfDiscipline() {
    Comp comp = competition();
    Disc sprint = comp.disc("75 m");

    // The body lists the heat numbers to assign to this place of discipline.
    assertEquals(204, call("PUT", comp.path("placeOfDiscipline/" + sprint.mapper()), "[1,2]").statusCode());
    // heats left out of a later request stay
    assertEquals(204, call("PUT", comp.path("placeOfDiscipline/" + sprint.mapper()), "[3]").statusCode());

    for (JsonNode mapper : schedule(comp).get("disciplinePlaces")) {
      // The two requests add up: [1,2] and then [3] give [1,2,3], while every other place of
      // discipline stays without heats.
      assertEquals(mapper.get("id").asInt() == sprint.mapper() ? "[1,2,3]" : "[]", mapper.get("assignedHeats").toString());
    }
  }

  @Test
  void getSchedulePlaceGroupedListsThePlacesWithTheirItems() {
    Comp comp = competition();

    assertEquals(Map.of("Laufbahn 1", List.of(comp.disc("75 m").item() + " 75 m", comp.disc("50 m").item() + " 50 m"),
        "Sprunganlage 1", List.of(comp.disc("Weitsprung").item() + " Weitsprung"),
        "Wurfanlage 1", List.of(comp.disc("Ballwurf").item() + " Ballwurf")), placeSummary(comp));
    // Finds the running track through the 75 m's place id instead of relying on list order.
    JsonNode laufbahn = null;
    for (JsonNode place : places(comp.id())) {
      if (place.get("disciplinePlace").get("disciplinePlaceId").asInt() == comp.disc("75 m").place()) {
        laufbahn = place;
      }
    }
    // The summary check fixed the track's order as 75 m then 50 m, so index 0 is the sprint and
    // index 1 the 50 m.
    JsonNode sprint = laufbahn.get("scheduleItems").get(0).get("disciplinePlaces").get(0);
    JsonNode girls = laufbahn.get("scheduleItems").get(1).get("disciplinePlaces").get(0);
    assertEquals("SPR75", sprint.get("externalId").asString());
    // Two teams take part in the 75 m.
    assertEquals(2, sprint.get("participantInfo").get("noOfTeams").asInt());
    // one colour per age class
    assertNotEquals(sprint.get("colorIndex").asInt(), girls.get("colorIndex").asInt());
  }

  @Test
  void getScheduleListsTheItemsInTimeOrder() {
    Comp comp = competition();

    JsonNode schedule = schedule(comp);

    // Four discipline places, one for each discipline of the fixture.
    assertEquals(4, schedule.get("disciplinePlaces").size());
    assertEquals(List.of("09:00 75 m @ Laufbahn 1", "09:30 50 m @ Laufbahn 1"),
        scheduleSummary(comp).stream().filter(s -> s.contains("Laufbahn")).toList());
    assertEquals("LAUFBAHN", schedule.get("scheduleItems").get(0).get("wkaType").get("id").asString());
  }

  @Test
  void getScheduleForWKATypesGroupsTheEventsByPlaceType() {
    Comp comp = competition();
    Disc girls = comp.disc("50 m");

    HttpResponse<String> response = call("GET", comp.path("types"), null);
    // ageClassFilter keeps only that age class's events; a type left without any events,
    // SPRUNGANLAGE here, drops out of the response.
    HttpResponse<String> filtered = call("GET", comp.path("types?ageClassFilter=" + girls.ageClassId()), null);

    assertEquals(200, response.statusCode(), response.body());
    assertEquals("{LAUFBAHN=[WK III Jungen 75 m, WK IV Mädchen 50 m], SPRUNGANLAGE=[WK III Jungen Weitsprung], WURFANLAGE=[WK IV Mädchen Ballwurf]}",
        eventTitles(json(response)).toString());
    assertEquals("{LAUFBAHN=[WK IV Mädchen 50 m], WURFANLAGE=[WK IV Mädchen Ballwurf]}", eventTitles(json(filtered)).toString());
    // With no settings stored, the schedule starts at the default 08:00.
    assertEquals("1970-01-01T08:00:00.000Z", json(response).get("scheduleStartTime").asString());
  }

  private static Map<String, List<String>> eventTitles(JsonNode scheduleForWkas) {
    Map<String, List<String>> result = new LinkedHashMap<>();
    // The keys keep the response order of the types, so the toString comparison checks that order
    // as well.
    for (JsonNode type : scheduleForWkas.get("wkaTypes")) {
      List<String> titles = new ArrayList<>();
      type.get("events").forEach(e -> titles.add(e.get("title").asString()));
      result.put(type.get("id").asString(), titles);
    }
    return result;
  }

  @Test
  void setScheduleSettingsStoresTheScheduleRange() {
    Comp comp = competition();

    // A disabled schedule still accepts a range, and both values are read back unchanged through
    // the types endpoint.
    HttpResponse<String> response = call("PUT", comp.path("settings"), "{\"scheduleDisabled\":true,\"scheduleStart\":\"07:00:00Z\",\"scheduleEnd\":\"17:30:00Z\"}");

    assertEquals(204, response.statusCode(), response.body());
    JsonNode types = json(call("GET", comp.path("types"), null));
    assertEquals(true, types.get("scheduleDisabled").asBoolean());
    assertEquals("1970-01-01T07:00:00.000Z", types.get("scheduleStartTime").asString());
    assertEquals("1970-01-01T17:30:00.000Z", types.get("scheduleEndTime").asString());
  }

  @Test
  void setScheduleEventMovesTheDisciplineOnTheGivenWka() {
    Comp comp = competition();
    Disc jump = comp.disc("Weitsprung");

    // Posting to the SPRUNGANLAGE type moves the Weitsprung onto wka 1 of that type, from 11:00 to
    // 11:30.
    HttpResponse<String> response = call("POST", comp.path("types/SPRUNGANLAGE"),
        "{\"disciplineId\":" + jump.id() + ",\"wkas\":[1],\"start\":\"1970-01-01T11:00:00.000Z\",\"end\":\"1970-01-01T11:30:00.000Z\"}");

    assertEquals(200, response.statusCode(), response.body());
    // The discipline keeps its schedule item; only the time changes.
    assertEquals(jump.item(), json(response).get("scheduleItemId").asInt());
    assertEquals("1970-01-01T11:30:00.000Z", json(response).get("plannedEnd").asString());
    assertEquals(List.of(jump.item() + " Weitsprung"), placeSummary(comp).get("Sprunganlage 1"));
    // Index 3 is the last of the four items: at 11:00 the jump now sorts behind the 09:30 run.
    assertEquals("11:00 Weitsprung @ Sprunganlage 1", scheduleSummary(comp).get(3));
  }

  @Test
  void setScheduleEventsSetsTheEventsAtTheGivenPlacesAndTimes() {
    Comp comp = competition();

    // Both events go in one request: the 75 m moves to 08:30 and the jump to 10:00.
    HttpResponse<String> response = call("POST", comp.path(""),
        "[" + event(comp.disc("Weitsprung"), "10:00", "10:30") + "," + event(comp.disc("75 m"), "08:30", "09:00") + "]");

    assertEquals(204, response.statusCode(), response.body());
    // The untouched Ballwurf at 09:00 and 50 m at 09:30 keep their times and sort between the two
    // moved events.
    assertEquals(List.of("08:30 75 m @ Laufbahn 1", "09:00 Ballwurf @ Wurfanlage 1", "09:30 50 m @ Laufbahn 1", "10:00 Weitsprung @ Sprunganlage 1"),
        scheduleSummary(comp));
  }

  @Test
  void hasUnprintedItemsTellsWhetherAListedItemIsNotPrinted() {
    Comp comp = competition();
    Disc girls = comp.disc("50 m");
    markPrinted(comp, girls);

    // True because the 75 m is listed and unprinted, even though the 50 m is printed.
    assertEquals(true, json(call("POST", comp.path("unprinteditems"), "[" + girls.item() + "," + comp.disc("75 m").item() + "]"))
        .get("hasUnprintedItems").asBoolean());
    // The unknown id does not count as an unprinted item, so only the printed 50 m decides and the
    // answer is false.
    assertEquals(false, json(call("POST", comp.path("unprinteditems"), "[" + girls.item() + ",987654321]")).get("hasUnprintedItems").asBoolean());
  }

  @Test
  void putScheduleOrderReordersThePlacesItems() throws Exception {
    Comp comp = competition();
    orderOnly(comp);
    Disc sprint = comp.disc("75 m");
    Disc girls = comp.disc("50 m");

    // The path names the place, and the body gives the new order with the 50 m first.
    HttpResponse<String> response = call("PUT", comp.path(sprint.place() + "/order"), "[" + orderItem(girls) + "," + orderItem(sprint) + "]");

    assertEquals(204, response.statusCode(), response.body());
    assertEquals(List.of(girls.item() + " 50 m", sprint.item() + " 75 m"), placeSummary(comp).get("Laufbahn 1"));
    // In an ordered schedule the times stand for positions: the first item reads 00:01, the second
    // 00:02.
    assertEquals(List.of("00:01 50 m @ Laufbahn 1", "00:02 75 m @ Laufbahn 1"), scheduleSummary(comp).subList(0, 2));
  }

  @Nested
  class Rules {

    @Test
    void aScheduleRangeMustHoldItsItems() {
      Comp comp = competition();

      // An end before the start is refused.
      assertError(500, "INVALID_SCHEDULE_RANGE", call("PUT", comp.path("settings"), "{\"scheduleDisabled\":false,\"scheduleStart\":\"12:00:00Z\",\"scheduleEnd\":\"10:00:00Z\"}"));
      // A start of 09:15 would leave the 09:00 items outside the range.
      assertError(500, "INVALID_SCHEDULE_RANGE", call("PUT", comp.path("settings"), "{\"scheduleDisabled\":false,\"scheduleStart\":\"09:15:00Z\",\"scheduleEnd\":\"17:00:00Z\"}"));
      // one event outside the range rolls back the whole request
      assertError(500, "INVALID_SCHEDULE_RANGE", call("POST", comp.path(""),
          "[" + event(comp.disc("Weitsprung"), "10:00", "10:30") + "," + event(comp.disc("75 m"), "07:30", "08:00") + "]"));
      // After the failed requests the start is still 08:00 and the Weitsprung still at 09:00, so
      // none of them was stored.
      assertEquals("1970-01-01T08:00:00.000Z", json(call("GET", comp.path("types"), null)).get("scheduleStartTime").asString());
      assertEquals("09:00 Weitsprung @ Sprunganlage 1", scheduleSummary(comp).stream().filter(s -> s.contains("Weitsprung")).findFirst().get());
    }

    @Test
    void anEventNeedsAWkaOfTheDiscipline() {
      Comp comp = competition();

      // Only Sprunganlage 1 exists, so wka 2 would leave the item without a place and the request
      // is refused as empty.
      assertError(400, "SCHEDULE_ITEM_EMPTY", call("POST", comp.path("types/SPRUNGANLAGE"),
          "{\"disciplineId\":" + comp.disc("Weitsprung").id() + ",\"wkas\":[2],\"start\":\"1970-01-01T11:00:00.000Z\",\"end\":\"1970-01-01T11:30:00.000Z\"}"));
    }

    @Test
    void eventsAndOrdersNeedTheMatchingScheduleType() throws Exception {
      Comp comp = competition();
      Disc sprint = comp.disc("75 m");

      // Reordering is refused while the schedule is time-based; once orderOnly has run, setting
      // timed events is refused instead.
      assertError(400, "INT_ORDER_REQ_ON_NOT_ORDERED_SCHEDULE", call("PUT", comp.path(sprint.place() + "/order"), "[" + orderItem(sprint) + "]"));
      orderOnly(comp);
      assertError(400, "INT_REQ_ON_ORDERED_SCHEDULE", call("POST", comp.path(""), "[" + event(sprint, "10:00", "10:30") + "]"));
    }

    @Test
    void aReorderWithIdsNotOfTheSchedulesPlacesFails() throws Exception {
      Comp comp = competition();
      orderOnly(comp);
      Disc sprint = comp.disc("75 m");
      Disc girls = comp.disc("50 m");

      // One unknown mapper id in an otherwise valid order fails the whole request with 404.
      assertError(404, "DISC_PLACE_MAPPER_NOT_FOUND", call("PUT", comp.path(sprint.place() + "/order"),
          "[" + orderItem(girls) + ",{\"scheduleItemId\":" + sprint.item() + ",\"disciplinePlaceMapIds\":[987654321]}]"));
      // An unknown place id in the path gives its own not-found code.
      assertError(404, "DISC_PLACE_NOT_FOUND", call("PUT", comp.path("987654321/order"), "[" + orderItem(sprint) + "]"));
      // Neither failed request changed the order on the track.
      assertEquals(List.of("09:00 75 m @ Laufbahn 1", "09:30 50 m @ Laufbahn 1"),
          scheduleSummary(comp).stream().filter(s -> s.contains("Laufbahn")).toList());
    }

    @Test
    void reorderingPrintedDisciplinesNeedsIgnorePrinted() throws Exception {
      Comp comp = competition();
      orderOnly(comp);
      Disc sprint = comp.disc("75 m");
      Disc girls = comp.disc("50 m");
      markPrinted(comp, sprint);
      String order = "[" + orderItem(girls) + "," + orderItem(sprint) + "]";

      // Moving a printed discipline is refused with 409 unless ignorePrinted is set; with it, the
      // same order is stored.
      assertError(409, "SCHEDULE_CHANGE_PRINTED", call("PUT", comp.path(sprint.place() + "/order"), order));
      assertEquals(204, call("PUT", comp.path(sprint.place() + "/order?ignorePrinted=true"), order).statusCode());
      assertEquals(List.of(girls.item() + " 50 m", sprint.item() + " 75 m"), placeSummary(comp).get("Laufbahn 1"));
    }
  }
}
