/*
 * Builds per-age-class groupings of a competition's disciplines from the data retrieval service,
 * with starter counts, per-squad breakdowns, schedule items, missing results and print states. The
 * four-argument getAgeClassDisciplines reads disciplines and age classes and fills caller-supplied
 * lists. It is reached through BaseScheduleHelper.getDisciplineSchedule, which the schedule-aware
 * overload calls first. That overload then attaches schedule items, missing results and PRINTED_*
 * ui infos to the groups and disciplines it got back. The remaining static helpers build
 * id-to-name maps and group squad-matrix disciplines.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.MissingResultType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.DisciplineConfigType;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.HeatPos;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.PrintState;
import de.daltalix.webclient.templates.ResultTypeType;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Static-only utility: the private constructor blocks instantiation, and extending
 * BaseScheduleHelper gives access to its protected getDisciplineSchedule.
 */
public class AgeClassDisciplineCollector extends BaseScheduleHelper
{
    /**
     * Holt Meta-Daten über  Altersklassen und Disziplinen.
     */
    public static Map<Integer, Discipline> getAgeClassDisciplines(DataRetrievalPortType dr, int compId, List<AgeClassDisciplines<Discipline>> ageClassDisciplines, List<Integer> discIds) throws ApException
    {
        // Besides the returned id-to-discipline map, this fills two caller lists as side effects:
        // discIds receives every discipline id in service order, and ageClassDisciplines receives
        // one group per distinct age class id, created when that id is first seen.
        Map<Integer, AgeClassDisciplines<Discipline>> ageClassMap = new HashMap<>();
        Map<Integer, Discipline> discMap = new HashMap<>();

        String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);

        List<AgeClassType> ageClasses = dr.getAgeClasses(compId, null);
        List<DisciplineType> disciplines = dr.getDisciplines(compId, null, null);

        for (DisciplineType disc : disciplines)
        {
            int discId = disc.getDisciplineId();
            discIds.add(discId);

            Integer ageClassID = disc.getAgeClassId();

            // Disciplines with a null age class id share one group; the null check below makes
            // every age class fail to match, so that group keeps no age class and no team count is
            // set.
            AgeClassDisciplines<Discipline> ageClassDisciplineList = ageClassMap.get(ageClassID);
            if (ageClassDisciplineList == null)
            {
                ageClassDisciplineList = new AgeClassDisciplines<>();
                for (AgeClassType ageClass : ageClasses)
                {
                    if (ageClassID != null && ageClass.getAgeClassId() == ageClassID)
                    {
                        ageClassDisciplineList.setAgeClass(ageClass);

                        // The team count is queried once per new group, as the size of the team
                        // list filtered by this age class id.
                        ageClassDisciplineList.setNoOfTeams(dr.getTeams(null, ageClass.getAgeClassId(), null, null).size());
                        break;
                    }
                }
                // The group is added even when no age class matched, so the caller's list keeps
                // first-seen order of age class ids.
                ageClassDisciplines.add(ageClassDisciplineList);
                ageClassMap.put(ageClassID, ageClassDisciplineList);
            }

            Holder<List<HeatParticipantsType>> heatList = new Holder<>();
            Holder<LockType> participantsListLocked = new Holder<>();
            Holder<Integer> maxParticipantsPerHeat = new Holder<>();
            Holder<Integer> listVersion = new Holder<>();

            // Only the heat list is read afterwards; the other holders just receive the call's
            // outputs.
            dr.getDisciplinParticipants(discId, null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);

            String disciplineType = dr.getUiInfo("Disciplin_Type", discId);
            ResultTypeType discResultInfo = CompetitionImportLogic.convertResultType(dr.getUiInfo("Disciplin_ResultType", discId));
            Function<DisciplineConfigType, List<String>> mapping;
            // The result type picks which attempt-name list the discipline configuration supplies:
            // the time list for TIME, the default list for every other or unconverted value.
            if (ResultTypeType.TIME.equals(discResultInfo))
            {
                mapping = d -> d.getDisciplineDocumentSettings().getAttemptNamesTime();
            }
            else
            {
                mapping = d -> d.getDisciplineDocumentSettings().getAttemptNamesDefault();
            }

            // The label is the entry at index 1 of the matched list, so that list needs at least
            // two entries.
            String attemptLabel = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId, disciplineType, null, null, mapping).get(1);

