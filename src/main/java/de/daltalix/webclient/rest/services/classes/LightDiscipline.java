/*
 * Holds the figures for one discipline: overall team and starter counts, counts per squad, the
 * squads seen in each heat, and the heat positions still lacking results. Per-squad data arrive
 * through putSquadParticipantInfo and heat membership through addHeatSquadInfo. The readers
 * getSquadParticipantInfo, getNoOfStarters and isSquadInHeatInfo answer zero or false for unknown
 * keys instead of null. The per-squad team-to-starter map is marked JsonIgnore and stays out of
 * JSON output.
 */
package de.daltalix.webclient.rest.services.classes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.daltalix.daltalix.junior.DisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LightDiscipline
{
    private Boolean allParticipantsAreRegisteredAutomatically;
    private String attemptLabel;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplineType discipline;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private Set<HeatPos> missingResults = new HashSet<>();
    private PrintState printState;
    private Map<Integer, DiscParticipantInfo> squadParticipantInfo = new HashMap<>();
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private DiscParticipantInfo participantInfo;
    /**
     * Maps a heat number to the set of squad ids seen in that heat.
     */
    private Map<Integer, Set<Integer>> heatSquadInfo = new HashMap<>();
    @JsonIgnore
    private Map<Integer, Map<Integer, Integer>> squadIdTeamIdStarterMap = new HashMap<>();

    public LightDiscipline (DisciplineType discipline, int noOfTeams, int noOfStarters, Boolean allParticipantsAreRegisteredAutomatically, String attemptLabel)
    {
        this.discipline = discipline;
        this.participantInfo = new DiscParticipantInfo(noOfTeams, noOfStarters);
        this.allParticipantsAreRegisteredAutomatically = allParticipantsAreRegisteredAutomatically;
        this.attemptLabel = attemptLabel;
    }

    /**
     * Copies the discipline reference, overall counts, missing results, print state, flag and
     * label. Squad counts, heat membership and per-team starter maps start empty, so they must be
     * filled again on the copy.
     */
    public LightDiscipline (LightDiscipline copyFrom)
    {
        this.discipline = copyFrom.getDiscipline();
        // Builds a new DiscParticipantInfo from the source's counts, so the copy does not share
        // that object.
        this.participantInfo = new DiscParticipantInfo(copyFrom.getParticipantInfo().getNoOfTeams(), copyFrom.getParticipantInfo().getNoOfStarters());
        // getMissingResults returns a sorted copy, so the source's set itself is not shared.
        this.missingResults.addAll(copyFrom.getMissingResults());
        this.printState = copyFrom.getPrintState();
        this.allParticipantsAreRegisteredAutomatically = copyFrom.getAllParticipantsAreRegisteredAutomatically();
        this.attemptLabel = copyFrom.attemptLabel;
    }

    public DiscParticipantInfo getParticipantInfo ()
    {
        return participantInfo;
    }

    public DiscParticipantInfo getSquadParticipantInfo (Integer squadId)
    {
        DiscParticipantInfo discParticipantInfo = squadParticipantInfo.get(squadId);
        if (discParticipantInfo == null) {
            // Unknown squads get a new zero-count object that is not stored, so changes made to it
            // are lost.
            discParticipantInfo = new DiscParticipantInfo(0, 0);
        }
        return discParticipantInfo;
    }

    public void putSquadParticipantInfo (Integer squadId, int noOfTeams, int noOfStarters, Map<Integer, Integer> teamIdStarterMap)
    {
        this.squadParticipantInfo.put(squadId, new DiscParticipantInfo(noOfTeams, noOfStarters));
        // The team map is kept by reference, not copied. A second call for the same squad replaces
        // both entries.
        this.squadIdTeamIdStarterMap.put(squadId, teamIdStarterMap);

    }

    public void addHeatSquadInfo (Integer heat, Integer squadId)
    {
        Set<Integer> squadIds = heatSquadInfo.get(heat);
        // Creates the set the first time a heat is seen. A squad id added twice to the same heat
        // is stored once, because squadIds is a set.
        if (squadIds == null) {
            squadIds = new HashSet<>();
            heatSquadInfo.put(heat, squadIds);
        }
        squadIds.add(squadId);
    }

    public boolean isSquadInHeatInfo (Integer heat, Integer squadId)
    {
        Set<Integer> squadIds = heatSquadInfo.get(heat);
        if (squadIds == null) {
            return false;
        }
        return squadIds.contains(squadId);
    }

    public DisciplineType getDiscipline ()
    {
        return discipline;
    }

    public List<HeatPos> getMissingResults ()
    {
        // Sorts a copy by HeatPos's natural order, which Collections.sort requires to be
        // Comparable; the set itself stays unordered.
        ArrayList<HeatPos> result = new ArrayList<>(missingResults);
        Collections.sort(result);
        return result;
    }

    public void addMissingResults (HeatPos heatPos)
    {
        // An equal HeatPos added twice is kept once, since missingResults is a set.
        missingResults.add(heatPos);
    }

    public boolean hasMissingResults ()
    {
        return !missingResults.isEmpty();
    }

    public PrintState getPrintState ()
    {
        return printState;
    }

    public void setPrintState (PrintState printState)
    {
        this.printState = printState;
    }

    public Boolean getAllParticipantsAreRegisteredAutomatically ()
    {
        return allParticipantsAreRegisteredAutomatically;
    }

    public Integer getNoOfStarters (Integer squadId, Integer teamId)
    {
        // Returns 0 when either the squad or the team is unknown. For example, squad 4 stored with
        // {7=3} gives 3 for team 7 and 0 for team 8.
        Map<Integer, Integer> teamIdStarterMap = squadIdTeamIdStarterMap.get(squadId);
        if (teamIdStarterMap == null) {
            return 0;
        }
        Integer noOfPart = teamIdStarterMap.get(teamId);
        if (noOfPart == null) {
            return 0;
        }
        return noOfPart;
    }

    public String getAttemptLabel ()
    {
        return attemptLabel;
    }
}
