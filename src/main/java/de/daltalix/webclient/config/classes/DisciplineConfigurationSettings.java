/*
 * One filtered entry of the discipline configuration: four optional filter lists and the settings
 * that apply when all of them match.
 */
package de.daltalix.webclient.config.classes;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

import java.util.List;

public class DisciplineConfigurationSettings {
    @JsonProperty
    private List<String> sportArtIds;
    
    @JsonProperty
    private List<String> disziplinTypen;
    
    @JsonProperty
    private List<Wettkampf.WettkampfModusEnum> wkModes;
    
    @JsonProperty
    private List<Mannschaftsart> teamTypes;

    @JsonProperty
    private DisciplineConfigType settings;

    public DisciplineConfigType getSettings() {
        return settings;
    }

    /**
     * A null list means no filter on that value, and a non-null list must contain the value
     * (List.contains, i.e. equals). For example, with sportArtIds ["LA"] and the other lists null,
     * any call with sportArtId "LA" matches. An empty list matches nothing.
     */
    public boolean isForDiscipline(String sportArtId, String disziplinTyp, Wettkampf.WettkampfModusEnum wkMode, Mannschaftsart teamType) {
        if (sportArtIds != null && ! sportArtIds.contains(sportArtId)) {
            return false;
        }

        if (disziplinTypen != null && ! disziplinTypen.contains(disziplinTyp)) {
            return false;
        }

        if (wkModes != null && ! wkModes.contains(wkMode)) {
            return false;
        }

        if (teamTypes != null && ! teamTypes.contains(teamType)) {
            return false;
        }

        return true;
    }
}
