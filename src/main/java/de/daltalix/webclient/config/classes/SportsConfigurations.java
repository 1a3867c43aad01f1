/*
 * Holds a default sport configuration plus optional per-sport overrides keyed by sport id, and
 * resolves a setting by trying the sport's own entry first and then the default.
 */
package de.daltalix.webclient.config.classes;

import java.util.HashMap;
import java.util.function.Function;

public class SportsConfigurations
{
  private SportConfig defaultConfiguration;

  private HashMap<String, SportConfig> sportsConfiguration;

  /**
   * A null disabled flag counts as not disabled, since only an explicit TRUE matches.
   */
  public boolean isDefaultDisabled()
  {
    return Boolean.TRUE.equals(defaultConfiguration.getDisabled());
  }

  /**
   * The mapping runs on the sport's entry first, and a missing map, a missing id or a null result
   * all fall through to the default entry. So the function must also accept defaultConfiguration;
   * for an unknown id "x" the result is mappingFunction.apply(defaultConfiguration).
   */
  public <T> T getMatchingDisciplineSettingsConfig(String sportartId, Function<SportConfig, T> mappingFunction)
  {
    SportConfig sportConfig = null;

    if(sportsConfiguration != null)
    {
      sportConfig = sportsConfiguration.get(sportartId);
    }

    if(sportConfig != null)
    {
      T value = mappingFunction.apply(sportConfig);
      if(value != null)
      {
        return value;
      }
    }

    return mappingFunction.apply(defaultConfiguration);
  }

  public SportConfig getDefaultConfiguration()
  {
    return defaultConfiguration;
  }

  public HashMap<String, SportConfig> getSportsConfiguration()
  {
    return sportsConfiguration;
  }
}
