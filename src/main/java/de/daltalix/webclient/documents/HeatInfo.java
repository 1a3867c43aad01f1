/*
 * Mutable record of one heat: its number, schedule item, discipline place and discipline, whether
 * it belongs to a start list and that list's number. It also holds an optional squad used for
 * primary sorting and a map from lane to starter with extra properties.
 */
package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HeatInfo
{
  private int heatNo;

  private SquadInfoDataType primarySortSquad;

  private ScheduleItemType scheduleItem;

  private DisciplinePlaceLightType disciplinePlace;

  private DisciplineType discipline;

  /**
   * Keyed by lane number, with each value pairing a starter with its properties. It starts empty
   * and is filled through the map returned by getLaneStarterMap.
   */
  private Map<Integer, Map.Entry<StarterInfo, Properties>> laneStarterMap = new HashMap<>();

  private boolean startList = false;

  private int startListNo = 0;

  /**
   * heatNo comes first in the parameter list; primarySortSquad stays null and the lane map stays
   * empty.
   */
  public HeatInfo(int heatNo, ScheduleItemType scheduleItem, DisciplinePlaceLightType disciplinePlace, DisciplineType discipline, boolean startList,
                  int startListNo)
  {
    this.scheduleItem = scheduleItem;
    this.disciplinePlace = disciplinePlace;
    this.discipline = discipline;
    this.heatNo = heatNo;
    this.startList = startList;
    this.startListNo = startListNo;
  }

  /**
   * Copies only the heat data; the copy gets a new, empty lane map and a null primarySortSquad.
   * The schedule item, place and discipline objects are shared with the source, not duplicated.
   */
  public HeatInfo(HeatInfo copyFrom)
  {
    this.scheduleItem = copyFrom.getScheduleItem();
    this.disciplinePlace = copyFrom.getDisciplinePlace();
    this.discipline = copyFrom.getDiscipline();
    this.heatNo = copyFrom.getHeatNo();
    this.startList = copyFrom.isStartList();
    this.startListNo = copyFrom.getStartListNo();
  }

  public void setPrimarySortSquad(SquadInfoDataType primarySortSquad)
  {
    this.primarySortSquad = primarySortSquad;
  }

  public SquadInfoDataType getPrimarySortSquad()
  {
    return primarySortSquad;
  }

  public ScheduleItemType getScheduleItem()
  {
    return scheduleItem;
  }

  public DisciplinePlaceLightType getDisciplinePlace()
  {
    return disciplinePlace;
  }

  /**
   * Returns the field itself, so callers add or remove starters directly in this heat's map.
   */
  public Map<Integer, Map.Entry<StarterInfo, Properties>> getLaneStarterMap()
  {
    return laneStarterMap;
  }

  public DisciplineType getDiscipline()
  {
    return discipline;
  }

  public void setDiscipline(DisciplineType discipline)
  {
    this.discipline = discipline;
  }

  public int getHeatNo()
  {
    return heatNo;
  }

  public boolean isStartList()
  {
    return startList;
  }

  public void setStartList(boolean startList)
  {
    this.startList = startList;
  }

  public int getStartListNo()
  {
    return startListNo;
  }

  public void setStartListNo(int startListNo)
  {
    this.startListNo = startListNo;
  }
}
