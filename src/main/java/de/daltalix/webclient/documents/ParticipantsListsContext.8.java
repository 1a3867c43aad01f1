package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.junior.tools.DateTool;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.businesslogic.DisciplineSettingsLogic;
import de.daltalix.webclient.businesslogic.classes.SpecialParameterEnum;
import de.daltalix.webclient.mappings.GeoEbene;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.SpecialParameter;
import de.daltalix.webclient.rest.services.common.SortingHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;
import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;
import de.daltalix.webclient.templates.ResultFormatType;

import java.math.BigInteger;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Builds the schedule, squad, discipline and lane-starter data used for participant lists.
 */
public class ParticipantsListsContext
{
    private final static Object PROP_HEAT_SQUAD_NO_OF_DISCS;
    private final static Object PROP_HEAT_SQUAD_ORDER_OF_DISCS;
    private final static Object PROP_HEAT_SQUAD_DELAYED_START;
    private final static Properties EMPTY_STARTER;
    private static DateTimeFormatter DATE_FORMAT;
    private final DataRetrievalPortType dr;
    private class LaneStarter
    {
        private Map<Integer, Properties> starters = new HashMap<>();
        public Map<Integer, Properties> getStarter()
        {
            return starters;
        }
        private void addStarter(Integer heatNo, Properties starter) throws APJRestException
        {
            // A heat holds at most one starter per lane. A second starter for the same heat is
            // rejected rather than replacing the first.
            if (this.starters.get(heatNo) != null)
            {
                throw new APJRestException(KnownWebClientExceptions.LANE_ALREADY_OCCUPIED);
            }
            this.starters.put(heatNo, starter);
        }
    }
    private class ScheduleItem
    {
        private OrderedScheduleItem scheduleItem;
        private int maxHeatNo;
        private List<PlaceOfDisciplineType> disciplines = new ArrayList<>();
        public ScheduleItem(OrderedScheduleItem scheduleItem)
        {
            this.scheduleItem = scheduleItem;
            this.maxHeatNo = 0;
        }
        public void addDiscipline(PlaceOfDisciplineType discipline)
        {
            this.disciplines.add(discipline);
        }
        public List<PlaceOfDisciplineType> getDisciplines()
        {
            return disciplines;
        }
        public int getMaxHeatNo()
        {
            return maxHeatNo;
        }
        public void setMaxHeatNo(int maxHeatNo)
        {
            this.maxHeatNo = maxHeatNo;
        }
        public OrderedScheduleItem getScheduleItem()
        {
            return scheduleItem;
        }
    }
    private boolean areScheduleItemsCompatible(ScheduleItemType newScheduleItem, ScheduleItemType existingScheduleItem, int heatNo)
    {
        if (!newScheduleItem.getTime().equals(existingScheduleItem.getTime()))
        {
            return false;
        }
        // The place is checked only when the existing item has a place for this heat. Otherwise
        // matching times are enough for the items to be compatible.
        DisciplinePlaceLightType existingPlace = getPlaceFromScheduleItem(existingScheduleItem, heatNo);
        if (existingPlace != null)
        {
            int placeId = existingPlace.getDisciplinePlaceId();
            if (!newScheduleItem.getDisciplinePlace().stream().anyMatch(p -> p.getPlace().getDisciplinePlaceId() == placeId))
            {
                return false;
            }
        }
        return true;
    }
    private Map<Integer, ResultFormatType> getResultFormatInfoMap(List<UiInfoKeyValuePair> resultFormatUiInfos)
    {
        Map<Integer, ResultFormatType> resultFormatMap = new HashMap<>();
        for (ResultFormatType resultFormat : ResultFormatType.values())
        {
            String resultFormatString = CompetitionImportLogic.convertResultFormat(resultFormat);
            if (resultFormatString != null)
            {
                for (UiInfoKeyValuePair uiInfo : resultFormatUiInfos)
                {
                    // If several UI infos for one discipline id match, the format that comes later
                    // in ResultFormatType order overwrites the earlier one. Formats without a
                    // string form are never mapped.
                    if (resultFormatString.equals(uiInfo.getValue()))
                    {
                        Integer dicsId = uiInfo.getKey().getAssotiatedId();
                        resultFormatMap.put(dicsId, resultFormat);
                    }
                }
            }
        }
        return resultFormatMap;
    }
    private Properties getSquadProperties(ScheduleItem scheduleItem, Map<Integer, List<DisciplineType>> squadDiscs, int currentDiscId)
    {
        Properties squadProperties = new Properties();
        SquadType squad = scheduleItem.getScheduleItem().getScheduleItem().getSquad();
        if (squad != null)
        {
            List<DisciplineType> squadDiscList = squadDiscs.get(squad.getSquadId());
            Map.Entry<DisciplineType, Integer> nextDisc = getNextDiscipline(currentDiscId, squadDiscList);
            squadProperties.put("letzteRiegenfolgedisziplin", false);
            squadProperties.put(PROP_HEAT_SQUAD_NO_OF_DISCS, squadDiscList.size());
            // When the current discipline is the squad's last one, or is not in its list, the
            // squad wraps around to its first discipline, with the list size as order value, and
            // the entry is marked as last. Example: with [A, B, C] and current C, the result is A
            // with order 3.
            if (nextDisc == null && !squadDiscList.isEmpty())
            {
                nextDisc = Map.entry(squadDiscList.get(0), squadDiscList.size());
                squadProperties.put("letzteRiegenfolgedisziplin", true);
            }
            if (nextDisc != null)
            {
                squadProperties.put("riegenfolgedisziplin", nextDisc.getKey().getName());
                squadProperties.put(PROP_HEAT_SQUAD_ORDER_OF_DISCS, nextDisc.getValue());
            }
        }
        AdditionalSquadInfo additionalSquadInfo = scheduleItem.getScheduleItem().getAdditionalSquadInfo();
        if (additionalSquadInfo != null)
        {
            squadProperties.put(PROP_HEAT_SQUAD_DELAYED_START, additionalSquadInfo.hasDelayedStart());
        }
        return squadProperties;
    }
    private Map.Entry<DisciplineType, Integer> getNextDiscipline(int currentDiscId, List<DisciplineType> discList)
    {
        if (discList == null)
        {
            return null;
        }
        Iterator<DisciplineType> it = discList.iterator();
        int index = 0;
        while (it.hasNext())
        {
            // The index is the 1-based position of the current discipline, and that position, not
            // the next one's, is returned with the next discipline. Example: with [A, B, C] and
            // current A, the result is (B, 1).
            index++;
            if (it.next().getDisciplineId() == currentDiscId)
            {
                if (it.hasNext())
                {
                    return Map.entry(it.next(), index);
                }
                // A match on the last element returns null, the same as no match, so the caller
                // cannot tell the two cases apart.
                return null;
            }
        }
        return null;
    }
    private Map<Integer, List<DisciplineType>> getSquadDiscList(List<OrderedScheduleItem> scheduleItems)
    {
        Map<Integer, List<DisciplineType>> squadDiscs = new HashMap<>();
        for (OrderedScheduleItem scheduleItem : scheduleItems)
        {
            SquadType squad = scheduleItem.getScheduleItem().getSquad();
            if (squad != null)
            {
                for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getDisciplinePlace())
                {
                    DisciplineType discipline = place.getDiscipline();
                    AgeClassType ageClass = squad.getAgeClass();
                    Integer ageClassID = null;
                    if (ageClass != null)
                    {
                        ageClassID = ageClass.getAgeClassId();
                    }
                    // A discipline joins a squad's sequence only if its age class equals the
                    // squad's. A squad without an age class matches only disciplines whose age
                    // class id is null.
                    if (Objects.equals(ageClassID, discipline.getAgeClassId()))
                    {
                        // Sequence order follows schedule item order and then place order. A
                        // discipline seen in several items is added once per occurrence.
                        squadDiscs.computeIfAbsent(squad.getSquadId(), integer -> new ArrayList<>()).add(discipline);
                    }
                }
            }
        }
        return squadDiscs;
    }
    private List<SquadInfoDataType> sortSquads(Map<Integer, SquadInfoDataType> squadMap)
    {
        // A null map yields a new empty list. The result is always a new list that the caller may
        // modify.
        if (squadMap == null)
        {
            return new ArrayList<>();
        }
        List<SquadInfoDataType> sortedSquads = new ArrayList<>(squadMap.values());
        sortedSquads.sort((SquadInfoDataType first, SquadInfoDataType second) -> SortingHelper.compareSquads(first, second));
        return sortedSquads;
    }
    private int getMaxPosition$(int heatNo, Map<BigInteger, Map.Entry<Integer, Boolean>> heatToMaxPositionMap)
    {
        Map.Entry<Integer, Boolean> max = heatToMaxPositionMap.get(BigInteger.valueOf(heatNo));
        if (max == null)
        {
            // A heat with no lane or group-size limit is treated as unbounded.
            return Integer.MAX_VALUE;
        }
        return max.getKey();
    }
    public Map<BigInteger, Map.Entry<Integer, Boolean>> getHeatMaxPosition(ScheduleItem scheduleItem)
    {
        Map<BigInteger, Map.Entry<Integer, Boolean>> heatToMaxPositionLaneMap = new HashMap<>();
        for (PlaceOfDisciplineType place : scheduleItem.getDisciplines())
        {
            Integer discMaxPosition = null;
            boolean laneDisc = false;
            DisciplinePlaceLightType placeOfDisc = place.getPlace();
            List<BigInteger> availableLanes = placeOfDisc.getAvailableLanes();
            // Lanes take precedence over group size. The limit is the highest lane number, not the
            // lane count: lanes [1, 2, 5] give 5. The flag records whether the limit came from
            // lanes.
            if (!availableLanes.isEmpty())
            {
                discMaxPosition = Collections.max(availableLanes).intValue();
                laneDisc = true;
            }
            else if (placeOfDisc.getMaxGroupSize() != null)
            {
                discMaxPosition = placeOfDisc.getMaxGroupSize().intValue();
            }
            if (discMaxPosition != null)
            {
                for (BigInteger heatNo : place.getAssignedHeats())
                {
                    // When several places list the same heat, the place processed last sets that
                    // heat's limit.
                    heatToMaxPositionLaneMap.put(heatNo, Map.entry(discMaxPosition, laneDisc));
                }
            }
        }
        return heatToMaxPositionLaneMap;
    }
    private ScheduleItem createScheduleItem$(OrderedScheduleItem item, List<UiInfoKey> formatKeys)
    {
        ScheduleItem scheduleItem = new ScheduleItem(item);
        HashSet<Integer> discProcessed = new HashSet<>();
        for (PlaceOfDisciplineType place : item.getScheduleItem().getDisciplinePlace())
        {
            scheduleItem.addDiscipline(place);
            int disciplinID = place.getDiscipline().getDisciplineId();
            // Each discipline id gets only one result-format key per schedule item, although every
            // place is still added. Across different items, formatKeys can receive the same id
            // again.
            if (discProcessed.add(disciplinID))
            {
                UiInfoKey newResultFormatKey = new UiInfoKey();
                newResultFormatKey.setAssotiatedId(disciplinID);
                newResultFormatKey.setKey("Disciplin_ResultFormat");
                formatKeys.add(newResultFormatKey);
            }
        }
        return scheduleItem;
    }
    private Map.Entry<HeatInfo, Properties> cloneHeatStarterList(Map.Entry<HeatInfo, Properties> heat, Properties discProperties, int listNo)
    {
        // Both property sets are cloned so that each start-list copy carries its own list number
        // without changing the shared heat or discipline properties. Properties.clone is shallow,
        // so nested values stay shared.
        Properties startListProperties = (Properties) discProperties.clone();
        HeatInfo heatInfo = new HeatInfo(heat.getKey());
        heatInfo.setStartList(true);
        heatInfo.setStartListNo(listNo);
        startListProperties.put("startList", heatInfo.isStartList());
        startListProperties.put("startListNo", heatInfo.getStartListNo());
        Map.Entry<HeatInfo, Properties> startHeat = Map.entry(heatInfo, (Properties) heat.getValue().clone());
        startHeat.getValue().put("discipline", startListProperties);
        return startHeat;
    }
    private DisciplinePlaceLightType getPlaceFromScheduleItem(ScheduleItemType scheduleItem, int heatNo)
    {
        BigInteger heat = BigInteger.valueOf(heatNo);
        for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace())
        {
            // The first place whose assigned heats contain the heat wins. The result is null if no
            // place has it.
            if (place.getAssignedHeats().contains(heat))
            {
                return place.getPlace();
            }
        }
        return null;
    }
    private Object getListId(DisciplineType discipline, int heatNo)
    {
        // The list id joins the barcode and heat number, e.g. barcode "123" and heat 2 give
        // "123-2".
        return discipline.getBarcode() + "-" + heatNo;
    }
    private Map.Entry<CompetitionPrintInfo, PrintHeader> getCompetitionHeaderKeys(CompetitionInfo competitionInfo) throws ApException
    {
        PrintHeader header = new PrintHeader();
        header.put("scheduleDisabled", competitionInfo.getCompetition().isScheduleDisabled());
        // Heats are shown only when they are enabled and the schedule is disabled.
        header.put("showHeats", competitionInfo.isShowHeats() && competitionInfo.getCompetition().isScheduleDisabled());

        // get sportartId for the print-properties
        String sportartId = null;
        MetaData<String> meta = competitionInfo.getMeta("sportartId", String.class);
        if (meta != null)
        {
            sportartId = meta.getValue().toString();
        }

        MetaData<String> metaName = competitionInfo.getMeta("sportartName", String.class);
        if (metaName != null)
        {
            header.put("sportartName", metaName.getValue().toString());
        }
        String finaleStr = GeoEbene.getRoundString(competitionInfo, false);
        if (finaleStr != null)
        {
            header.put("ebenenfinale", finaleStr);
        }
        meta = competitionInfo.getMeta("ebenenRegion", String.class);
        if (meta != null)
        {
            header.put("finalregion", meta.getValue());
        }
        meta = competitionInfo.getMeta("saisonName", String.class);
        if (meta != null)
        {
            header.put("schuljahrName", meta.getValue());
        }
        meta = competitionInfo.getMeta("beauftragter", String.class);
        if (meta != null)
        {
            header.put("beauftragter", meta.getValue());
        }

        XMLGregorianCalendar compDate = competitionInfo.getCompetition().getDate();
        if (compDate != null)
        {
            Date date = compDate.toGregorianCalendar().getTime();
            header.setEventDate(date);
            header.put("datum", DateTool.formatDate(date, DATE_FORMAT));
        }
        else
        {
            header.put("datum", ""); // dummy entry in case of missing date in competition
        }
        header.setEventName(competitionInfo.getCompetition().getName());
        header.put("veranstaltungsname", header.getEventName());
        return Map.entry(new CompetitionPrintInfo(sportartId), header);
    }
    private Properties getDisciplineSettingsHeaderKeys(int ageClassID) throws APJRestException, ApException
    {
        Properties header = new Properties();
        List<DisciplineType> disciplines = dr.getDisciplines(null, null, ageClassID);
        String secondaryRankingDiscipline = null;
        for (DisciplineType disc : disciplines)
        {
            UiInfoKey key = new UiInfoKey();
            key.setAssotiatedId(disc.getDisciplineId());
            List<UiInfoKeyValuePair> discUiInfos = dr.getUiInfos(Collections.singletonList(key));
            for (SpecialParameter specialParameterMapping : DisciplineSettingsLogic.getValuesForSpecialParameters(SpecialParameterMapping.createFromUIInfo(discUiInfos), dr))
            {
                // The secondary-ranking parameter counts as set when its value is above 0.5. The
                // search stops at the first discipline that has it, so at most one name is
                // reported.
                if (SpecialParameterEnum.SECONDARY_RANKING.getId().equals(specialParameterMapping.getId()) && specialParameterMapping.getValue() > 0.5)
                {
                    secondaryRankingDiscipline = disc.getName();
                    break;
                }
            }
            if (secondaryRankingDiscipline != null)
            {
                break;
            }
        }
        // The key is left out when no discipline of the age class uses secondary ranking.
        if (secondaryRankingDiscipline != null)
        {
            header.put("secondaryRankingDiscipline", secondaryRankingDiscipline);
        }
        return header;
    }
    private void setLaneStarterContext$(List<Properties> discProps, ScheduleItem scheduleItem, LaneStarter lane, Properties discProp)
    {
        if (lane == null)
        {
            discProp.put("emptylane", true); // set empty lane marker
        }
        else
        {
            discProp.put("emptylane", false); // clear empty lane marker
            List<Properties> heatStarters = new ArrayList<>();
            // Heats run from 1 to maxHeatNo inclusive, so every lane row gets one entry per heat,
            // and heats without a starter get placeholders. A maxHeatNo of 0 yields an empty heat
            // list.
            for (int h = 1; h <= scheduleItem.getMaxHeatNo(); h++)
            {
                Properties heatStarter = lane.getStarter().get(h);
                if (heatStarter == null)
                {
                    heatStarter = new Properties();
                    // The empty marker is copied into a new Properties so that writing "laufnr"
                    // below never changes the shared EMPTY_STARTER.
                    heatStarter.putAll(EMPTY_STARTER);
                }
                // Starters taken from the lane are changed in place, so their "laufnr" stays set
                // after this call.
                heatStarter.put("laufnr", h);
                heatStarters.add(heatStarter);
            }
            discProp.put("heats", heatStarters);
        }
        discProps.add(discProp);
    }
    private static Properties createEmptyStarter()
    {
        Properties starter = new Properties();
        starter.put("empty", true);
        return starter;
    }
}