            // Without a matching age class, participants are not treated as registered
            // automatically.
            Discipline discipline = new Discipline(disc, ageClassDisciplineList.getNoOfTeams(), getNoOfStarters(heatList.value), ageClassDisciplineList.getAgeClass() != null && ageClassDisciplineList.getAgeClass().isAllParticipantsAreRegisteredAutomatically(), attemptLabel);

            // The squad breakdown is built from the same heat list after the Discipline exists,
            // because it writes into that object.
            setSquadParticipants(discipline, heatList);

            ageClassDisciplineList.getDisciplines().add(discipline);

            discMap.put(discId, discipline);
        }
        return discMap;
    }

    public static List<AgeClassDisciplines<Discipline>> getAgeClassDisciplines(int compId, DataRetrievalPortType dr) throws ApException
    {
        return getAgeClassDisciplines(compId, dr.getDisciplinePlaceSchedules(compId, null), dr);
    }

    /**
     * Returns the groups built by getDisciplineSchedule, with each discipline also carrying its
     * schedule items, missing heat positions and print state.
     */
    public static List<AgeClassDisciplines<Discipline>> getAgeClassDisciplines(int compId, List<DisciplinePlaceScheduleType> disciplinePlaceSchedules, DataRetrievalPortType dr) throws ApException
    {
        List<AgeClassDisciplines<Discipline>> ageClassDisciplines = new ArrayList<>();

        List<Integer> discIds = new ArrayList<>();

        Holder<Map<Integer, Discipline>> discMap = new Holder<>();

        // wkaTypes is null and both flags are false, so this call loads neither missing results
        // nor additional squad infos; it fills discMap, ageClassDisciplines and discIds as side
        // effects.
        List<OrderedScheduleItem> disciplineSchedule = getDisciplineSchedule(disciplinePlaceSchedules, discMap, ageClassDisciplines, discIds, compId,
                null, dr, false, false);

        // Missing results are fetched here in one call for all ids that were just collected, since
        // the schedule call was told not to.
        List<MissingResultType> missingResults = dr.getMissingResults(discIds, null);
        // Items come in the schedule's sorted order, so a discipline listed by several items has
        // setScheduleItem called once per item in that order.
        for (OrderedScheduleItem scheduleItem : disciplineSchedule)
        {
            for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getDisciplinePlace())
            {
                Discipline discipline = discMap.value.get(place.getDiscipline().getDisciplineId());
                if (discipline != null)
                {
                    discipline.setScheduleItem(scheduleItem);
                }
            }
        }
        for (MissingResultType mr : missingResults)
        {
            Discipline discipline = discMap.value.get(mr.getDiscipline().getDisciplineId());
            if (discipline != null)
            {
                // One HeatPos is added per missing position, all carrying the group's first
                // missing attempt; for example, heat 2 with positions 1 and 4 and first missing
                // attempt a adds (2,1,a) and (2,4,a).
                for (Integer pos : mr.getHeatPositions())
                {
                    discipline.addMissingResults(new HeatPos(mr.getHeatNo(), pos, mr.getParticipantGroup().getFirstMissingAttempt()));
                }
            }
        }

        // One batch of ui-info keys: PRINTED_CERTIFICATE for each matched age class, and
        // PRINTED_TEAM_RESULTLIST for every discipline id and age class id.
        List<UiInfoKey> keys = new ArrayList<>();
        Set<Integer> ids = new HashSet<>(discIds);
        Map<Integer, AgeClassDisciplines<Discipline>> ageClassMap = new HashMap<>();
        for (AgeClassDisciplines<Discipline> ac : ageClassDisciplines)
        {
            AgeClassType ageClass = ac.getAgeClass();
            if (ageClass != null)
            {
                int ageClassID = ageClass.getAgeClassId();
                ageClassMap.put(ageClassID, ac);

                // Age class ids go into the same set as discipline ids, so an age class id equal
                // to a discipline id yields only one PRINTED_TEAM_RESULTLIST key.
                ids.add(ageClassID);

                UiInfoKey uiInfo = new UiInfoKey();
                uiInfo.setAssotiatedId(ageClassID);
                uiInfo.setKey("PRINTED_CERTIFICATE");
                keys.add(uiInfo);
            }
        }

        for (Integer id : ids)
        {
            UiInfoKey uiInfo = new UiInfoKey();
            uiInfo.setAssotiatedId(id);
            uiInfo.setKey("PRINTED_TEAM_RESULTLIST");
            keys.add(uiInfo);
        }

        List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(keys);
        for (UiInfoKeyValuePair uiInfo : uiInfos)
        {
            String value = uiInfo.getValue();
            // Null or empty values are skipped, leaving that print state unset.
            if (value == null || "".equals(value))
            {
                continue;
            }

            PrintState printState = PrintState.parse(value);

            // The discipline lookup wins. If an age class id equals a discipline id, both of its
            // entries resolve to the discipline, so the age class gets neither state and the
            // certificate entry is dropped.
            Discipline disc = discMap.value.get(uiInfo.getKey().getAssotiatedId());

            if (disc == null)
            {
                AgeClassDisciplines<Discipline> ac = ageClassMap.get(uiInfo.getKey().getAssotiatedId());
                if (ac != null)
                {
                    if ("PRINTED_CERTIFICATE".equals(uiInfo.getKey().getKey()))
                    {
                        ac.setCertPrintState(printState);
                    }
                    else if ("PRINTED_TEAM_RESULTLIST".equals(uiInfo.getKey().getKey()))
                    {
                        ac.setPrintState(printState);
                    }
                }
            }
            else
            {
                if ("PRINTED_TEAM_RESULTLIST".equals(uiInfo.getKey().getKey()))
                {
                    disc.setPrintState(printState);
                }
            }

        }
        return ageClassDisciplines;
    }

    /**
     * Groups only disciplines whose squad assignment is SCHEDULE_MATRIX and whose age class id is
     * set; age classes without such a discipline get no key.
     */
    public static Map<Integer, List<DisciplineType>> getAgeClassIdsWithSquadDisciplines(DataRetrievalPortType dr, int compId) throws ApException
    {
        Map<Integer, List<DisciplineType>> result = new HashMap<>();
        List<DisciplineType> disciplines = dr.getDisciplines(compId, null, null);
        for (DisciplineType disc : disciplines)
        {
            Integer ageClassId = disc.getAgeClassId();

            if (ageClassId != null && SquadAssignmentType.SCHEDULE_MATRIX.equals(disc.getSquadAssignment()))
            {
                List<DisciplineType> discList = result.get(ageClassId);
                if (discList == null)
                {
                    discList = new ArrayList<>();
                    result.put(ageClassId, discList);
                }
                discList.add(disc);
            }
        }
        return result;
    }

    /**
     * A slot counts when its athlete id is non-zero, or, if it has no athlete, when its team's id
     * is non-zero. An athlete with id 0 is not counted, even if a team is also set.
     */
    private static int getNoOfStarters(List<HeatParticipantsType> participants)
    {
        int noOfStarters = 0;
        for (HeatParticipantsType participant : participants)
        {
            for (VersionedParticipantsType part : participant.getVersionedParticipants())
            {
                if (part.getAthlete() != null)
                {
                    if (part.getAthlete().getAthleteId() != 0)
                    {
                        noOfStarters++;
                    }
                }
                else if (part.getTeam() != null)
                {
                    if (part.getTeam().getTeam().getTeamId() != 0)
                    {
                        noOfStarters++;
                    }
                }

            }
        }
        return noOfStarters;
    }

    /**
     * Entries without an age class are left out. Duplicate ids keep the last name.
     */
    public static Map<Integer, String> generateAgeClassName(List<AgeClassDisciplines<Discipline>> ageClassDisciplines)
    {
        Map<Integer, String> ageClassIdNameMap = new HashMap<>();
        for (AgeClassDisciplines<Discipline> ac : ageClassDisciplines)
        {
            if (ac.getAgeClass() != null)
                ageClassIdNameMap.put(ac.getAgeClass().getAgeClassId(), ac.getAgeClass().getName());
        }
        return ageClassIdNameMap;
    }

    /**
     * Every age class is included; when ids repeat, the last name wins.
     */
    public static Map<Integer, String> generateAgeClassNameForAgeClasses(List<AgeClassType> ageClasses)
    {
        Map<Integer, String> ageClassIdNameMap = new HashMap<>();
        for (AgeClassType ac : ageClasses)
        {
            ageClassIdNameMap.put(ac.getAgeClassId(), ac.getName());
        }
        return ageClassIdNameMap;
    }

    /**
     * Selects slots by the same id rules as getNoOfStarters, then takes the athlete's team or the
     * team entry itself. An athlete without a team is skipped, so the squad totals can be lower
     * than the starter count.
     */
    private static void setSquadParticipants(Discipline discipline, Holder<List<HeatParticipantsType>> heatList)
    {
        Map<Integer, Integer> squadIdStarterMap = new HashMap<>();
        Map<Integer, Map<Integer, Integer>> squadIdTeamIdStarterMap = new HashMap<>();
        Map<Integer, Set<Integer>> squadIdTeamMap = new HashMap<>();

        for (HeatParticipantsType heat : heatList.value)
        {
            for (VersionedParticipantsType part : heat.getVersionedParticipants())
            {
                TeamType team = null;
                if (part.getAthlete() != null)
                {
                    if (part.getAthlete().getAthleteId() != 0)
                    {
                        team = part.getAthlete().getTeam();
                    }
                }
                else if (part.getTeam() != null)
                {
                    if (part.getTeam().getTeam().getTeamId() != 0)
                    {
                        team = part.getTeam().getTeam();
                    }
                }

                if (team != null)
                {
                    Integer squadId = team.getSquadId();
                    // Teams without a squad id are counted under squad 0.
                    if (squadId == null)
                    {
                        squadId = 0;
                    }

                    // This is called once per counted participant, so the same heat and squad pair
                    // is passed repeatedly.
                    discipline.addHeatSquadInfo(heat.getHeatNo(), squadId);

                    Set<Integer> teams = squadIdTeamMap.get(squadId);
                    if (teams == null)
                    {
                        teams = new HashSet<>();
                        squadIdTeamMap.put(squadId, teams);
                    }

                    int teamID = team.getTeamId();
                    teams.add(teamID);

                    // Anzahl der Teilnehmer innerhalb einer Riege
                    Integer noOfStarter = squadIdStarterMap.get(squadId);
                    if (noOfStarter == null)
                    {
                        noOfStarter = 0;
                    }
                    // Example: in squad 3, two athletes of team 7 and one of team 9 give 3
                    // starters, teams {7, 9} and per-team counts {7: 2, 9: 1}, which are reported
                    // below with 2 teams.
                    squadIdStarterMap.put(squadId, noOfStarter + 1);

                    // Anzahl der Teilnehmer pro Mannschaft innerhalb einer Riege
                    Map<Integer, Integer> teamStarter = squadIdTeamIdStarterMap.get(squadId);
                    if (teamStarter == null)
                    {
                        teamStarter = new HashMap<>();
                        squadIdTeamIdStarterMap.put(squadId, teamStarter);
                    }

                    noOfStarter = teamStarter.get(teamID);
                    if (noOfStarter == null)
                    {
                        noOfStarter = 0;
                    }
                    teamStarter.put(teamID, noOfStarter + 1);
                }
            }
        }

        for (Map.Entry<Integer, Integer> item : squadIdStarterMap.entrySet())
        {
            Set<Integer> teams = squadIdTeamMap.get(item.getKey());
            Integer noOfTeams = 0;
            if (teams != null)
            {
                noOfTeams = teams.size();
            }

            discipline.putSquadParticipantInfo(item.getKey(), noOfTeams, item.getValue(), squadIdTeamIdStarterMap.get(item.getKey()));
        }
    }

    private AgeClassDisciplineCollector() {};
}
