package de.daltalix.webclient.documents;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.GenderType;
import de.daltalix.daltalix.junior.ResultInfo;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.documents.tools.IsResultCounted;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningMode;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.services.classes.AbstractResults;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.data.results.AbstractResultTable;
import de.daltalix.webclient.rest.services.data.results.AbstractResultTableRow;
import de.daltalix.webclient.rest.services.data.results.AthleteResultTable;
import de.daltalix.webclient.rest.services.data.results.AthleteResultTableRow;
import de.daltalix.webclient.rest.services.data.results.DisciplineResult;
import de.daltalix.webclient.rest.services.data.results.DisciplineResultHeading;
import de.daltalix.webclient.rest.services.data.results.ResultTable;
import de.daltalix.webclient.rest.services.data.results.SpecialResultMapping;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;
import de.daltalix.webclient.rest.services.data.results.SubTeamType;
import de.daltalix.webclient.rest.services.data.results.TeamResultTable;
import de.daltalix.webclient.rest.services.data.results.TeamResultTableRow;

import jakarta.xml.ws.Holder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ParticipantsListsContext {

    private final DataRetrievalPortType dr;
    /**
     * Selects whether getSpecialMapping returns the mapping id for the rank or for the result
     * column.
     */
    private enum SpecialMappingTypeEnum {
        RANK, RESULT;
    }

    private void addAlias(Map<InfoKey, String> teamUiInfos, Properties properties, int teamId) {
		String aliasName = teamUiInfos.get(InfoKey.getAliasInfoKey(teamId));
		// Without an alias for the team id, no "mannschaftsalias" entry is written.
		if (aliasName != null) {
		    properties.put("mannschaftsalias", aliasName);
		}
	}

    /**
     * Builds the print properties for each team for one discipline or discipline group. The sorted
     * headings and the multi-region flag are written into disciplineProperties. The result is an
     * empty map when there are no team result tables.
     */
    private Map<Integer, Properties> getAggResultsTeamMap(List<SpecialResultMapping> specialResultMappings, String mappingIdToSort, boolean groupByRegion, List<AthleteType> athletes, List<TeamType> originalTeams, Map<InfoKey, String> teamUiInfos, Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap, int competitionId, List<Integer> disciplineIds, boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, IsResultCounted inWertung, Properties disciplineProperties, DisciplineInfo disciplineInfo, CompetitionPrintInfo competitionPrintInfo) throws ApException, APJRestException {
        // The map is keyed by team id, and all rows of one team are merged into a single
        // Properties entry.
        Map<Integer, Properties> teams = new HashMap<>();
        Integer firstDisciplineId = null;
        boolean disciplineGroup = false;
        // Null or empty discipline ids leave the first id null and the group flag off. Only two or
        // more ids count as a discipline group.
        if(disciplineIds != null && !disciplineIds.isEmpty()) {
            firstDisciplineId = disciplineIds.get(0);
            if(disciplineIds.size() > 1)
                disciplineGroup = true;
        }
        ResultTables resultTables = prepareResultTables(competitionId, firstDisciplineId, specialResultMappings);
        List<ResultTable> teamResultTables = resultTables.getTeamResultTables();
        List<ResultTable> athleteResultTables = resultTables.getAthleteResultTables();
        List<AbstractResults.ResultChoice> resultChoices = resultTables.getResultChoices();
        // With no relay participants for the discipline, an empty map is used so the team table
        // never receives null.
        Map<SubTeamIdType, List<AthleteType>> relayParticipantMap = discIdRelayParticipantMap.get(firstDisciplineId);
        if(relayParticipantMap == null)
            relayParticipantMap = new HashMap<>();
        if(!teamResultTables.isEmpty()) {
            TeamResultTable teamResultTableObject = new TeamResultTable(originalTeams, teamResultTables, relayParticipantMap);
            Holder<Boolean> moreThanOneRegion = new Holder<>();
            List<TeamResultTableRow> teamResultTable = teamResultTableObject.sort(mappingIdToSort, groupByRegion, dr, moreThanOneRegion);
            List<DisciplineResultHeading> resultHeadings = new ArrayList<>();
            for(TeamResultTableRow row : teamResultTable) {
                Holder<Boolean> hasPoints = new Holder<>();
                TeamType team = row.getAbstractAthlete().getTeam();
                Properties ergebnisse = teams.get(team.getTeamId());
                if(null == ergebnisse) {
                    ergebnisse = new Properties();
                    // The first print type comes from the team table's "disciplineResult" type. A
                    // team row with athlete tables later replaces it with the type returned for
                    // the athlete table.
                    ergebnisse.put("ergebnistyp", getPrintResultType(disciplineInfo, competitionPrintInfo, teamResultTableObject.getResultTableType("disciplineResult")));
                    ergebnisse.put("punkte", false);
                    teams.put( team.getTeamId(), ergebnisse);
                }
                // A row without a sub-team index is the team's own aggregate row. Rows with an
                // index are sub-teams, and they are listed as starters under the same team entry.
                if(row.getAbstractAthlete().getSubTeamIndex() == null) {
                    // Only the team's own row receives region info, and only when the sort
                    // reported more than one region.
                    ergebnisse.put("mannschaftsergebnis", getStarter(finalResults, handleIncompleteWarningMode, true, resultChoices, row, resultHeadings, teamResultTableObject, hasPoints, disciplineGroup, moreThanOneRegion.value, teamUiInfos));
                    if(!athleteResultTables.isEmpty()) {
                        ResultTableType resultType = createParticipantsOfStarter(inWertung, athleteResultTables, athletes, resultChoices, row, resultHeadings, hasPoints, getOrCreateStarterResults(ergebnisse), disciplineGroup);
                        ergebnisse.put("ergebnistyp", getPrintResultType(disciplineInfo, competitionPrintInfo, resultType));
                    }
                } else {
                    List<Properties> starterresults = getOrCreateStarterResults(ergebnisse);
                    Properties starter = getStarter(finalResults, handleIncompleteWarningMode, false, resultChoices, row, resultHeadings, teamResultTableObject, hasPoints, disciplineGroup, false, teamUiInfos);
                    // The index passed to the counting rule is the list size before this add. So
                    // the Nth sub-team row of a team, 0-based and in sort order, is judged as
                    // participant N, and the gender index is always 0.
                    starter.put("gewertet", inWertung.isResultCounted(starterresults.size(), 0, GenderType.NOT_SPECIFIED));
                    starterresults.add(starter);
                }
                // "punkte" is only ever raised to true. A later row without points does not reset
                // it.
                if(hasPoints.value)
                    ergebnisse.put("punkte", true);
            }
            // Headings from all rows are sorted once, after every row has added its own.
            Collections.sort(resultHeadings);
            disciplineProperties.put("ergebnisHeader", resultHeadings);
            disciplineProperties.put("mehrereRegionen", moreThanOneRegion.value);
        }
        return teams;
    }

    // Adds the sub-team rows belonging to the team of the given row as starters
    private void createParticipantsOfStarter(boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, IsResultCounted inWertung, List<ResultTable> participantResultTables, List<TeamType> teams, Map<InfoKey, String> teamUiInfos, List<AbstractResults.ResultChoice> resultChoices, TeamResultTableRow row, List<DisciplineResultHeading> resultHeadings, Holder<Boolean> hasPoints, List<Properties> starterresults, Map<SubTeamIdType, List<AthleteType>> relayParticipantMap, boolean disciplineGroup) throws APJRestException, ApException {
        // Rows are ranked by "disciplineRanking". Only rows that have a sub-team index and belong
        // to the given row's team are taken. participantCount counts just those rows, so it is a
        // 0-based rank within that team.
        TeamResultTable teamResultTableObject = new TeamResultTable(teams, participantResultTables, relayParticipantMap);
        List<TeamResultTableRow> teamResultTable = teamResultTableObject.sort("disciplineRanking");
        Iterator<TeamResultTableRow> it = teamResultTable.iterator();
        int participantCount = 0;
        while(it.hasNext()) {
            TeamResultTableRow athRow = it.next();
            if(athRow.getAbstractAthlete().getSubTeamIndex() != null && row.getAbstractAthlete().getTeam().getTeamId() == athRow.getAbstractAthlete().getTeam().getTeamId()) {
                Holder<Boolean> hasPoints_ = new Holder<>();
                Properties starterresult = getStarter(finalResults, handleIncompleteWarningMode, false, resultChoices, athRow, resultHeadings, teamResultTableObject, hasPoints_, disciplineGroup, false, teamUiInfos);
                // Points from any sub-team only set the caller's flag to true and never clear it.
                if(hasPoints_.value)
                    hasPoints.value = true;
                starterresult.put("gewertet", inWertung.isResultCounted(participantCount, 0, GenderType.NOT_SPECIFIED));
                participantCount++;
                starterresults.add(starterresult);
                it.remove();
            }
        }
    }

	/**
	 * Attaches every athlete of the given row's team as a starter. Athletes are ranked by group
	 * ranking for a discipline group and by discipline ranking otherwise. Returns the athlete
	 * table's "disciplineResult" type, which is used to choose the print type.
	 */
	private ResultTableType createParticipantsOfStarter(IsResultCounted inWertung, List<ResultTable> participantResultTables, List<AthleteType> athletes, List<AbstractResults.ResultChoice> resultChoices, TeamResultTableRow row, List<DisciplineResultHeading> resultHeadings, Holder<Boolean> hasPoints, List<Properties> starterresults, boolean disciplineGroup) throws APJRestException, ApException {
	    AthleteResultTable athleteResultTableObject = new AthleteResultTable(athletes, participantResultTables);
	    List<AthleteResultTableRow> athleteResultTable = athleteResultTableObject.sort(disciplineGroup ? "disciplineGroupRanking" : "disciplineRanking");
	    Iterator<AthleteResultTableRow> it = athleteResultTable.iterator();
	    int participantCount = 0;
	    int participantCountM = 0;
	    int participantCountW = 0;
	    while(it.hasNext()) {
	        AthleteResultTableRow athRow = it.next();
	        if(row.getAbstractAthlete().getTeam().getTeamId() == athRow.getAbstractAthlete().getTeam().getTeamId()) {
	            Properties starterresult = new Properties();
	            starterresult.put("teilnehmer", getPropertiesOfAthlete(athRow.getAbstractAthlete()));
	            switch(athRow.getAbstractAthlete().getGender()) {
	            case FEMALE:
	                // Each athlete gets an overall 0-based position within the team and a position
	                // among its own gender. Example: the order female, male, female gives (0,0),
	                // (1,0), (2,1).
	                starterresult.put("gewertet", inWertung.isResultCounted(participantCount, participantCountW, GenderType.FEMALE));
	                participantCountW++;
	                break;
	            case MALE:
	                starterresult.put("gewertet", inWertung.isResultCounted(participantCount, participantCountM, GenderType.MALE));
	                participantCountM++;
	                break;
	            // Athletes without a gender advance only the overall count, and they are always
	            // passed gender index 0.
	            case NOT_SPECIFIED:
	            default:
                    starterresult.put("gewertet", inWertung.isResultCounted(participantCount, 0, GenderType.NOT_SPECIFIED));
	                break;
	            }
	            participantCount++;
	            if(setResultAndPenaltyProperties(resultChoices, athRow, resultHeadings, starterresult, false, athleteResultTableObject, disciplineGroup))
	                hasPoints.value = true;
	            starterresults.add(starterresult);
	            // The list is sorted anew on every call, so this removal affects only the current
	            // loop.
	            it.remove();
	        }
	    }
        return athleteResultTableObject.getResultTableType("disciplineResult");
	}

    /**
     * A configured override for the sport, discipline type, mode and team type wins. Without
     * discipline info no override is looked up. Missing competition info is matched with a null
     * sport id.
     */
    private PrintResultType getPrintResultType(DisciplineInfo disciplineInfo, CompetitionPrintInfo competitionPrintInfo, ResultTableType resultTableType) {
        if(disciplineInfo != null) {
            PrintResultType overridePrintResultType = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionPrintInfo == null ? null : competitionPrintInfo.getSportArtId(), disciplineInfo.getDisciplineType(), disciplineInfo.getWkMode(), disciplineInfo.getTeamType(), d -> d.getDisciplineDocumentSettings().getOverridePrintResultType());
            if(overridePrintResultType != null)
                return overridePrintResultType;
        }
        // A null table type or a null flag counts as higher-is-better and gives DEFAULT.
        // Lower-is-better gives RANK_POINTS for rank units and TIME otherwise.
        if(resultTableType != null && Boolean.TRUE.equals(resultTableType.isLowerValuesAreHigherRanked())) {
            if(ResultUnit.UNIT_PATTERN_RANK.equals(resultTableType.getResultUnitPattern()))
                return PrintResultType.RANK_POINTS;
            else
                return PrintResultType.TIME;
        } else
            return PrintResultType.DEFAULT;
    }

    /**
     * The list is stored in the Properties on first use, so starters added to the returned list
     * appear under "starterergebnisse".
     */
    private List<Properties> getOrCreateStarterResults(Properties ergebnisse) {
        List<Properties> starterresults = (List<Properties>)ergebnisse.get("starterergebnisse");
        if(starterresults == null) {
            starterresults = new ArrayList<>();
            ergebnisse.put("starterergebnisse", starterresults);
        }
        return starterresults;
    }

    /**
     * Builds the Properties for one team or sub-team row, including names, clubs, special rank and
     * result, and the regular result entries.
     */
    private Properties getStarter(boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, boolean teamresult, List<AbstractResults.ResultChoice> resultChoices, TeamResultTableRow row, List<DisciplineResultHeading> resultHeadings, AbstractResultTable<?, ?> resultTableObject, Holder<Boolean> hasPoints, boolean disciplineGroup, boolean addRegionInfo, Map<InfoKey, String> teamUiInfos) throws APJRestException, ApException {
        Properties starter = new Properties();
        // subteam values
        SubTeamType subTeam = row.getAbstractAthlete();
        // Relay members and the starter index are set only for sub-team rows.
        if(subTeam.getSubTeamIndex() != null) {
            List<Properties> relayMembers = new ArrayList<>();
            for(AthleteType athlete : subTeam.getAthletes())
                relayMembers.add(getPropertiesOfAthlete(athlete));
            starter.put("staffelteilnehmer", relayMembers);
            starter.put("starterindex", subTeam.getSubTeamIndex());
        }
        TeamType team = subTeam.getTeam();
        starter.put("mannschaftsname", team.getName());
        addAlias(teamUiInfos, starter, team.getTeamId());
        starter.put("teamId", team.getTeamId());
        // Region fields are written only when requested and only when the row has a region.
        if(addRegionInfo) {
            GeoRegion geoRegion = row.getGeoRegion();
            if(geoRegion != null) {
                starter.put("finalregionid", geoRegion.getId());
                starter.put("finalregion", geoRegion.getDisplayName());
            }
        }
        List<String> clubs = new ArrayList<>();
        // The club list is always present, possibly empty. Additional clubs are added only when a
        // billing club exists.
        starter.put("schulen", clubs);
        ClubShortType billingClub = team.getBillingClub();
        if(billingClub != null) {
            clubs.add(billingClub.getName());
            ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
        }
        // team values
        String specialMappingTeamRank = getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RANK);
        List<DisciplineResult> rankList = row.getResultsWithDisplayName(specialMappingTeamRank);
        if(rankList != null) {
            // Only the first rank entry is used.
            AssignedResultType rank = rankList.get(0).getResult();
            String resultString = getResultString(rank, resultTableObject.getResultTableType(specialMappingTeamRank).getResultUnitPattern());
            // Properties rejects null values, so a missing rank string is stored as empty.
            if(null == resultString)
                resultString = "";
            starter.put("platzierung", resultString);
        }
        String specialMappingTeamResult = getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RESULT);
        Map<Integer, Map<Integer, Properties>> resultMap = new HashMap<>();
        List<DisciplineResult> resultList = row.getResultsWithDisplayName(specialMappingTeamResult);
        if(resultList != null) {
            DisciplineResult disciplineResult = resultList.get(0);
            AssignedResultType result = disciplineResult.getResult();
            String resultString = getResultString(result, resultTableObject.getResultTableType(specialMappingTeamResult).getResultUnitPattern());
            Properties resultProperties = new Properties();
            // A result without a string is marked disqualified and gets no "leistung" entry.
            if(resultString == null) {
                resultProperties.put("disq", true);
            } else {
                resultProperties.put("disq", false);
                resultProperties.put("leistung", resultString);
            }
            // Results are grouped by result provider id, then by attempt. A second result for the
            // same attempt replaces the first.
            Map<Integer, Properties> attempts = resultMap.computeIfAbsent(disciplineResult.getResProvId(), integer -> new HashMap<>());
            attempts.put(result.getAttempt(), resultProperties);
            starter.put("leistungen", resultMap);
            addResultHeadingChecked(resultHeadings, disciplineResult);
        }
        // The additional results go into the same provider and attempt map as the special team
        // result.
        appendAdditionalResult(row, resultTableObject, resultMap, "teamAdditionalResult1", resultHeadings);
        appendAdditionalResult(row, resultTableObject, resultMap, "teamAdditionalResult2", resultHeadings);
        // The flag is overwritten here, not combined with earlier values, and reflects only
        // whether this row has a points aggregate.
        hasPoints.value = setResultAndPenaltyProperties(resultChoices, row, resultHeadings, starter, teamresult, resultTableObject, disciplineGroup);
        return starter;
    }

    private void appendAdditionalResult(TeamResultTableRow row, AbstractResultTable<?, ?> resultTableObject, Map<Integer, Map<Integer, Properties>> resultMap, String specialMappingId, List<DisciplineResultHeading> resultHeadings) {
        List<DisciplineResult> additionalresults1List = row.getResultsWithDisplayName(specialMappingId);
        if(additionalresults1List != null) {
            DisciplineResult additionalResult = additionalresults1List.get(0);
            AssignedResultType result = additionalResult.getResult();
            Map<Integer, Properties> attempts = resultMap.computeIfAbsent(additionalResult.getResProvId(), integer -> new HashMap<>());
            Properties resultProperties = new Properties();
            String resultString = getResultString(result, resultTableObject.getResultTableType(specialMappingId).getResultUnitPattern());
            // Properties does not accept null values
            if(resultString == null)
                resultString = "";
            resultProperties.put("leistung", resultString);
            attempts.put(result.getAttempt(), resultProperties);
            addResultHeadingChecked(resultHeadings, additionalResult);
        }
    }

    /**
     * Fills the result, points, sum and ranking entries. Returns true only when a points aggregate
     * exists for the row.
     */
    private boolean setResultAndPenaltyProperties(List<AbstractResults.ResultChoice> resultChoices, AbstractResultTableRow<?> row, List<DisciplineResultHeading> resultHeadings, Properties starter, boolean teamresult, AbstractResultTable<?, ?> resultTableObject, boolean disciplineGroup) {
        Boolean hasPoints = false;
        String resAggId;
        // Team rows use team aggregates, or group points for a discipline group. Other rows use
        // the plain discipline result.
        if(teamresult) {
            resAggId = disciplineGroup ? "disciplineGroupTeamPoints" : "disciplineTeamResult";
        } else {
            resAggId = "disciplineResult";
        }
        List<DisciplineResult> resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            Map<Integer, Map<Integer, Properties>> resultMap = new HashMap<>();
            for(DisciplineResult resultItem : resultList) {
                AssignedResultType result = resultItem.getResult();
                String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
                Properties resultProperties = new Properties();
                resultProperties.put("disq", false);
                // Only an UNG result shows a dash. Any other missing string becomes empty, and
                // "disq" stays false on this path.
                if(resultString == null) {
                    if(ResultInfo.UNG.equals(result.getInfo())) {
                        resultString = "–";    // U+2013
                    } else {
                        resultString = "";
                    }
                }
                resultProperties.put("disziplinInfo", resultItem.getDisplayName());
                resultProperties.put("leistung", resultString);
                String penaltyString = getPenaltyString(result, resultChoices);
                resultProperties.put("sanktionen", penaltyString);
                int resProvId = resultItem.getResProvId();
                Map<Integer, Properties> attempts = resultMap.computeIfAbsent(resProvId, integer -> new HashMap<>());
                int attempt = result.getAttempt();
                attempts.put(attempt, resultProperties);
                // Disziplin-Ergebnisse
                if(!teamresult) {
                    // Headings are added only for individual results. Team rows add their headings
                    // through the special mappings in getStarter.
                    addResultHeadingChecked(resultHeadings, resultItem);
                }
            }
            starter.put("leistungen", resultMap);
        }
        // Gesamt-Ergebnis
        resAggId = disciplineGroup ? "disciplineGroupPoints" : "disciplinePoints";
        resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            AssignedResultType result = resultList.get(0).getResult();
            String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
            if(resultString == null) {
                // Only a DISQ info prints "disq". Any other missing value prints empty.
                if(ResultInfo.DISQ.equals(result.getInfo())) {
                    resultString = "disq";
                } else {
                    resultString = "";
                }
            }
            starter.put("punkte", resultString);
            // Points count as present even when the printed value is "disq" or empty.
            hasPoints = true;
        }
        // Gesamt-Summe
        resAggId = "disciplineSum";
        resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            AssignedResultType result = resultList.get(0).getResult();
            String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
            if(resultString == null) {
                if(ResultInfo.DISQ.equals(result.getInfo())) {
                    resultString = "disq";
                } else {
                    resultString = "";
                }
            }
            starter.put("summe", resultString);
        }
        if(teamresult) {
            resAggId = disciplineGroup ? "disciplineGroupTeamRanking" : "disciplineTeamRanking";
        } else {
            resAggId = "disciplineRanking";
        }
        resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            AssignedResultType result = resultList.get(0).getResult();
            String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
            if(null == resultString)
                resultString = "";
            starter.put("platzierung", resultString);
        }
        return hasPoints;
    }

}
