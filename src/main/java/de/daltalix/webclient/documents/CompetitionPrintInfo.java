/*
 * Immutable carrier of the sport id for a competition print.
 */
package de.daltalix.webclient.documents;

public class CompetitionPrintInfo
{
  private String sportArtId;

  public CompetitionPrintInfo(String sportArtId)
  {
    this.sportArtId = sportArtId;
  }

  public String getSportArtId()
  {
    return sportArtId;
  }
}
