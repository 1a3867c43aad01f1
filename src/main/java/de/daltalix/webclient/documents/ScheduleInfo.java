/*
 * Immutable bundle of a schedule item, its discipline and the names of the age classes in it. The
 * constructor stores its values as given.
 */
package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;

import java.util.List;

public class ScheduleInfo
{
  private ScheduleItemType scheduleItem;

  private DisciplineType discipline;

  /**
   * Kept by reference, so later changes the caller makes to this list show through
   * getAgeClassNames.
   */
  private List<String> ageClassNames;

  public ScheduleInfo(ScheduleItemType scheduleItem, DisciplineType discipline, List<String> ageClassNames)
  {
    this.scheduleItem = scheduleItem;
    this.discipline = discipline;
    this.ageClassNames = ageClassNames;
  }

  public ScheduleItemType getScheduleItem()
  {
    return scheduleItem;
  }

  public DisciplineType getDiscipline()
  {
    return discipline;
  }

  public List<String> getAgeClassNames()
  {
    return ageClassNames;
  }
}
