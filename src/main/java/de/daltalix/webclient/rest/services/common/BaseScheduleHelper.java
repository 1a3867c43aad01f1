/*
 * Builds the ordered schedule for a competition. getDisciplineSchedule first builds the discipline
 * map through AgeClassDisciplineCollector, then turns each distinct schedule item into an
 * OrderedScheduleItem with participant info, squad-filtered heats and, optionally, missing
 * results. It sorts the items by heat, then by squad when the schedule type is SQUAD_ORDER, then
 * by time, and numbers the ones that have starters. The assigned heats of the passed-in discipline
 * places are changed in place.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.MissingResultType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.WKAType;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseScheduleHelper
{
    /**
     * Each missing result whose discipline belongs to one of this item's places is added, so a
     * discipline with several missing-result entries is added several times.
     */
    protected static void addMissingResultsToOrderedScheduleItem(OrderedScheduleItem orderedScheduleItem, List<MissingResultType> missingResults, ScheduleItemType scheduleItem)
    {
        Set<Integer> schedulteItemDiscIds = new HashSet<>();

        for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace())
        {
            schedulteItemDiscIds.add(place.getDiscipline().getDisciplineId());
        }

        for (MissingResultType mr : missingResults)
        {
            int disciplinID = mr.getDiscipline().getDisciplineId();
            if (schedulteItemDiscIds.contains(disciplinID))
            {
                orderedScheduleItem.addMissingResult(disciplinID);
            }
        }

    }

    protected static List<OrderedScheduleItem> getDisciplineSchedule(List<DisciplinePlaceScheduleType> disciplinePlaceSchedules,
                                                                     Holder<Map<Integer, Discipline>> discMap,
                                                                     List<AgeClassDisciplines<Discipline>> ageClassDisciplines,
                                                                     List<Integer> discIds,
                                                                     int compId,
                                                                     HashMap<String, WKAType> wkaTypes,
                                                                     DataRetrievalPortType dr,
                                                                     boolean checkMissingResults,
                                                                     boolean loadAdditionalSquadInfos) throws ApException
    {
        List<OrderedScheduleItem> schedule = new ArrayList<>();

        Set<Integer> ids = new HashSet<>();

        // The discipline map and the caller's lists must be filled first, because discIds feeds
        // the missing-result query and the map is read for every place.
        discMap.value = AgeClassDisciplineCollector.getAgeClassDisciplines(dr, compId, ageClassDisciplines, discIds);

        // Items are grouped by squad only when the stored schedule type resolves to SQUAD_ORDER.
        boolean groupBySquad = ScheduleTypeEnum.SQUAD_ORDER.equals(CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME));

        List<MissingResultType> missingResults;
        if (checkMissingResults)
        {
            missingResults = dr.getMissingResults(discIds, null);
        }
        else
        {
            missingResults = new ArrayList<>();
        }

        Map<Integer, AdditionalSquadInfo> additionalSquadInfos;
        if (loadAdditionalSquadInfos)
        {
            additionalSquadInfos = SquadHelper.getAdditionalSquadInfos(dr, compId);
        }
        else
        {
            additionalSquadInfos = new HashMap<>();
        }

        for (DisciplinePlaceScheduleType ssi : disciplinePlaceSchedules)
        {
            for (ScheduleItemType scheduleItem : ssi.getScheduleItems())
            {
                // An item listed by several place schedules is processed only at its first
                // occurrence.
                if (!ids.contains(scheduleItem.getScheduleItemId()))
                {
                    ids.add(scheduleItem.getScheduleItemId());
                    // The WKA type comes from the first place's type id, so every item needs at
                    // least one discipline place.
                    OrderedScheduleItem orderedScheduleItem = new OrderedScheduleItem(scheduleItem, wkaTypes == null ? null : wkaTypes.get(scheduleItem.getDisciplinePlace().get(0).getPlace().getTypeId()), hasParticipants(scheduleItem.getDisciplinePlace(), discMap.value));

                    for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace())
                    {
                        int disciplinID = place.getDiscipline().getDisciplineId();

                        // Squad-Informationen anpassen bzw. setzen
                        Discipline discipline = discMap.value.get(disciplinID);

                        SquadType squad = scheduleItem.getSquad();
                        if (squad == null)
                        {
                            orderedScheduleItem.addDiscPlaceParticipantsInfo(disciplinID, discipline.getParticipantInfo());
                        }
                        else
                        {
                            // This is null when additional squad infos were not loaded, because
                            // the map is then empty.
                            orderedScheduleItem.setAdditionalSquadInfo(additionalSquadInfos.get(squad.getSquadId()));

                            orderedScheduleItem.addDiscPlaceParticipantsInfo(disciplinID, discipline.getSquadParticipantInfo(squad.getSquadId()));

                            // A copy is taken before clearing the live list. Only heats holding
                            // this item's squad or a linked item's squad are put back; for
                            // example, heats 1, 2 and 3 with squad 5 only in heats 1 and 3 leave 1
                            // and 3.
                            List<BigInteger> assignedHeats = new ArrayList<>(place.getAssignedHeats());

                            place.getAssignedHeats().clear();

                            List<Integer> squadIds = new ArrayList<>();
                            squadIds.add(squad.getSquadId());
                            for (ScheduleItemType linkedSi : scheduleItem.getLinkedWith())
                            {
                                SquadType liSquad = linkedSi.getSquad();
                                if (liSquad != null)
                                {
                                    squadIds.add(liSquad.getSquadId());
                                }
                            }

                            place.getAssignedHeats().addAll(filterHeatsOfPlace(assignedHeats, discipline, squadIds));
                        }
                    }

                    if (checkMissingResults)
                    {
                        orderedScheduleItem.setTransferMissingResults(true);
                        addMissingResultsToOrderedScheduleItem(orderedScheduleItem, missingResults, scheduleItem);
                    }

                    schedule.add(orderedScheduleItem);
                }
            }
        }

        // Scheduleliste sortieren
        Collections.sort(schedule, (OrderedScheduleItem s1, OrderedScheduleItem s2) -> compareSchedule(s1, s2, groupBySquad));

        // Numbering starts at 1 and skips items without starters; for example, A (with starters),
        // B (none), C (with starters) become 1, unnumbered, 2.
        int orderNumber = 1;
        for (OrderedScheduleItem scheduleItem : schedule)
        {
            if (scheduleItem.hasParticipants())
            {
                scheduleItem.setOrderNumber(orderNumber++);
            }
        }

        return schedule;
    }

    /**
     * Returns true as soon as any place's discipline has starters; disciplines missing from the
     * map count as having none.
     */
    private static boolean hasParticipants(List<PlaceOfDisciplineType> disciplinePlaces, Map<Integer, Discipline> discMap)
    {
        for (PlaceOfDisciplineType place : disciplinePlaces)
        {
            Discipline discipline = discMap.get(place.getDiscipline().getDisciplineId());
            if (discipline != null && discipline.getParticipantInfo().getNoOfStarters() > 0)
            {
                return true;
            }
        }
        return false;
    }

    // Vergleich nach Durchgang, ggf. Riege, dann Startzeit
    private static int compareSchedule(OrderedScheduleItem s1, OrderedScheduleItem s2, boolean groupBySquad)
    {
        int comp = SortingHelper.compareHeats(s1, s2);

        if (comp == 0)
        {
            if (groupBySquad)
            {
                comp = SortingHelper.compareSquads(s1.getScheduleItem().getSquad(), s2.getScheduleItem().getSquad());
            }

            if (comp == 0)
            {
                comp = s1.getScheduleItem().getTime().compare(s2.getScheduleItem().getTime());
            }
        }

        return comp;
    }

    /**
     * Keeps the original heat order, and the break adds each heat at most once even when several
     * squads match it.
     */
    private static List<BigInteger> filterHeatsOfPlace(List<BigInteger> assignedHeats, Discipline discipline, List<Integer> squadIds)
    {
        List<BigInteger> heats = new ArrayList<>();
        for (BigInteger heatNo : assignedHeats)
        {
            for (Integer squadId : squadIds)
            {
                if (discipline.isSquadInHeatInfo(heatNo.intValue(), squadId))
                {
                    heats.add(heatNo);
                    break;
                }
            }
        }
        return heats;
    }
}
