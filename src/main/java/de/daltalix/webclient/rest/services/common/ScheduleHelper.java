package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemInfoDataType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.WKAType;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Builds and changes competition schedules: default time windows, squad creation with schedule
 * items, and rotated discipline order.
 */
public class ScheduleHelper extends BaseScheduleHelper
{
   /**
    * The start and end getters return a copy of a stored competition time, so the buffer methods
    * can shift it without changing the competition object.
    */
   public static class ScheduleTimeMethods 
   {
      private ScheduleTimeMethods() 
      {}
      
      /**
       * get schedule end time of competition
       */
      public static XMLGregorianCalendar getScheduleEndTime(CompetitionType comp) throws DatatypeConfigurationException
      {
         XMLGregorianCalendar scheduleEnd = comp.getScheduleEnd();
         XMLGregorianCalendar endtime;
         if (scheduleEnd == null)
         {
            endtime = CompetitionImportLogic.getScheduleDefaultEndTime();
         }
         else
         {
            // The clone keeps the add() in getScheduleEndTimeWithBuffer from changing the
            // competition's stored end time.
            endtime = (XMLGregorianCalendar) scheduleEnd.clone();
         }
         return endtime;
      }
      
      /**
       * get schedule end time of competition minus a one hour buffer
       */
      public static XMLGregorianCalendar getScheduleEndTimeWithBuffer(CompetitionType comp) throws DatatypeConfigurationException
      {
         XMLGregorianCalendar endtime = getScheduleEndTime(comp);
         // A negative one-hour duration, e.g. an end of 18:00 becomes 17:00, the latest allowed
         // planned end.
         endtime.add(DatatypeFactory.newInstance().newDuration(false, 0, 0, 0, 1, 0, 0));
         return endtime;
      }
      
      /**
       * get schedule start time of competition
       */
      public static XMLGregorianCalendar getScheduleStartTime(CompetitionType comp) throws DatatypeConfigurationException
      {
         XMLGregorianCalendar scheduleStart = comp.getScheduleStart();
         XMLGregorianCalendar starttime;
         if (scheduleStart == null)
         {
            starttime = CompetitionImportLogic.getScheduleDefaultStartTime();
         }
         else
         {
            starttime = (XMLGregorianCalendar) scheduleStart.clone();
         }
         return starttime;
      }
      
      /**
       * get schedule start time of competition plus a one hour buffer
       */
      public static XMLGregorianCalendar getScheduleStartTimeWithBuffer(CompetitionType comp) throws DatatypeConfigurationException
      {
         XMLGregorianCalendar starttime = getScheduleStartTime(comp);
         // A positive one-hour duration, e.g. a start of 08:00 becomes 09:00, the earliest default
         // item start.
         starttime.add(DatatypeFactory.newInstance().newDuration(true, 0, 0, 0, 1, 0, 0));
         return starttime;
      }
   }
   
   
   public static List<OrderedScheduleItem> getDisciplineSchedule(int compId, HashMap<String, WKAType> wkaTypes, DataRetrievalPortType dr, boolean checkMissingResults) throws ApException
   {
      Holder<Map<Integer, Discipline>> discMap = new Holder<>();
      // Uses schedules of all places, a fresh holder and fresh lists, so nothing is shared with
      // the caller.
      return getDisciplineSchedule(dr.getDisciplinePlaceSchedules(compId, null), discMap, new ArrayList<>(), new ArrayList<>(), compId, wkaTypes, dr, checkMissingResults, true);
   }

   
   /**
    * Add a squad and create schedule items.
    * 
    * @param dr
    *           Connection.
    * @param cm
    *           Connection.
    * @param da
    *           Connection.
    * @param ds 
    *           Connection.         
    * @param compId
    *           Competition id.
    * @param ageClassId
    *           Age class id.
    * @param teamIdsOfSquad
    *           Id of team of the squad.
    * @param disciplinesForSquad
    *           Disciplines for the squad.
    * @param discIdPlacesMap
    *           All discipline places for discipines in disciplinesForSquad.
    * @param squadInfo
    *           Squad parameters.
    * @param startDiscId
    *           Id of the discipline to start.
    * @param delayedStart
    *           Delay the start of the first discipline.             
    * @param disciplinePlaceId
    *           Preferred schedule place (optional).
    * @return Created squad.
    * @throws ApException
    *            Error.
    * @throws DatatypeConfigurationException
    *            Error.
    * @throws APJRestException
    *            Failed to create schedule.
    */
   public static SquadType addSquadAndScheduleItems(DataRetrievalPortType dr, CompetitionManagementPortType cm, DataAquisitionPortType da, DisciplinSetupPortType ds, int compId,
         Integer ageClassId, List<Integer> teamIdsOfSquad, List<DisciplineType> disciplinesForSquad,
         Map<Integer, List<PlaceOfDisciplineType>> discIdPlacesMap, SquadInfoDataType squadInfo, Optional<Integer> startDiscId,  boolean delayedStart, Optional<Integer> disciplinePlaceId)
         throws ApException, DatatypeConfigurationException, APJRestException
   {
      // The squad must exist first because its id is needed to create the schedule items. The
      // disciplines are flagged as changed afterwards.
      SquadType newSquad = da.addSquad(compId, squadInfo, ageClassId, teamIdsOfSquad, false, false);
      setDefaultScheduleOrder(dr, cm, getDisciplineDefaultOrderCircle(dr, disciplinesForSquad, ageClassId, CompetitionInformationHelper.getSportartId(dr, compId), startDiscId).stream().map(d -> d.getDisciplineId()).toList(),
            discIdPlacesMap, newSquad.getSquadId(), dr.getCompetitionInfo(compId), delayedStart, disciplinePlaceId);
      ds.setChangedSinceAutodistribution(disciplinesForSquad.stream().map(d -> d.getDisciplineId()).toList(), true);
      return newSquad;
   }
   
