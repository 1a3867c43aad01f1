package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.webclient.documents.tools.IsResultCounted;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningMode;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.services.classes.AbstractResults;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.DisciplineExtGroup;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.classes.LightDiscipline;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.data.results.AthleteResultTable;
import de.daltalix.webclient.rest.services.data.results.AthleteResultTableRow;
import de.daltalix.webclient.rest.services.data.results.DisciplineResultHeading;
import de.daltalix.webclient.rest.services.data.results.ResultTable;
import de.daltalix.webclient.rest.services.data.results.SpecialResultMapping;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;
import de.daltalix.webclient.rest.services.data.results.TeamResultTable;
import de.daltalix.webclient.rest.services.data.results.TeamResultTableRow;

import jakarta.xml.ws.Holder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Builds the Properties trees that participant and result list templates read, taking data from
 * the retrieval port. Keys stay in the template's German names.
 */
public class ParticipantsListsContext {
    private final DataRetrievalPortType dr;
    private Properties getDiscGroupResult(
            DisciplineExtGroup disciplineGroup,
            List<AthleteType> athletes,
            List<TeamType> teams,
            Map<InfoKey, String> teamUiInfos,
            Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap,
            int competitionId,
            boolean finalResults,
            HandleIncompleteWarningMode handleIncompleteWarningMode,
            boolean completed,
            Holder<Boolean> hasResults,
            CompetitionPrintInfo competitionPrintInfo)
            throws ApException, APJRestException {
        // The first discipline decides the heading properties and whether sub-teams are used. The
        // group must hold at least one discipline, and its entries are expected to be Discipline
        // instances.
        DisciplineType firstDisciplineOfGroup = ((Discipline) disciplineGroup.getDisciplines().iterator().next()).getDiscipline();
        Map.Entry<DisciplineInfo,Properties> disciplineProperties =
                createDisciplineProperties(firstDisciplineOfGroup,
                        null,
                        null,
                        false,
                        competitionPrintInfo.getSportArtId());
        Properties replacements = disciplineProperties.getValue();
        // Names are listed in the group's own order. This is the same order that gives each
        // default mapping its index below.
        replacements.put("gruppendisziplinnamen", disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getName()).collect(Collectors.toList()));
        replacements.put("gesamtergebnis", false);
        replacements.put("platzierung", true);
        // This flag comes from completed, not from finalResults. finalResults only steers which
        // results are loaded.
        replacements.put("finalResult", completed);
        UiInfoKey key = new UiInfoKey();
        // UI infos for a multi-discipline group are stored under the group id. A single discipline
        // uses its own discipline id.
        if (disciplineGroup.getDisciplines().size()>1) {
            key.setAssotiatedId(disciplineGroup.getDisciplineGroupID());
        } else {
            key.setAssotiatedId(((Discipline) disciplineGroup.getDisciplines().get(0)).getDiscipline().getDisciplineId());
        }
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        // This snapshot is taken before defaults are added. That way a default added for one
        // discipline does not count as "defined" and block the defaults for the others.
        List<SpecialResultMapping> definedSpecialResultMappings = new ArrayList<>(specialResultMappings);
        int index=0;
        for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
            SpecialResultMapping discDefaultMapping = new SpecialResultMapping("disciplineResult", getDiscShortString(disc.getDiscipline()), disc.getDiscipline().getResultTableType().isTeam(), disc.getDiscipline().getDisciplineId(), index);
            // A default per-discipline mapping is added only if it is not already there and no
            // "disciplineResult" mapping came from the UI infos. Any configured one replaces all
            // defaults.
            if (!specialResultMappings.contains(discDefaultMapping) && !definedSpecialResultMappings.stream().filter(srm->"disciplineResult".equals(srm.getId())).findAny().isPresent()) {
                specialResultMappings.add(discDefaultMapping);
            }
            index++;
        }
        String mappingIdToSort;
        // Groups are ranked by the group team ranking; a single discipline is ranked by its own
        // team ranking.
        if (disciplineGroup.getDisciplines().size()>1) {
            mappingIdToSort = "disciplineGroupTeamRanking";
        } else {
            mappingIdToSort = "disciplineTeamRanking";
        }
        // teamGrouped is passed as true, so sub-team rows are left out and each team row gets its
        // participants nested.
        boolean hasStarters = getAggResults(replacements, specialResultMappings, mappingIdToSort, false, firstDisciplineOfGroup.getResultTableType().isTeam(), athletes, teams, teamUiInfos, discIdRelayParticipantMap, competitionId, disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getDisciplineId()).collect(Collectors.toList()), finalResults, handleIncompleteWarningMode, true, disciplineGroup.getIsResultCounted(), new Holder<>(), null, disciplineProperties.getKey(), competitionPrintInfo);
        // The caller may pass null when it does not need to know whether any rows were produced.
        if (hasResults!=null)  {
            hasResults.value = hasStarters;
        }

        return replacements;
    }

    private String getDiscShortString(DisciplineType discipline) {
        // Short label for a mapping: the first word of the name, cut to 4 characters if it is
        // longer than 5. For example, "Weitsprung Zone" gives "Weit", while "Lauf 50m" stays
        // "Lauf".
        String name = discipline.getName().split(" ")[0];
        if (name.length()>5) {
            name = name.substring(0, 4);
        }
        return name;
    }

    private Map<Integer, Properties> getDiscGroupResultTeamMap(
            DisciplineExtGroup disciplineGroup,
            int competitionId,
            List<AthleteType> athletes,
            List<TeamType> orginalTeams,
            Map<InfoKey, String> teamUiInfos,
            Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap,
            boolean finalResults,
            HandleIncompleteWarningMode handleIncompleteWarningMode,
            CompetitionPrintInfo competitionPrintInfo)
            throws ApException, APJRestException {
        DisciplineType firstDisciplineOfGroup = ((Discipline) disciplineGroup.getDisciplines().iterator().next()).getDiscipline();
        Map<Integer, Properties> teams = new HashMap<>();
        UiInfoKey key = new UiInfoKey();
        if (disciplineGroup.getDisciplines().size()>1) {
            key.setAssotiatedId(disciplineGroup.getDisciplineGroupID());
        } else {
            key.setAssotiatedId(((Discipline) disciplineGroup.getDisciplines().get(0)).getDiscipline().getDisciplineId());
        }
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        boolean isTeamDisc = firstDisciplineOfGroup.getResultTableType().isTeam();
        int index=0;
        for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
            SpecialResultMapping discDefaultMapping = new SpecialResultMapping("disciplineResult", getDiscShortString(disc.getDiscipline()), isTeamDisc, disc.getDiscipline().getDisciplineId(), index);
            // Unlike the single-table variant, the defaults here are added whenever an equal
            // mapping is missing. Configured "disciplineResult" mappings do not suppress them.
            if (!specialResultMappings.contains(discDefaultMapping)) {
                specialResultMappings.add(discDefaultMapping);
            }
            index++;
        }
        Map.Entry<DisciplineInfo,Properties> disciplineProperties = createDisciplineProperties(firstDisciplineOfGroup, null, null, false, competitionPrintInfo.getSportArtId());
        Properties discProperties = disciplineProperties.getValue();
        discProperties.put("gruppendisziplinnamen", disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getName()).collect(Collectors.toList()));
        // Results come back keyed by id. Each entry is wrapped below into its own copy of the
        // discipline properties.
        Map<Integer, Properties> starterresults = getAggResultsTeamMap(specialResultMappings, "disciplineRanking", false, athletes, orginalTeams, teamUiInfos, discIdRelayParticipantMap, competitionId,
                disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getDisciplineId()).collect(Collectors.toList()), finalResults,handleIncompleteWarningMode, disciplineGroup.getIsResultCounted(), discProperties, disciplineProperties.getKey(), competitionPrintInfo);
        for (Map.Entry<Integer, Properties> entry : starterresults.entrySet()) {
            Properties teamProperties = new Properties();
            // putAll copies entries shallowly. Lists such as "gruppendisziplinnamen" are shared
            // between all team copies.
            teamProperties.putAll(discProperties);
            teamProperties.put("gesamtergebnis", false);
            teamProperties.put("ergebnisse", entry.getValue());
            teams.put(entry.getKey(), teamProperties);
        }
        return teams;
    }

    private enum SpecialMappingTypeEnum {
        RANK,
        RESULT
    };

    private String getSpecialMapping(boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, SpecialMappingTypeEnum specialMappingType) {
        // Final results and the CURRENT_STATE mode both use the final team mappings. Every other
        // mode uses the intermediate ones.
        if (finalResults || HandleIncompleteWarningMode.CURRENT_STATE.equals(handleIncompleteWarningMode)) {
            switch (specialMappingType) {
                case RANK: return "teamRank";
                case RESULT: return "teamResult";
                default:
                    // Reached only if a new enum constant is added without extending this switch.
                    throw new IllegalArgumentException("specialMappingType=" + specialMappingType);
            }
        } else {
            switch (specialMappingType) {
                case RANK: return "teamIntermediateRank";
                case RESULT: return "teamIntermediateResult";
                default:
                    throw new IllegalArgumentException("specialMappingType=" + specialMappingType);
            }
        }
    }

    private Map<Integer, Properties> getSpecialResultTeamMap(AgeClassType ageClass, int competitionId, List<AthleteType> athletes, List<TeamType> originalTeams, Map<InfoKey, String> teamUiInfos, boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, boolean groupByRegion, CompetitionPrintInfo competitionPrintInfo) throws APJRestException, ApException {
        Map<Integer, Properties> teams = new HashMap<>();

        UiInfoKey key = new UiInfoKey();
        key.setAssotiatedId(ageClass.getAgeClassId());
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        Properties acProperties = getSpecialResultProperties(ageClass);
        // Age class totals have no discipline. So no result choices are loaded, no relay
        // participants exist, and no counting constraint applies.
        Map<Integer, Properties> starterresults = getAggResultsTeamMap(specialResultMappings, getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RANK), groupByRegion, athletes, originalTeams, teamUiInfos, new HashMap<>(), competitionId, null, finalResults, handleIncompleteWarningMode, IsResultCounted.NO_CONSTRAINTS, acProperties, null, competitionPrintInfo);
        for (Map.Entry<Integer, Properties> entry : starterresults.entrySet()) {
            Properties teamProperties = new Properties();
            teamProperties.putAll(acProperties);
            teams.put(entry.getKey(), teamProperties);
            // The map already holds this object, so adding the results afterwards is still visible
            // through it.
            teamProperties.put("ergebnisse", entry.getValue());
        }

        return teams;
    }

    private Properties getSpecialResult(AgeClassType ageClass, int competitionId, List<AthleteType> athletes, List<TeamType> originalTeams, Map<InfoKey, String> teamUiInfos, boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, boolean teamGrouped, boolean groupByRegion, Holder<Boolean> moreThanOneRegion, Map<Integer, Integer> out_abstractAthleteSortMap, CompetitionPrintInfo competitionPrintInfo) throws APJRestException, ApException {
        Properties replacements = getSpecialResultProperties(ageClass);
        replacements.put("finalResult", finalResults);
        UiInfoKey key = new UiInfoKey();
        key.setAssotiatedId(ageClass.getAgeClassId());
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        // With disciplineIds null, the result type is taken from the "teamResult" table rather
        // than "disciplineResult".
        getAggResults(replacements, specialResultMappings, getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RANK), groupByRegion, false, athletes, originalTeams, teamUiInfos, new HashMap<>(), competitionId, null, finalResults, handleIncompleteWarningMode, teamGrouped, IsResultCounted.NO_CONSTRAINTS, moreThanOneRegion, out_abstractAthleteSortMap, null, competitionPrintInfo);
        return replacements;
    }

    private Properties getSpecialResultProperties(AgeClassType ageClass) {
        Properties replacements = new Properties();
        replacements.put("gesamtergebnis", true);
        replacements.put("platzierung", true);
        replacements.put("teamDisziplin", true);
        replacements.put("disziplinname", ageClass.getName());
        return replacements;
    }

    /**
     * One remote result table call is made per mapping. Tables are split by the mapping's isTeam
     * flag, not by the table's own type.
     */
    private ResultTables prepareResultTables(int competitionId, Integer disciplineId, List<SpecialResultMapping> specialResultMappings) throws ApException {
        List<ResultTable> teamResultTables = new ArrayList<>();
        List<ResultTable> athleteResultTables = new ArrayList<>();
        List<AbstractResults.ResultChoice> resultChoices = new ArrayList<>();
        // Result choices need a discipline. Without one, an empty list is passed on.
        if (disciplineId!= null) {
            resultChoices = ResultHelper.getResultChoices(dr, competitionId, disciplineId);

        }
        for (var srm : specialResultMappings) {
            Holder<ResultTableType> resultTableType = new Holder<>();
            Holder<List<AssignedResultType>> results = new Holder<>();
            dr.getResultTable(srm.getAssociatedAggregatorId(), resultTableType, results);
            ResultTable resultTable = new ResultTable(srm.getId(), srm.getAssociatedAggregatorId(), srm.getDisplayName(), srm.getOrderIndex(), resultTableType.value, results.value);
            if (srm.isTeam()) {
                teamResultTables.add(resultTable);
            } else {
                athleteResultTables.add(resultTable);
            }
        }

        return new ResultTables(teamResultTables, athleteResultTables, resultChoices);
    }


    private boolean getAggResults(Properties discPropertiesToEnrich, List<SpecialResultMapping> specialResultMappings, String mappingIdToSort,
                                         boolean groupTeamByRegion, boolean subTeams,
                                         List<AthleteType> athletes, List<TeamType> teams, Map<InfoKey, String> teamUiInfos,
                                         Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap,
                                         int competitionId, List<Integer> disciplineIds, boolean finalResults,
                                         HandleIncompleteWarningMode handleIncompleteWarningMode,
                                         boolean teamGrouped,
                                         IsResultCounted inWertung,
                                         Holder<Boolean> moreThanOneRegion,
                                         Map<Integer, Integer> out_abstractAthleteSortMap, DisciplineInfo disciplineInfo,
                                         CompetitionPrintInfo competitionPrintInfo) throws ApException, APJRestException {
        List<Properties> starters = new ArrayList<>();
        Holder<Boolean> hasPoints = new Holder<>();
        hasPoints.value = false;

        Integer firstDisciplineId = null;
        boolean disciplineGroup = false;
        // A null or empty list leaves firstDisciplineId null. Only two or more ids count as a
        // group.
        if (disciplineIds != null && !disciplineIds.isEmpty()) {
            firstDisciplineId = disciplineIds.get(0);
            if (disciplineIds.size()>1) {
                disciplineGroup = true;
            }
        }
        ResultTables resultTables = prepareResultTables(competitionId, firstDisciplineId, specialResultMappings);
        List<ResultTable> teamResultTables = resultTables.getTeamResultTables();
        List<ResultTable> athleteResultTables = resultTables.getAthleteResultTables();
        List<AbstractResults.ResultChoice> resultChoices = resultTables.getResultChoices();

        List<DisciplineResultHeading> resultHeadings = new ArrayList<>();
        // Athlete tables win whenever they exist and rows are not grouped by team. Team tables are
        // used only otherwise, and with neither the type falls back to DEFAULT.
        if (!athleteResultTables.isEmpty() && !teamGrouped) {
            AthleteResultTable athleteResultTableObject = new AthleteResultTable(athletes, athleteResultTables);
            List<AthleteResultTableRow> athleteResultTable = athleteResultTableObject.sort(mappingIdToSort);
            int athleteOrderIndex=0;
            for (AthleteResultTableRow row : athleteResultTable) {
                if (out_abstractAthleteSortMap!=null) {
                    // The map receives the 0-based position after sorting, keyed by athlete id
                    // here and by team id in the team branch. Only one branch runs per call.
                    out_abstractAthleteSortMap.put(row.getAbstractAthlete().getAthleteId(), athleteOrderIndex);
                }
                Properties starter = new Properties();
                starter.put("teilnehmer", getPropertiesOfAthlete(row.getAbstractAthlete()));
                TeamType team = row.getAbstractAthlete().getTeam();
                if (team!=null) {
                    starter.put("mannschaftsname", team.getName());
                    addAlias(teamUiInfos, starter, team.getTeamId());
                    ClubShortType billingClub = team.getBillingClub();
                    List<String> clubs = new ArrayList<>();
                    // The list is stored before it is filled. It stays empty when the team has no
                    // billing club.
                    starter.put("schulen", clubs);
                    if (billingClub != null) {
                        clubs.add(billingClub.getName());
                        ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
                    }
                }
                if (setResultAndPenaltyProperties(resultChoices, row, resultHeadings, starter, false, athleteResultTableObject, false)) {
                    hasPoints.value = true;
                }
                starters.add(starter);
                athleteOrderIndex++;
            }
            discPropertiesToEnrich.put("ergebnistyp", getPrintResultType(disciplineInfo,
                    competitionPrintInfo,
                    athleteResultTableObject.getResultTableType(disciplineIds==null? "teamResult" : "disciplineResult")));
        } else if (!teamResultTables.isEmpty()) {
            // Relay participants are looked up by the first discipline only. A missing entry, or a
            // null id, gives an empty map.
            Map<SubTeamIdType, List<AthleteType>> relayParticipantMap = discIdRelayParticipantMap.get(firstDisciplineId);
            if (relayParticipantMap==null) {
                relayParticipantMap = new HashMap<>();
            }
            TeamResultTable teamResultTableObject = new TeamResultTable(teams, teamResultTables, relayParticipantMap);
            // This value may be replaced in grouped mode by the type returned for the last row's
            // athlete participants.
            ResultTableType resultTableType = teamResultTableObject.getResultTableType(disciplineIds==null? "teamResult" : "disciplineResult");
            List<TeamResultTableRow> teamResultTable = teamResultTableObject.sort(mappingIdToSort, groupTeamByRegion, dr, moreThanOneRegion);
            int teamOrderIndex = 0;
            for (TeamResultTableRow row : teamResultTable) {
                if (out_abstractAthleteSortMap!=null) {
                    out_abstractAthleteSortMap.put(row.getAbstractAthlete().getTeam().getTeamId(), teamOrderIndex);
                }
                // Fresh per row so one row's points do not leak into the next. Any true is carried
                // into hasPoints.
                Holder<Boolean> hasPoints1 = new Holder<>(false);
                // Rows without a sub-team index are whole teams. They are shown when grouping by
                // team or when the discipline has no sub-teams. Sub-team rows are shown only when
                // not grouped.
                if (row.getAbstractAthlete().getSubTeamIndex() == null) {
                    if (teamGrouped || !subTeams) {
                        Properties starter = getStarter(finalResults, handleIncompleteWarningMode, true, resultChoices, row, resultHeadings, teamResultTableObject, hasPoints1, disciplineGroup, moreThanOneRegion.value, teamUiInfos);
                        starters.add(starter);
                        // Only whole-team rows get this flag. It is set on the same object already
                        // in the list.
                        starter.put("gewertet", true);
                        if (hasPoints1.value) {
                            hasPoints.value = true;
                        }
                        if (teamGrouped) {
                            List<Properties> teamStarters = new ArrayList<>();
                            // The clone must be taken before "starter" is put at the end.
                            // Otherwise the nested list would contain the starter itself.
                            // Properties.clone is shallow, so nested values are shared.
                            Properties starterClone = (Properties) starter.clone();
                            teamStarters.add(starterClone);
                            if (!athleteResultTables.isEmpty()) {
                                // Athlete participants come first, then team participants, in the
                                // order they appear in teamStarters.
                                resultTableType = createParticipantsOfStarter(inWertung, athleteResultTables, athletes, resultChoices, row, resultHeadings, hasPoints1, teamStarters, disciplineGroup);
                                if (hasPoints1.value) {
                                    hasPoints.value = true;
                                }
                            }
                            if (!teamResultTables.isEmpty()) {
                                createParticipantsOfStarter(finalResults, handleIncompleteWarningMode, inWertung, teamResultTables, teams, teamUiInfos, resultChoices, row, resultHeadings, hasPoints1, teamStarters, relayParticipantMap, disciplineGroup);
                                if (hasPoints1.value) {
                                    hasPoints.value = true;
                                }
                            }
                            starter.put("starter", teamStarters);
                        }
                    }
                } else {
                    if (!teamGrouped) {
                        Properties starter = getStarter(finalResults, handleIncompleteWarningMode, false, resultChoices, row, resultHeadings, teamResultTableObject, hasPoints1, disciplineGroup, moreThanOneRegion.value, teamUiInfos);
                        starters.add(starter);
                        if (hasPoints1.value) {
                            hasPoints.value = true;
                        }
                    }
                }
                teamOrderIndex++;
            }
            discPropertiesToEnrich.put("ergebnistyp", getPrintResultType(disciplineInfo, competitionPrintInfo, resultTableType));
            discPropertiesToEnrich.put("mehrereRegionen", moreThanOneRegion.value);
        } else {
            discPropertiesToEnrich.put("ergebnistyp", PrintResultType.DEFAULT);
        }
        // Sorted once after every row helper has been given the list to add to.
        Collections.sort(resultHeadings);
        discPropertiesToEnrich.put("ergebnisHeader", resultHeadings);
        discPropertiesToEnrich.put("starterresults", starters);
        discPropertiesToEnrich.put("punkte", hasPoints.value);
        // True only if at least one row was produced. Rows skipped in grouped mode do not count.
        return !starters.isEmpty();
    }

}
