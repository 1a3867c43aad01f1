package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.mappings.RegistrationResult;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ChangedSinceAutoDistributionContext;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.Disciplines;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.HeatListSortType;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.PrintHashes;
import de.daltalix.webclient.rest.services.classes.ScheduleHeatList;
import de.daltalix.webclient.rest.services.common.AgeClassHelper;
import de.daltalix.webclient.rest.services.common.BibHelper;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.HashGeneration;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;
import de.daltalix.webclient.templates.ResultFormatType;
import de.daltalix.webclient.tools.HeightListHelper;
import de.daltalix.webclient.tools.LaneHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class ParticipantsListsContext {
    private final DataRetrievalPortType dr;

    /**
     * Holds the starters of one lane within one schedule item, keyed by heat number. Only one
     * starter is allowed per heat, and a second one throws LANE_ALREADY_OCCUPIED.
     */
    private class LaneStarter {
        private Map<Integer, Properties> starters = new HashMap<>();

        public Map<Integer, Properties> getStarter() {
            return starters;
        }

        private void addStarter(Integer heatNo, Properties starter) throws APJRestException {
            if(this.starters.get(heatNo) != null) {
                throw new APJRestException(KnownWebClientExceptions.LANE_ALREADY_OCCUPIED);
            }

            this.starters.put(heatNo, starter);
        }
    }

    /**
     * Wraps a printed schedule item with the disciplines added to it and the highest heat number
     * seen while processing, which starts at 0.
     */
    private class ScheduleItem {
        private OrderedScheduleItem scheduleItem;

        private int maxHeatNo;

        private List<PlaceOfDisciplineType> disciplines = new ArrayList<>();

        public ScheduleItem(OrderedScheduleItem scheduleItem) {
            this.scheduleItem = scheduleItem;
            this.maxHeatNo = 0;
        }

        public void addDiscipline(PlaceOfDisciplineType discipline) {
            this.disciplines.add(discipline);
        }

        public List<PlaceOfDisciplineType> getDisciplines() {
            return this.disciplines;
        }

        public int getMaxHeatNo() {
            return maxHeatNo;
        }

        public void setMaxHeatNo(int maxHeatNo) {
            this.maxHeatNo = maxHeatNo;
        }

        public OrderedScheduleItem getScheduleItem() {
            return scheduleItem;
        }
    }




    /**
     *
     * @param compId the competition id
     * @param ignoreWarnings ignorieren von Warnungen und Durchführen des Drucks
     * @param ignoreParticipantDraftState ignorieren des Status "Unfertig" und Druck durchführen
     * @param ignoreSquadsWithDifferentStarts ignorieren vom unterschiedlichen Start Bedingungen bei Riegen und Beginn/Ende Riegen gleichzeitiger Disziplinen
     * @param scheduleHeatListFilters filter mit scheduleItem der Mehrfachläufe des Zeitplans und einer Liste von zum Druck ausgewählten Läufe.
     *                            Wenn null für einen scheduleItem alle Läufe ausgedruckt
     *
     * @return an entry of a PrintContext with ParticipantsListsContext.StartListInfo subjects and its PrintHashes
     *
     * @throws APJRestException
     * @throws TeamAssignmentWarningsValidationException
     */
    public Map.Entry<PrintContext<?, ?>, PrintHashes> prepareContextForListPrint(int compId, Boolean ignoreWarnings, Boolean ignoreParticipantDraftState, Boolean ignoreSquadsWithDifferentStarts, List<ScheduleHeatList> scheduleHeatListFilters, Disciplines.PartStructureType structure, boolean fullHeatList, HeatListSortType sortType, boolean withResults) throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
        final List<PrintDocument<StartListInfo, Object>> documents = new ArrayList<>();
        final Map<Integer, DiscInfo> discInfoMap = new HashMap<>();
        final List<ScheduleItem> scheduleItems = new ArrayList<>();
        Map<Integer, AgeClassHelper.AdditionalAgeClassInfos> ageClassIdsAdditionalInfos = new HashMap<>();

        List<OrderedScheduleItem> disciplineSchedule = ScheduleHelper.getDisciplineSchedule(compId, null, dr, false);
        Map<Integer, Set<Integer>> heatFilterMap = new HashMap<>();
        // Without filters heatFilterMap stays empty and every schedule item with participants is
        // printed.
        if( scheduleHeatListFilters != null && ! scheduleHeatListFilters.isEmpty() ) {
            for( ScheduleHeatList shl : scheduleHeatListFilters ) {
                Integer scheduleItemId = shl.getScheId();
                List<Integer> orginalHeatFilter = shl.getHeats();
                if(orginalHeatFilter != null && orginalHeatFilter.isEmpty()) {
                    // ein leerer Heatfilter wird ignoriert und gar nichts heraus gefiltert, nicht einfach einen leeren Eintag in der heatFilterMap hinterlassen!
                    continue;
                }
                // Filters for the same schedule item are merged into one set. A null heat list
                // leaves the set empty, which the heat loop treats as all heats of that item.
                Set<Integer> heats = heatFilterMap.computeIfAbsent(scheduleItemId, integer -> new HashSet<>());
                if( orginalHeatFilter != null ) {
                    heats.addAll(orginalHeatFilter);
                }

            }
            // Wenn die HeatFilterMap leer ist, dann sollte nichts gedruckt werden.
            if( heatFilterMap.isEmpty() ) {
                throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT);
            }
        }
        List<UiInfoKey> formatKeys = new ArrayList<>();
        // This map is built from every schedule item with a squad, before the participant and heat
        // filters. That way the heat compatibility check below can still find squads whose own
        // schedule items are not printed. A later item with the same squad index and discipline
        // replaces the earlier one.
        Map<Map.Entry<Integer, Integer>, ScheduleItemType> squadIndexDisciplineIdScheduleMap = new HashMap<>();
        for(OrderedScheduleItem item : disciplineSchedule ) {
            SquadType squad = item.getScheduleItem().getSquad();
            if(squad != null) {
                for(PlaceOfDisciplineType place : item.getScheduleItem().getDisciplinePlace()) {
                    squadIndexDisciplineIdScheduleMap.put(Map.entry(squad.getOrderIndex(), place.getDiscipline().getDisciplineId()), item.getScheduleItem());
                }
            }
            if( ! item.hasParticipants() ) {
                continue;
            }
            if( ! heatFilterMap.isEmpty() ) {
                if( heatFilterMap.containsKey(item.getScheduleItem().getScheduleItemId()) ) {
                    scheduleItems.add(createScheduleItem$(item, formatKeys));
                }
            }
            else {
                scheduleItems.add(createScheduleItem$(item, formatKeys));
            }
        }
        if( scheduleItems.isEmpty() ) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT);
        }
        // formatKeys is filled by createScheduleItem$ in the loop above, so the UI infos are
        // fetched once, after it.
        List<UiInfoKeyValuePair> resultFormatUiInfos = dr.getUiInfos(formatKeys);
        Map<Integer, String> discHeightMap = HeightListHelper.getHeightMap(resultFormatUiInfos, dr);
        Map<Integer, ResultFormatType> discResultFormatInfoMap = getResultFormatInfoMap(resultFormatUiInfos);
        // Processing and document order follow the schedule's order number.
        scheduleItems.sort((sche1, sche2) -> Integer.compare(sche1.getScheduleItem().getOrderNumber(), sche2.getScheduleItem().getOrderNumber()));

        ChangedSinceAutoDistributionContext changedDisciplines = new ChangedSinceAutoDistributionContext();

        // This first pass records disciplines changed since auto distribution for every schedule
        // item they appear in, even if already loaded. It loads age class infos and participants
        // only once per id, so discInfoMap holds every discipline the second pass looks up.
        for(ScheduleItem scheduleItem : scheduleItems) {
            for(PlaceOfDisciplineType place: scheduleItem.getDisciplines()) {
                DisciplineType discipline = place.getDiscipline();
                int disciplinId = discipline.getDisciplineId();
                Boolean changedSinceAutoDistribution = discipline.isChangedSinceAutoDistribution();
                if( changedSinceAutoDistribution != null && changedSinceAutoDistribution.booleanValue() ) {
                    changedDisciplines.addDisciplineSchedule(discipline.getFullName(), scheduleItem.getScheduleItem().getScheduleItem().getScheduleItemId());
                }
                if(discInfoMap.containsKey(disciplinId)) {
                    continue;
                }
                DiscInfo discInfo = new DiscInfo();
                Integer ageClassID;
                if( (ageClassID = discipline.getAgeClassId() ) != null ) {
                    if(!ageClassIdsAdditionalInfos.containsKey(ageClassID)) {
                        ageClassIdsAdditionalInfos.put(ageClassID, AgeClassHelper.getAgeInfos(dr, ageClassID));
                    }
                }

                // Results come back through the holders of discInfo; getHeatList().value is read
                // in the second pass.
                dr.getDisciplinParticipants(disciplinId, null, false, discInfo.getHeatList(), discInfo.getParticipantsListLocked(), discInfo.getMaxParticipantsPerHeat(), discInfo.getListVersion());
                discInfoMap.put(disciplinId, discInfo);
            }
        }
        // Erzeuge alle TeamIds, deren Altersklasse von dem Druck betroffen ist
        Set<Integer> affectedTeamIds = new HashSet<>();
        // Only teams whose age class belongs to a printed discipline are validated and have their
        // UI infos loaded. Teams without an age class are left out.
        dr.getTeams(compId, null, null, null).stream().forEach(t -> {
                AgeClassType ageClass = t.getAgeClass();
                if(ageClass != null) {
                    int ageClassID = ageClass.getAgeClassId();
                    if( ageClassIdsAdditionalInfos.containsKey(ageClassID) ) {
                        affectedTeamIds.add(t.getTeamId());
                    }
                }
            }
        );

        CompetitionInfo competitionInfo = getCompetitionInfo(compId);
        // A null ignoreParticipantDraftState counts as false.
        if (!Boolean.TRUE.equals(ignoreParticipantDraftState)) {
            if (competitionInfo.isParticipantDraftState())
                throw new APJRestException(KnownWebClientExceptions.PARTICIPANT_DRAFT_STATE_WARNING);
        }
        Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderInfos = getCompetitionHeaderKeys(competitionInfo);
        CompetitionPrintInfo competitionInfos = competitionHeaderInfos.getKey();
        PrintHeader header = competitionHeaderInfos.getValue();

        // Team assignment warnings throw regardless of ignoreWarnings. That flag only covers
        // disciplines changed since auto distribution, checked next.
        List<TeamAssignmentWarningsType> validationResults = dr.validateTeamDisciplineParticipations(new ArrayList<>(affectedTeamIds));
        ParticipantWarningHelper.filterWarningsForDiscListPrint(validationResults, ageClassIdsAdditionalInfos, false, competitionInfos.getSportArtId() );
        if( ! validationResults.isEmpty() ) {
            throw new TeamAssignmentWarningsValidationException(validationResults);
        }

        // This throws unless ignoreWarnings is true or no discipline changed since auto
        // distribution; null counts as false.
        if(!( (ignoreWarnings != null && ignoreWarnings)
                || changedDisciplines.getDisciplines().isEmpty())) {
            throw new APJRestException(KnownWebClientExceptions.CHANGED_SINCE_AUTODISTRIBUTION, changedDisciplines);
        }
        Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, affectedTeamIds);


        int maxlane = 0;
        // Mapping Bahn => Starter
        Map<Integer, Map<Integer, LaneStarter> > lanesMap = new HashMap<>();
        Set<Integer> discIdWithStarters = new HashSet<>();
        Map<Map.Entry<Integer, Integer>, ScheduleItemType> printedDisciplineHeats = new HashMap<>();
        Map<Integer, List<DisciplineType>> squadDiscs = getSquadDiscList(disciplineSchedule);
        Map<String, WKATypesConfig.WKATypeConfig> idWKAConfigMap = ConfigProvider.getWKAConfigMap();

        // Places are shown only in squad-order scheduling, and only when the competition has more
        // than one discipline place.
        boolean showPlaces = false;
        if( ScheduleTypeEnum.SQUAD_ORDER.equals( CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME)) ) {
            showPlaces = dr.getDisciplinePlaces(compId, null, null).size() > 1;
        }

        PrintHashes printHashes = new PrintHashes();

        for(ScheduleItem scheduleItem: scheduleItems) {
            ScheduleItemType scheduleTypeItem = scheduleItem.getScheduleItem().getScheduleItem();
            // maxlane grows over all printed schedule items and bounds the lane loops of the LANE
            // structure.
            maxlane = LaneHelper.getMaxLane( maxlane, scheduleTypeItem.getDisciplinePlace());
            Map<Integer, Map.Entry<HeatInfo, Properties> > heatNoMap = new HashMap<>();
            Set<Integer> discsProcessed = new HashSet<>();
            // Abbildung von der HeatNo → maxAnzahlAnAteleten(hier Bahnen)
            Map<BigInteger, Map.Entry<Integer, Boolean>> heatToMaxPositionMap = getHeatMaxPosition(scheduleItem);

            for(PlaceOfDisciplineType place: scheduleItem.getDisciplines()) {
                DisciplineType discipline = place.getDiscipline();
                int disciplinId = discipline.getDisciplineId();
                // A discipline listed on several places of one schedule item is handled once per
                // item.
                if(!discsProcessed.add(disciplinId)) {
                    continue;
                }
                // This is never null here, since the first pass loaded every discipline of every
                // printed schedule item.
                DiscInfo discInfo = discInfoMap.get(disciplinId);
                if(discInfo.getHeatList().value.isEmpty() == false) {
                    discIdWithStarters.add(disciplinId);
                }

                Map<SubTeamIdType, Map<Integer, String>> starterAttemptResultMap = new HashMap<>();
                if (withResults) {
                    starterAttemptResultMap = ResultHelper.getResultAttemptMap(disciplinId, dr, (res, rtt) -> {
                        if (res.getResultId().intValue() != 1)
                            return ResultHelper.getResultString(res, rtt.getResultUnitPattern(), true);
                        else
                            return null;
                    });
                }

                Properties squadProperties = getSquadProperties(scheduleItem, squadDiscs, discipline.getDisciplineId());
                boolean allRegMode = false;
                int maxHeatNo = 0;
                boolean team = discipline.getResultTableType().isTeam();
                for(HeatParticipantsType hpt: discInfo.getHeatList().value) {
                    int heatNo = hpt.getHeatNo();
                    // maxHeatNo is raised before the heat filter, so filtered-out heats still
                    // count.
                    if( heatNo > maxHeatNo) {
                        maxHeatNo = heatNo;
                    }
                    int discMaxPosition = getMaxPosition$(heatNo, heatToMaxPositionMap);
                    // Prüfe ob ein Heatfilter gesetzt ist und heatNo in diesem Filter vertreten ist.
                    Set<Integer> heatFilter = heatFilterMap.get(scheduleTypeItem.getScheduleItemId());
                    // No set, or an empty set, for this schedule item means no heat is filtered
                    // out.
                    if( heatFilter != null && (! heatFilter.isEmpty()) && ( ! heatFilter.contains(heatNo) ) ) {
                        continue;
                    }
                    // A discipline heat is printed only once, under the first schedule item in
                    // order-number order that reaches it. A later item that reaches the same
                    // discipline and heat is skipped. Before skipping, its start conditions are
                    // checked against the first item, unless ignoreSquadsWithDifferentStarts is
                    // true or the competition's schedule is disabled.
                    Map.Entry<Integer, Integer> diciplineHeatEntry = Map.entry(disciplinId, heatNo);
                    ScheduleItemType existingScheduleItem = printedDisciplineHeats.get(diciplineHeatEntry);
                    if( existingScheduleItem != null ) {
                        if (!Boolean.TRUE.equals(ignoreSquadsWithDifferentStarts) && !competitionInfo.getCompetition().isScheduleDisabled()) {
                            if(!areScheduleItemsCompatible(scheduleTypeItem, existingScheduleItem, heatNo)) {
                                throw new APJRestException(KnownWebClientExceptions.MIXED_INCOMPATIBLE_SQUADS_P2, place.getDiscipline().getFullName(), String.valueOf(heatNo));
                            }
                        }
                        continue;
                    }
                    printedDisciplineHeats.put(diciplineHeatEntry, scheduleTypeItem);

                    // There is one HeatInfo per heat number and schedule item, shared by every
                    // discipline of the item that has this heat number. Its list id, start time
                    // and place come from the discipline that creates it; later disciplines only
                    // add starters to its lane map.
                    Map.Entry<HeatInfo, Properties> heat = heatNoMap.get(heatNo);
                    if( heat == null ) {
                        Properties heatprops = new Properties();
                        heatprops.put("laufnr", heatNo);
                        heatprops.put("listId",  getListId(discipline, heatNo));
                        heatprops.put("startTime", scheduleTypeItem.getTime().toGregorianCalendar().getTime());
                        AdditionalSquadInfo additionalSquadInfo = scheduleItem.getScheduleItem().getAdditionalSquadInfo();
                        if( additionalSquadInfo != null ) {
                            heatprops.put("heat", additionalSquadInfo.getHeatNumber());
                        }
                        DisciplinePlaceLightType disciplinePlace = getPlaceFromScheduleItem(scheduleTypeItem, heatNo);
                        // The empty default may be replaced by the squad properties, and a place
                        // resolved for this heat number overrides both.
                        heatprops.put("place", "");
                        heatprops.putAll(squadProperties);
                        if(disciplinePlace != null) {
                            heatprops.put("place", disciplinePlace.getName());
                        }
                        heat = Map.entry(
                                new HeatInfo(heatNo, scheduleTypeItem, disciplinePlace, discipline, false, 0),
                                heatprops
                        );
                        heatNoMap.put(heatNo, heat);
                    }

                    Map<Integer, Map.Entry<StarterInfo, Properties> > laneStarterMap = heat.getKey().getLaneStarterMap();
                    // This stays Integer.MAX_VALUE when no team starter is added to this heat, for
                    // example for individual disciplines.
                    int minTeammembersInHeat = Integer.MAX_VALUE;
                    int laneNo = 0;
                    for( VersionedParticipantsType part: hpt.getVersionedParticipants() ) {
                        // laneNo counts every entry of the heat, including empty slots skipped
                        // below, so a starter's lane is its 1-based position in the list, not a
                        // count of printed starters. Going past the heat's maximum position
                        // throws, and the heat's Boolean picks LANES_NOT_MATCHING over
                        // GROUP_SIZE_EXCEEDED.
                        if( ++laneNo > discMaxPosition) {
                            if(heatToMaxPositionMap.get(BigInteger.valueOf(heatNo)).getValue()) {
                                throw new APJRestException(KnownWebClientExceptions.LANES_NOT_MATCHING);
                            }
                            throw new APJRestException(KnownWebClientExceptions.GROUP_SIZE_EXCEEDED);
                        }

                        Properties starter = new Properties();
                        SquadInfoDataType squad = null;
                        if( team ) {
                            TeamWithAthletesType teamWithAthletes = part.getTeam();
                            TeamType team2 = teamWithAthletes.getTeam();
                            // Team id 0 marks an empty slot. It is printed as an empty starter
                            // only for a full heat list without results. Otherwise it is skipped,
                            // but it has already used up its lane number.
                            if(team2.getTeamId() == 0) {
                                if(!fullHeatList || withResults) {
                                    continue;
                                }
                                starter.put("empty", true);
                            }
                            else {
                                squad = team2.getSquadInfo();
                            }
                            starter.put("mannschaftsname", team2.getName());
                            addAlias(teamUiInfos, starter, team2.getTeamId());
                            starter.put("wk", place.getAgeClassName());
                            BigInteger subteamIndex = teamWithAthletes.getSubTeamIndex();
                            Integer subteamIndexInt = null;
                            if(subteamIndex != null) {
                                subteamIndexInt = subteamIndex.intValue();
                                starter.put("starterindex", subteamIndexInt);
                            }
                            List<Properties> participants = new ArrayList<>();
                            starter.put("teilnehmer", participants);
                            String bibs = "";
                            for(AthleteType ath: teamWithAthletes.getAthletes()) {
                                participants.add(getPropertiesOfAthlete(ath));
                                bibs = BibHelper.concatBibs(ath, bibs);
                            }
                            minTeammembersInHeat = Math.min(minTeammembersInHeat, participants.size());

                            starter.put("startnr", bibs);

                            // Team results are keyed by team id and subteam index, individual
                            // results by athlete id with no index.
                            Map<Integer, String> leistungen = starterAttemptResultMap.get(new SubTeamIdType(team2.getTeamId(), subteamIndexInt));
                            if (leistungen == null)
                                leistungen = new HashMap<>();
                            starter.put("leistungen", leistungen);
                        }
                        else {
                            AthleteType ath = part.getAthlete();
                            // Athlete id 0 marks an empty slot, handled like an empty team slot.
                            if(ath.getAthleteId() == 0) {
                                if(!fullHeatList || withResults) {
                                    continue;
                                }
                                starter.put("empty", true);
                            }
                            TeamType teamOfAthlete = ath.getTeam();
                            starter.put("teilnehmer", getPropertiesOfAthlete(ath));
                            if(teamOfAthlete == null) {
                                starter.put("mannschaftsname", "");
                            }
                            else {
                                starter.put("mannschaftsname", teamOfAthlete.getName());
                                addAlias(teamUiInfos, starter, teamOfAthlete.getTeamId());
                                squad = teamOfAthlete.getSquadInfo();
                            }
                            starter.put("wk", place.getAgeClassName());

                            Map<Integer, String> leistungen = starterAttemptResultMap.get(new SubTeamIdType(ath.getAthleteId(), null));
                            if (leistungen == null)
                                leistungen = new HashMap<>();
                            starter.put("leistungen", leistungen);
                        }
                        // The flag is not reset between heats, so once set it is written to every
                        // later heat of this discipline.
                        if(Boolean.TRUE.equals(place.isAgeClassAllRegMode())) {
                            allRegMode = true;
                        }
                        starter.put("bahn", laneNo);
                        starter.put("meldeleistung", RegistrationResult.formatResult(part.getRegistrationResult(), discipline.getResultTableType().getResultUnitPattern()));
                        laneStarterMap.put(laneNo, Map.entry( new StarterInfo(squad), starter));

                        // lanesMap goes lane, then schedule item id, then heat number, and feeds
                        // only the LANE structure. addStarter throws LANE_ALREADY_OCCUPIED when
                        // two disciplines of one schedule item put starters on the same lane in
                        // the same heat number.
                        Map<Integer, LaneStarter> scheduleItemStarterMap = lanesMap.get(laneNo);
                        if(scheduleItemStarterMap == null) {
                            scheduleItemStarterMap = new HashMap<>();
                            lanesMap.put(laneNo, scheduleItemStarterMap);
                        }
                        Integer scheduleItemId = scheduleTypeItem.getScheduleItemId();
                        LaneStarter lane = scheduleItemStarterMap.get(scheduleItemId);
                        if(lane == null) {
                            lane = new LaneStarter();
                            scheduleItemStarterMap.put(scheduleItemId, lane);
                        }
                        lane.addStarter(heatNo, starter);
                    }
                    // These values are written by each discipline that shares this heat number, so
                    // the last one processed wins.
                    heat.getValue().put("minTeilnehmerInStarter", Integer.valueOf(minTeammembersInHeat));
                    heat.getValue().put("autoregistration", allRegMode);
                    heat.getValue().put("showPlaces", showPlaces && ! place.isAgeClassReadOnlySchedule());
                }
                if (maxHeatNo > scheduleItem.getMaxHeatNo())
                    scheduleItem.setMaxHeatNo(maxHeatNo);
            }
            if( Disciplines.PartStructureType.HEAT.equals(structure) ) {
                Map.Entry<MergedDiscInfo, Properties> scheduleInfo = createScheduleItemProperties(scheduleItem, discHeightMap, discResultFormatInfoMap, discIdWithStarters, withResults, idWKAConfigMap, competitionInfos.getSportArtId());
                Properties properties = scheduleInfo.getValue();
                List<Map.Entry<HeatInfo, Properties>> heats = new ArrayList<>();
                // Heats are taken out in ascending heat number starting at 0 until the map is
                // empty, so their order does not depend on HashMap iteration.
                int index = 0;
                while(heatNoMap.size() > 0) {
                    int heatNo = index++;
                    Map.Entry<HeatInfo, Properties> heat = heatNoMap.remove(heatNo);
                    if( heat != null) {
                        heats.add(heat);

                        Map<Integer, SquadInfoDataType> squadMap = null;
                        // Squads are collected only in squad mode; outside it squadMap stays null.
                        if(Boolean.TRUE.equals(properties.get("Riegenmodus"))) {
                            squadMap = new HashMap<>();
                        }
                        DisciplinePlaceLightType disciplinePlace = heat.getKey().getDisciplinePlace();
                        List<Properties> starters = new ArrayList<>();
                        heat.getValue().put("starters", starters);
                        Map<Integer, Map.Entry<StarterInfo, Properties> > laneStarterMap = heat.getKey().getLaneStarterMap();
                        // Starters come out in ascending lane order from lane 1 until every entry
                        // is removed, so laneIndex ends one past the highest occupied lane. Lanes
                        // below that without a starter get no entry.
                        int laneIndex = 1;
                        while(laneStarterMap.size() > 0) {
                            Map.Entry<StarterInfo, Properties> starter = laneStarterMap.remove(laneIndex++);
                            if( starter != null) {
                                starters.add(starter.getValue());
                                if(squadMap != null) {
                                    SquadInfoDataType squad = starter.getKey().getSquadInfo();
                                    if(squad != null) {
                                        squadMap.put(squad.getOrderIndex(), squad);
                                    }
                                }
                            }
                        }
                        // Empty starters fill from laneIndex up to the highest available lane of
                        // the place, except when printing results. Example: starters on lanes 1, 2
                        // and 4 with available lanes up to 6 give laneIndex 5 and empty starters
                        // for lanes 5 and 6, but nothing for lane 3.
                        if( (! withResults) && disciplinePlace != null && disciplinePlace.getAvailableLanes() != null
                                && ! disciplinePlace.getAvailableLanes().isEmpty()) {
                            for(int lane = laneIndex; lane <= Collections.max(disciplinePlace.getAvailableLanes()).intValue(); ++lane) {
                                Properties starter = createEmptyStarter();
                                starter.put("bahn", lane);
                                starters.add(starter);
                            }
                        }

                        List<SquadInfoDataType> sortedSquads = sortSquads(squadMap);
                        if(sortedSquads.size() > 0) {
                            heat.getKey().setPrimarySortSquad(sortedSquads.get(0));

                            // When one heat holds several squads, each discipline of this item is
                            // checked across those squads. Every schedule item in which one of the
                            // squads does that discipline must be compatible with the first one
                            // found. Squads without a schedule item for a discipline are skipped.
                            if (!Boolean.TRUE.equals(ignoreSquadsWithDifferentStarts) && !competitionInfo.getCompetition().isScheduleDisabled() && sortedSquads.size() > 1) {
                                for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getScheduleItem().getDisciplinePlace()) {
                                    DisciplineType discipline = place.getDiscipline();
                                    ScheduleItemType mainScheduleItem = null;
                                    for (SquadInfoDataType squad : sortedSquads) {
                                        ScheduleItemType scheduleItemType = squadIndexDisciplineIdScheduleMap.get(Map.entry(squad.getOrderIndex(), discipline.getDisciplineId()));
                                        if (scheduleItemType == null) {
                                            continue;
                                        }
                                        if (mainScheduleItem == null) {
                                            mainScheduleItem = scheduleItemType;
                                        } else if (!areScheduleItemsCompatible(scheduleItemType, mainScheduleItem, heatNo)) {
                                            throw new APJRestException(KnownWebClientExceptions.MIXED_INCOMPATIBLE_SQUADS_P2, discipline.getFullName(), String.valueOf(heatNo));
                                        }
                                    }
                                }
                            }
                        }
                        heat.getValue().put("Riegen", sortedSquads.stream().map(s -> SquadHelper.getSquadName(s)).collect(Collectors.toList() ) );
                        // The hash is taken after starters, filler lanes and squad names are set,
                        // so it covers them.
                        printHashes.addHash(heatNo, HashGeneration.createPrintHash( heat.getValue() ));
                    }
                }
                properties.put("heats", heats.stream().map(i1 -> i1.getValue()).toList());
                // These defaults are overwritten later only for SUPERVISOR sorting of a full heat
                // list.
                properties.put("startList", false);
                properties.put("startListNo", 0);
                documents.add(new PrintDocument<>(properties, new StartListInfo(heats, scheduleInfo.getKey())));
            }
        }
        // There is one document per lane from 1 to maxlane that has starters, and index counts
        // only those lanes. Each lane document lists every printed schedule item, also where the
        // lane has no starter there.
        if(Disciplines.PartStructureType.LANE.equals(structure)) {
            boolean turnaroundListRequired = false;
            int laneIndex = 0;
            for(int l = 1; l <= maxlane; ++l) {
                Map<Integer, LaneStarter> scheduleLaneMap = lanesMap.get(l);
                if(scheduleLaneMap != null) {
                    ++laneIndex;
                    Properties laneProps = new Properties();
                    laneProps.put("bahn", l);
                    laneProps.put("index", laneIndex);
                    List<Properties> discProps = new ArrayList<>();
                    for(ScheduleItem scheduleItem: scheduleItems) {
                        LaneStarter lane = scheduleLaneMap.get(scheduleItem.getScheduleItem().getScheduleItem().getScheduleItemId());
                        Map.Entry<MergedDiscInfo, Properties> scheProp = createScheduleItemProperties(scheduleItem, new HashMap<>(), new HashMap<>(), discIdWithStarters, withResults, idWKAConfigMap, competitionInfos.getSportArtId());
                        if(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionInfos.getSportArtId(), scheProp.getKey().getDisciplineType(), scheProp.getKey().getWkMode(), scheProp.getKey().getTeamType(), d -> d.getDisciplineDocumentSettings().getPrintTurnaroundLists())) {
                            turnaroundListRequired = true;
                        }
                        setLaneStarterContext$(discProps, scheduleItem, lane, scheProp.getValue());
                    }
                    laneProps.put("disciplines", discProps);
                    documents.add(new PrintDocument<>(laneProps, null));
                }
            }
            header.put("lanecount", laneIndex);
            // A second set of lane documents follows when any schedule item's discipline settings
            // ask for turnaround lists. It contains only the matching schedule items.
            if (turnaroundListRequired) {
                laneIndex = 0;
                for(int l = 1; l <= maxlane; ++l) {
                    Map<Integer, LaneStarter> scheduleLaneMap = lanesMap.get(l);
                    if (scheduleLaneMap != null) {
                        ++laneIndex;
                        Properties laneProps = new Properties();
                        laneProps.put("bahn", l);
                        laneProps.put("index", laneIndex);
                        laneProps.put("turnaround", true);
                        List<Properties> discProps = new ArrayList<>();
                        for (ScheduleItem scheduleItem : scheduleItems) {
                            LaneStarter lane = scheduleLaneMap.get(scheduleItem.getScheduleItem().getScheduleItem().getScheduleItemId());
                            Map.Entry<MergedDiscInfo, Properties> scheProp = createScheduleItemProperties(scheduleItem, new HashMap<>(), new HashMap<>(), discIdWithStarters, withResults, idWKAConfigMap, competitionInfos.getSportArtId());
                            if (ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionInfos.getSportArtId(), scheProp.getKey().getDisciplineType(), scheProp.getKey().getWkMode(), scheProp.getKey().getTeamType(), d -> d.getDisciplineDocumentSettings().getPrintTurnaroundLists())) {
                                setLaneStarterContext$(discProps, scheduleItem, lane, scheProp.getValue());
                            }
                        }
                        laneProps.put("disciplines", discProps);
                        documents.add(new PrintDocument<>(laneProps, null));
                    }
                }
            }
            header.put("turnaroundlanecount", laneIndex);
        }
        // A structure other than HEAT or LANE, or LANE with no occupied lane, ends here.
        if(documents.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT);
        }
        // In a full heat list every heat becomes its own document, with its schedule item's
        // properties under "discipline". Those properties are one object shared by all heats of
        // the item, which is why "heats" is removed first.
        if( fullHeatList ) {
            List<Map.Entry<StartListInfo, Map.Entry<HeatInfo, Properties>>> heats = new ArrayList<>();

            for(PrintDocument<StartListInfo, ?> doc: documents) {
                doc.getReplacements().remove("heats");

                StartListInfo startListInfo = doc.getSubject();
                for( Map.Entry<HeatInfo, Properties> heatObj: startListInfo.getHeats() ) {
                    Properties discProperties = doc.getReplacements();
                    if( ListType.RUN.equals(doc.getSubject().getMergedDiscInfo().getListType()) ) {
                        if (HeatListSortType.SUPERVISOR.equals(sortType)) {
                            heatObj.getKey().setStartList(true);
                            heatObj.getKey().setStartListNo(0);
                            discProperties.put("startList", heatObj.getKey().isStartList());
                            discProperties.put("startListNo", heatObj.getKey().getStartListNo());
                        } else if( ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionInfos.getSportArtId(), startListInfo.getMergedDiscInfo().getDisciplineType(), startListInfo.getMergedDiscInfo().getWkMode(), startListInfo.getMergedDiscInfo().getTeamType(), d -> d.getDisciplineDocumentSettings().getPrintRelayChangeLists()) && doc.getSubject().getMergedDiscInfo().isTeam() ) {
                            heats.add(Map.entry(startListInfo, cloneHeatStarterList(heatObj, discProperties, 0)));
                            Integer tnPerStarer = doc.getSubject().getMergedDiscInfo().getParticipantsPerStarter();
                            if( tnPerStarer == null) {
                                tnPerStarer = 0;
                            }
                            for(int i = 1; i < tnPerStarer.intValue(); ++i) {
                                heats.add(Map.entry(startListInfo, cloneHeatStarterList(heatObj, discProperties, i)));
                            }
                        }
                    }
                    heatObj.getValue().put("discipline", discProperties);
                    heats.add(Map.entry(startListInfo, heatObj));
                }
            }
            // In squad-order scheduling heats keep schedule order; otherwise they are sorted by
            // the sort type's sorter.
            boolean groupBySquad = ScheduleTypeEnum.SQUAD_ORDER.equals( CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME));
            if(!groupBySquad) {
                Collections.sort(heats, sortType.getSorter());
            }
            documents.clear();
            for(Map.Entry<StartListInfo, Map.Entry<HeatInfo, Properties>> heat: heats) {
                PrintDocument<StartListInfo, Object> printDoc = new PrintDocument<>(heat.getValue().getValue(), heat.getKey());
                documents.add(printDoc);
            }
        }
        PrintContext<StartListInfo, ?> result = new PrintContext<>(documents);

        // The hashes carry the same print date as the context.
        printHashes.setPrintDate(result.getPrintDate());
        result.setHeader(header);
        return Map.entry(result, printHashes);
    }
}