   /**
    * Set the default order of schedule items.
    * 
    * @param dr
    *           Connection.
    * @param cm
    *           Connection.
    * @param discIds
    *           Discipline ids of the squad.
    * @param discIdPlacesMap
    *           Schedule places for the disciplines.
    * @param squadId
    *           Squad to set schedule items.
    * @param competition
    *           Competition.
    * @param delayedStart
    *           Delay the start of the first discipline.
    * @param disciplinePlaceId
    *           Preferred schedule place (optional).
    * @throws ApException
    *            Failed to create schedule.
    * @throws DatatypeConfigurationException
    *            Failed to create schedule.
    * @throws APJRestException 
    *            Preferred schedule place not found.
    */
   public static void setDefaultScheduleOrder(DataRetrievalPortType dr, CompetitionManagementPortType cm, List<Integer> discIds,
         Map<Integer, List<PlaceOfDisciplineType>> discIdPlacesMap, int squadId, CompetitionType competition, boolean delayedStart, Optional<Integer> disciplinePlaceId)
         throws ApException, DatatypeConfigurationException, APJRestException
   {
      XMLGregorianCalendar lastCalendar = null;
      // One schedule item per discipline, in the given order. lastCalendar carries the previous
      // item's end so items on free places follow each other.
      for (Integer discId : discIds)
      {
         List<PlaceOfDisciplineType> disciplinePlaces = discIdPlacesMap.get(discId);
         // A discipline without places gets no item and does not move lastCalendar.
         if (disciplinePlaces == null || disciplinePlaces.isEmpty())
            continue;

         PlaceOfDisciplineType place = null;
         // A preferred place must exist for every discipline that has places. The exception leaves
         // items already set for earlier disciplines in place.
         if (disciplinePlaceId.isPresent())
         {
            for (PlaceOfDisciplineType p : disciplinePlaces)
            {
               if (disciplinePlaceId.get().equals(p.getPlace().getDisciplinePlaceId()))
               {
                  place = p;
                  break;
               }
            }
            if (place == null)
               throw new APJRestException(KnownWebClientExceptions.DISCIPLINE_PLACE_ID_NOT_FOUND);
         }
         else
         {
            // take first available disciplinePlace
            place = disciplinePlaces.iterator().next();
         }
         
         // load existing schedules of the place, unless its type allows parallel use
         List<DisciplinePlaceScheduleType> disciplinePlaceSchedules = null;
         // Only the first WKA type whose id matches the place type decides. If it allows parallel
         // use, existing schedules are ignored and the place is treated as free. An unknown type
         // loads the schedules.
         for (WKATypesConfig.WKATypeConfig wkaType : ConfigProvider.getWKATypesConfig().getWkaTypes())
         {
            if (!wkaType.getId().equals(place.getPlace().getTypeId()))
               continue;

            if (wkaType.getAllowParallel())
            {
               disciplinePlaceSchedules = new ArrayList<>();
               break;
            }

            break;
         }

         if (disciplinePlaceSchedules == null)
            disciplinePlaceSchedules = dr
                  .getDisciplinePlaceSchedules(null, Collections.singletonList(place.getPlace().getDisciplinePlaceId()));

         List<ScheduleItemType> scheduleItems;
         if (disciplinePlaceSchedules.isEmpty())
         {
            scheduleItems = new ArrayList<>();
         }
         else
         {
            // Only the first returned schedule is used.
            scheduleItems = disciplinePlaceSchedules.get(0).getScheduleItems();
         }

         // find the earliest possible start time for the disc
         XMLGregorianCalendar startCalendar;
         // On a free place, the first discipline starts one hour after the competition start, plus
         // the delay offset if requested. Later ones start where the previous item ended.
         if (scheduleItems.isEmpty())
         {
            if (lastCalendar == null)
            {
               startCalendar = ScheduleTimeMethods.getScheduleStartTimeWithBuffer(competition);
               if (delayedStart)
                  startCalendar.add(CompetitionImportLogic.DEFAULT_DELAYED_START_OFFSET);
            }
            else
            {
               startCalendar = lastCalendar;
            }
         }
         else
         {
            // Picks the item with the largest id and starts one default duration after that
            // item's time.
            ScheduleItemType lastScheduleItem = Collections.max(scheduleItems,
                  (s1, s2) -> Integer.compare(s1.getScheduleItemId(), s2.getScheduleItemId()));
            startCalendar = (XMLGregorianCalendar) lastScheduleItem.getTime().clone();
            startCalendar.add(CompetitionImportLogic.DEFAULT_SCHEDULE_DURATION);
         }
         XMLGregorianCalendar endCalendar = (XMLGregorianCalendar) startCalendar.clone();
         endCalendar.add(CompetitionImportLogic.DEFAULT_SCHEDULE_DURATION);

         // check if calendar points to time after schedule end
         if (endCalendar.toGregorianCalendar().toInstant()
               .isAfter(ScheduleTimeMethods.getScheduleEndTimeWithBuffer(competition).toGregorianCalendar().toInstant()))
         {
            startCalendar = ScheduleTimeMethods.getScheduleStartTimeWithBuffer(competition);
            endCalendar = (XMLGregorianCalendar) startCalendar.clone();
            endCalendar.add(CompetitionImportLogic.DEFAULT_SCHEDULE_DURATION);
         }

         // A copy, so the next item's start is a separate object from the plannedEnd passed to
         // setScheduleItem.
         lastCalendar = (XMLGregorianCalendar) endCalendar.clone();

         // set schedule info
         ScheduleItemInfoDataType scheduleItemInfo = new ScheduleItemType();
         scheduleItemInfo.setTime(startCalendar);
         scheduleItemInfo.setPlannedEnd(endCalendar);
         cm.setScheduleItem(scheduleItemInfo, squadId, Collections.singletonList(place.getId()));
      }
   }
   
