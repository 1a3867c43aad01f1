/*
 * Bundles a squad list with the ageClassIdColorMap and the duplicate custom-name groups handed in
 * at construction, plus two collections filled afterwards: per-team participant counts added
 * through addTeamParticipants, and extra columns added through the live list that
 * getAdditionalSquadColumns returns. The schema marks the four annotated fields as required, while
 * the age-class map carries no annotation.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnhancedSquads
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private List<EnhancedSquadType> squads;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private List<DuplicateSquadCustomNamesType> duplicateSquadCustomNames;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private List<AdditionalSquadColumn> additionalSquadColumns = new ArrayList<>();
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, Integer> teamIdParticipantsMap = new HashMap<>();
    private Map<Integer, Integer> ageClassIdColorMap;

    /**
     * Keeps the given references as passed, so a null argument is stored and later returned by its
     * getter.
     */
    public EnhancedSquads (List<EnhancedSquadType> squads, Map<Integer, Integer> ageClassIdColorMap, List<DuplicateSquadCustomNamesType> duplicateSquadCustomNames)
    {
        this.squads = squads;
        this.ageClassIdColorMap = ageClassIdColorMap;
        this.duplicateSquadCustomNames = duplicateSquadCustomNames;
    }

    public Map<Integer, Integer> getAgeClassIdColorMap ()
    {
        return ageClassIdColorMap;
    }

    public List<EnhancedSquadType> getSquads ()
    {
        return squads;
    }

    public void addTeamParticipants (int teamId, int noOfParticipants)
    {
        // A repeated teamId overwrites the earlier count, because HashMap.put replaces the
        // existing value.
        this.teamIdParticipantsMap.put(teamId, noOfParticipants);
    }

    public Map<Integer, Integer> getTeamIdParticipantsMap ()
    {
        return teamIdParticipantsMap;
    }

    public List<DuplicateSquadCustomNamesType> getDuplicateSquadCustomNames ()
    {
        return duplicateSquadCustomNames;
    }

    public List<AdditionalSquadColumn> getAdditionalSquadColumns ()
    {
        return additionalSquadColumns;
    }
}
