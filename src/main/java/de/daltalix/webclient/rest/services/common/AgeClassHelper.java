/*
 * Reads the ui-info entries stored against one age class id in a single service call and returns
 * three of them in an immutable holder.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

import java.util.Collections;

public class AgeClassHelper
{
    public static class AdditionalAgeClassInfos
    {
        private String wkKlasse;
        private Wettkampf.WettkampfModusEnum wkMode;
        private Mannschaftsart teamType;

        public AdditionalAgeClassInfos(String wkKlasse, Wettkampf.WettkampfModusEnum wkMode, Mannschaftsart teamType)
        {
            this.wkKlasse = wkKlasse;
            this.wkMode = wkMode;
            this.teamType = teamType;
        }

        public String getWkKlasse()
        {
            return wkKlasse;
        }

        public Wettkampf.WettkampfModusEnum getWkMode()
        {
            return wkMode;
        }

        public Mannschaftsart getTeamType()
        {
            return teamType;
        }
    }

    public static AdditionalAgeClassInfos getAgeInfos(DataRetrievalPortType dr, int ageClassId) throws ApException
    {
        String wkKlasse = null;
        Wettkampf.WettkampfModusEnum wkMode = null;
        Mannschaftsart teamType = null;

        // The key carries only the associated id and no key name; the loop below picks entries by
        // name and ignores the others.
        UiInfoKey uiInfoKey = new UiInfoKey();
        uiInfoKey.setAssotiatedId(ageClassId);

        for (UiInfoKeyValuePair uiInfo : dr.getUiInfos(Collections.singletonList(uiInfoKey)))
        {
            if ("AgeClass_Wettkampfklasse".equals(uiInfo.getKey().getKey()))
            {
                // Any of the three values whose entry is absent stays null in the result.
                wkKlasse = uiInfo.getValue();
            }
            else if ("AgeClass_Mode".equals(uiInfo.getKey().getKey()))
            {
                // The mode and team type are converted from the raw string values; the competition
                // class is kept as text.
                wkMode = Wettkampf.WettkampfModusEnum.fromString(uiInfo.getValue());
            }
            else if ("AgeClass_TeamType".equals(uiInfo.getKey().getKey()))
            {
                teamType = Mannschaftsart.fromString(uiInfo.getValue());
            }
        }

        return new AdditionalAgeClassInfos(wkKlasse, wkMode, teamType);
    }

    private AgeClassHelper() {}
}
