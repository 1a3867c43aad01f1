/*
 * Holds the wizard rules for each sport id and the discipline types the wizard handles; both
 * fields are marked required in the API schema.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.services.classes.WizardRule;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

public class WizardConfig
{
  /**
   * Maps a sport id to the list of wizard rules for that sport.
   */
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  private Map<String, List<WizardRule>> sportArtRuleSet;

  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  private List<String> wizardDisciplineTypes;

  public Map<String, List<WizardRule>> getSportArtRuleSet()
  {
    return sportArtRuleSet;
  }

  public List<String> getWizardDisciplineTypes()
  {
    return wizardDisciplineTypes;
  }
}
