/*
 * Header entries live in the inherited Properties map, while event date and name are plain fields
 * with getters and setters.
 */
package de.daltalix.webclient.documents;

import java.util.Date;
import java.util.Properties;

/**
 * Header values of a print, read by the templates as "header". Event date and name are kept apart
 * as well, for the file names of the printed documents.
 */
public class PrintHeader extends Properties
{
  /**
   * A field, not a map entry, so it never appears among the Properties keys.
   */
  private Date eventDate;

  private String eventName;

  public Date getEventDate()
  {
    return eventDate;
  }

  public void setEventDate(Date eventDate)
  {
    this.eventDate = eventDate;
  }

  public String getEventName()
  {
    return eventName;
  }

  public void setEventName(String eventName)
  {
    this.eventName = eventName;
  }
}
