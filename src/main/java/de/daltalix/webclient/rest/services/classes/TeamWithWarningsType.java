/*
 * Extends a team-with-alias view with status flags, club names, a region string, a map of regions
 * by GeoEbene level, two contact records and an optional team index. The constructor only passes
 * the team and alias to the superclass; every other field is filled later through setters and
 * addGeoRegion. All flags start false except failOnUndershoot, which starts true.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.rest.portal.generated.model.GeoEbene;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamWithWarningsType extends TeamWithAlias
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean hasNotice = false;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean hasWarning = false;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean hasNoStarters = false;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean failOnUndershoot = true;
    /**
     * Has no default, so getClubs returns null until setClubs is called, even though the schema
     * marks the field required.
     */
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private List<String> clubs;
    private String geoRegion;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<GeoEbene, GeoRegion> geoRegions = new HashMap<>();
    private PersonalContactData vl;
    private PersonalContactData betreuer;
    /**
     * Boxed, so null means that no index has been set.
     */
    private Integer teamIndex;
    public GeoEbene geoLayers;

    public TeamWithWarningsType (TeamType team, String aliasName)
    {
        super(team, aliasName);
    }

    public boolean isHasWarning ()
    {
        return hasWarning;
    }

    public void setHasWarning (boolean hasWarning)
    {
        this.hasWarning = hasWarning;
    }

    public boolean isHasNoStarters ()
    {
        return hasNoStarters;
    }

    public void setHasNoStarters (boolean hasNoStarters)
    {
        this.hasNoStarters = hasNoStarters;
    }

    public boolean isFailOnUndershoot ()
    {
        return failOnUndershoot;
    }

    public void setFailOnUndershoot (boolean failOnUndershoot)
    {
        this.failOnUndershoot = failOnUndershoot;
    }

    public PersonalContactData getVl ()
    {
        return vl;
    }

    public void setVl (PersonalContactData vl)
    {
        this.vl = vl;
    }

    public PersonalContactData getBetreuer ()
    {
        return betreuer;
    }

    public void setBetreuer (PersonalContactData betreuer)
    {
        this.betreuer = betreuer;
    }

    public List<String> getClubs ()
    {
        return clubs;
    }

    public void setClubs (List<String> clubs)
    {
        // The list is stored by reference, not copied.
        this.clubs = clubs;
    }

    public boolean isHasNotice ()
    {
        return hasNotice;
    }

    public void setHasNotice (boolean hasNotice)
    {
        this.hasNotice = hasNotice;
    }

    public String getGeoRegion ()
    {
        return geoRegion;
    }

    public void setGeoRegion (String geoRegion)
    {
        this.geoRegion = geoRegion;
    }

    public Map<GeoEbene, GeoRegion> getGeoRegions ()
    {
        return geoRegions;
    }

    public void addGeoRegion (GeoEbene geoLevel, GeoRegion geoRegion)
    {
        this.geoRegions.put(geoLevel, geoRegion);
    }

    public Integer getTeamIndex ()
    {
        return teamIndex;
    }

    public void setTeamIndex (Integer teamIndex)
    {
        this.teamIndex = teamIndex;
    }
}
