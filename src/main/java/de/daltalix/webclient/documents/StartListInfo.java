/*
 * A start list made of heats, each paired with its own properties, together with the merged
 * discipline info they share; both are stored as passed.
 */
package de.daltalix.webclient.documents;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StartListInfo
{
  /**
   * Entries keep the order the caller supplied.
   */
  private List<Map.Entry<HeatInfo, Properties>> heats;

  private MergedDiscInfo mergedDiscInfo;

  public StartListInfo(List<Map.Entry<HeatInfo, Properties>> heats, MergedDiscInfo mergedDiscInfo)
  {
    this.heats = heats;
    this.mergedDiscInfo = mergedDiscInfo;
  }

  public List<Map.Entry<HeatInfo, Properties>> getHeats()
  {
    return heats;
  }

  public MergedDiscInfo getMergedDiscInfo()
  {
    return mergedDiscInfo;
  }
}
