/*
 * Reads and sets the place types of the competition from TestData.competitionWithParticipants.
 * types fetches the list, places picks one type by its id, and names flattens a type's places into
 * their names. setTypes sends a list of lists, one inner list per type. place builds one entry of
 * that body; its caller's "more" text must close the disciplinePlace object itself. Each set test
 * checks its change with places and names, and also that a refused request leaves the places as
 * they were.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.TestData;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The place types of an imported competition: one running track (Laufbahn) for the sprints, one
 * jumping and one throwing place; set creates, modifies and removes places of a type.
 */
class DisciplinePlacesTest {

  private static JsonNode types(int competitionId) {
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/disciplineplaces/types", null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /**
   * Fails with an AssertionError carrying the type id if the competition has no type with that id.
   */
  private static JsonNode places(int competitionId, String typeId) {
    for (JsonNode type : types(competitionId)) {
      if (typeId.equals(type.get("id").asString())) {
        return type.get("disciplinePlaces");
      }
    }
    throw new AssertionError(typeId);
  }

  private static List<String> names(JsonNode places) {
    List<String> names = new ArrayList<>();
    places.forEach(p -> names.add(p.get("disciplinePlace").get("name").asString()));
    return names;
  }

  private static HttpResponse<String> setTypes(int competitionId, String body) {
    return call("PUT", "/competitions/" + competitionId + "/disciplineplaces/types", body);
  }

  /**
   * The outer closing brace is added here, so "more" decides what goes inside disciplinePlace. For
   * example, "}" closes it at once, "},\"availableLanes\":[...]" adds lanes beside it, and
   * ",\"maxGroupSize\":12}" adds a field inside it.
   */
  private static String place(String typeId, int index, String name, String more) {
    return "{\"disciplinePlace\":{\"typeId\":\"" + typeId + "\",\"indexInType\":" + index + ",\"name\":\"" + name + "\"" + more + "}";
  }

  @Test
  void listsThePlacesPerType() {
    JsonNode types = types(TestData.competitionWithParticipants());
    // The three types come back in this order, and the indexes below rely on it.
    assertEquals(List.of("LAUFBAHN", "SPRUNGANLAGE", "WURFANLAGE"), List.of(types.get(0).get("id").asString(),
        types.get(1).get("id").asString(), types.get(2).get("id").asString()));
    JsonNode track = types.get(0);
    assertTrue(track.get("laneType").asBoolean());
    // The lane type has no group size, while the jumping place type (index 1) has 20.
    assertTrue(track.get("maxGroupSize").isNull());
    // the configured maxPlaces, with a default name per place
    assertEquals(2, track.get("maxPlaces").asInt());
    // A default name is given for each of the configured maxPlaces, numbered from 1.
    assertEquals("[\"Laufbahn 1\",\"Laufbahn 2\"]", track.get("defaultPlaceNames").toString());
    JsonNode place = track.get("disciplinePlaces").get(0);
    assertEquals("Laufbahn 1", place.get("disciplinePlace").get("name").asString());
    // lanes 1 to 8 of at least ten
    assertEquals("[true,true,true,true,true,true,true,true,false,false]", place.get("availableLanes").toString());
    // The single track serves the sprints of both age classes: WK III 75 m and WK IV 50 m.
    List<String> disciplines = new ArrayList<>();
    place.get("disciplinePlace").get("associatedDisciplines").forEach(d -> disciplines.add(d.get("fullName").asString()));
    assertEquals(List.of("WK III Jungen 75 m", "WK IV Mädchen 50 m"), disciplines);
    assertEquals(20, types.get(1).get("maxGroupSize").asInt());
  }

  @Nested
  class SetTypes {

    @Test
    void createsPlacesLikeTheExistingOne() {
      int competitionId = TestData.competitionWithParticipants();
      // The body keeps the existing track unchanged and adds a second one, named "Bahn Süd", with
      // lane 1 switched off.
      assertEquals(204, setTypes(competitionId, "[[" + place("LAUFBAHN", 1, "Laufbahn 1", "},\"availableLanes\":[true,true,true,true,true,true,true,true]") + ","
          + place("LAUFBAHN", 2, "Bahn Süd", "},\"availableLanes\":[false,true,true,true,true]") + "]]").statusCode());
      JsonNode places = places(competitionId, "LAUFBAHN");
      assertEquals(List.of("Laufbahn 1", "Bahn Süd"), names(places));
      JsonNode created = places.get(1).get("disciplinePlace");
      // Inside disciplinePlace, lanes are listed as numbers: the flags [false,true,true,true,true]
      // become lanes [2,3,4,5].
      assertEquals("[2,3,4,5]", created.get("availableLanes").toString());
      assertEquals(2, created.get("indexInType").asInt());
      // The new track takes on the two disciplines of the existing one.
      assertEquals(2, created.get("associatedDisciplines").size());
    }

    @Test
    void modifiesNameAndSize() {
      int competitionId = TestData.competitionWithParticipants();
      // maxGroupSize is placed inside disciplinePlace, together with the new name.
      assertEquals(204, setTypes(competitionId, "[[" + place("SPRUNGANLAGE", 1, "Grube Nord", ",\"maxGroupSize\":12}") + "]]").statusCode());
      JsonNode place = places(competitionId, "SPRUNGANLAGE").get(0).get("disciplinePlace");
      assertEquals("Grube Nord", place.get("name").asString());
      assertEquals(12, place.get("maxGroupSize").asInt());
    }

    @Test
    void removesPlacesBeyondTheList() {
      int competitionId = TestData.competitionWithParticipants();
      String first = place("WURFANLAGE", 1, "Wurfanlage 1", ",\"maxGroupSize\":20}");
      // Sets up two throwing places; the status of this call is not checked.
      setTypes(competitionId, "[[" + first + "," + place("WURFANLAGE", 2, "Wurfanlage 2", ",\"maxGroupSize\":20}") + "]]");
      assertEquals(2, places(competitionId, "WURFANLAGE").size());
      // Sending only the first place removes the second.
      assertEquals(204, setTypes(competitionId, "[[" + first + "]]").statusCode());
      assertEquals(List.of("Wurfanlage 1"), names(places(competitionId, "WURFANLAGE")));
    }

    @Test
    void removingAPlaceWithScheduleItemsNeedsTheForceFlag() {
      int competitionId = TestData.competitionWithParticipants();
      String first = place("WURFANLAGE", 1, "Wurfanlage 1", ",\"maxGroupSize\":20}");
      setTypes(competitionId, "[[" + first + "," + place("WURFANLAGE", 2, "Wurfanlage 2", ",\"maxGroupSize\":20}") + "]]");
      // Takes the first discipline of the first throwing place and creates a schedule item for it
      // on the throwing type with wkas [2].
      int ballwurf = places(competitionId, "WURFANLAGE").get(0).get("disciplinePlace").get("associatedDisciplines").get(0).get("disciplineId").asInt();
      assertEquals(200, call("POST", "/competitions/" + competitionId + "/schedule/types/WURFANLAGE", "{\"disciplineId\":" + ballwurf
          + ",\"wkas\":[2],\"start\":\"1970-01-01T11:00:00.000Z\",\"end\":\"1970-01-01T11:30:00.000Z\"}").statusCode());
      // With a schedule item present, removing a place is refused with 500 and both places remain.
      // The same body with forceRemoveScheduleItem=true is then accepted.
      HttpResponse<String> refused = setTypes(competitionId, "[[" + first + "]]");
      assertEquals(500, refused.statusCode());
      assertEquals("DISC_PLACE_ASSIGNED_SCHEDULE_ITEM_P1", json(refused).get("errorCode").asString());
      assertEquals(List.of("Wurfanlage 1", "Wurfanlage 2"), names(places(competitionId, "WURFANLAGE")));
      assertEquals(204, call("PUT", "/competitions/" + competitionId + "/disciplineplaces/types?forceRemoveScheduleItem=true", "[[" + first + "]]").statusCode());
      assertEquals(List.of("Wurfanlage 1"), names(places(competitionId, "WURFANLAGE")));
    }

    @Test
    void fewerThanThreeLanesChangeNothing() {
      int competitionId = TestData.competitionWithParticipants();
      // One request changes the jumping place and also sends a track with only two lanes. It is
      // refused with 400 MIN_LANE_UNDERSHOOT, and the unchanged names show that neither type was
      // written.
      HttpResponse<String> response = setTypes(competitionId, "[[" + place("SPRUNGANLAGE", 1, "Grube Nord", "}") + "],["
          + place("LAUFBAHN", 1, "Bahn Nord", "},\"availableLanes\":[true,true]") + "]]");
      assertEquals(400, response.statusCode());
      assertEquals("MIN_LANE_UNDERSHOOT", json(response).get("errorCode").asString());
      assertEquals(List.of("Sprunganlage 1"), names(places(competitionId, "SPRUNGANLAGE")));
      assertEquals(List.of("Laufbahn 1"), names(places(competitionId, "LAUFBAHN")));
    }
  }
}