   /**
    * Get the discipline order for this squad.
    * 
    * @param dr
    *           Connection.
    * @param disciplinesForSquad
    *           Disciplines of the squad.
    * @param ageClassId
    *           Age class id of competition.
    * @param sportartId
    *           Sportart id of competition.
    * @param startDiscId
    *           Discipline to start.
    * @return Discipline order sequence.
    * @throws APJRestException 
    *            Start discipline not found.
    * @throws ApException 
    *            Error.
    */
   public static List<DisciplineType> getDisciplineDefaultOrderCircle(DataRetrievalPortType dr,
         List<DisciplineType> disciplinesForSquad, Integer ageClassId, String sportartId, Optional<Integer> startDiscId) throws APJRestException, ApException
   {
      // Rotates the list by an offset, e.g. [A, B, C, D] with offset 2 gives [C, D, A, B]. An
      // explicit start discipline overrides the age-class offset. Without either, the order is
      // unchanged.
      List<DisciplineType> result = new ArrayList<>();
      int defaultDiscOffset = 0;
      // Null is treated as an empty list, which yields an empty result whatever the offset.
      if (disciplinesForSquad == null)
         disciplinesForSquad = new ArrayList<>();
      int size = disciplinesForSquad.size();
      if (startDiscId.isPresent())
      {
         int index = disciplinesForSquad.stream().map(d -> d.getDisciplineId()).toList().indexOf(startDiscId.get());
         if (index >= 0)
         {
            defaultDiscOffset = index;
         }
         else
            throw new APJRestException(KnownWebClientExceptions.SQUAD_SCHEDULE_DISC_NOT_FOUND);
      }
      else if (ageClassId != null)
      {
         AgeClassHelper.AdditionalAgeClassInfos ageInfos = AgeClassHelper.getAgeInfos(dr, ageClassId);
         defaultDiscOffset = ConfigProvider.getDisciplineConfigurations()
               .getMatchingDisciplineSettings(sportartId, null, ageInfos.getWkMode(), ageInfos.getTeamType(),
                     s -> s.getDisciplineLogic().getDisciplineScheduleOrderOffset());
      }
      for (int i = 0; i < size; i++)
      {
         // The modulo wraps offsets at or beyond the size, e.g. offset 5 on four disciplines acts
         // like 1.
         result.add(disciplinesForSquad.get((i + defaultDiscOffset) % size));
      }
      return result;
   }
   
   private ScheduleHelper()
   {
   }
}
