/*
 * Checks the configuration endpoints for the shipped sport "LA" and for "XX", which has no
 * configuration and gets empty answers instead of errors.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.webclient.config.ConfigProvider;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The configuration endpoints for the shipped sport "LA" and for a sport that is not configured.
 */
class ConfigServiceTest {

  @Test
  void wkaTypesAreMappedByDisciplineType() {
    // The answer maps each discipline type to its place type, including the lane flag and
    // maxPlaces.
    HttpResponse<String> response = call("GET", "/config/sportart/LA/wkatypes", null);

    assertEquals(200, response.statusCode());
    JsonNode map = json(response);
    assertEquals("LAUFBAHN", map.get("Sprint").get("id").asString());
    assertTrue(map.get("Staffel").get("isLaneType").asBoolean());
    assertEquals("SPRUNGANLAGE", map.get("Hochsprung").get("id").asString());
    assertEquals("WURFANLAGE", map.get("Wurf").get("id").asString());
    assertEquals(4, map.get("Wurf").get("maxPlaces").asInt());
    assertEquals(0, json(call("GET", "/config/sportart/XX/wkatypes", null)).size());
  }

  @Test
  void wizardRulesAreTheConfiguredOnes() {
    HttpResponse<String> response = call("GET", "/config/sportart/LA/rules", null);

    assertEquals(200, response.statusCode());
    // The expected value is the wizard rule set from ConfigProvider converted with the harness's
    // mapper, so the test follows any change to the configured rules.
    assertEquals(ServerHarness.JSON.valueToTree(ConfigProvider.getWizardConfig().getSportArtRuleSet().get("LA")), json(response));
    // a sport without rules gets an empty list
    assertEquals("[]", call("GET", "/config/sportart/XX/rules", null).body());
  }

  @Test
  void importInformationListsTheEnabledSports() {
    HttpResponse<String> response = call("GET", "/config/importinfo", null);

    assertEquals(200, response.statusCode());
    JsonNode info = json(response);
    // LA is the first sport config; by default no sport is disabled.
    assertEquals("LA", info.get("sportsConfigs").get(0).get("sportartId").asString());
    assertFalse(info.get("defaultSportsDisabled").asBoolean());
    assertEquals(0, info.get("disabledSports").size());
    assertTrue(info.get("wizardCompatibleDisciplineTypes").isArray());
  }
}
