/*
 * Extends a base sports configuration with a required sportartId. The constructor fills the
 * inherited part from an existing BaseSportsConfig through the superclass copy constructor.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.webclient.config.classes.BaseSportsConfig;

import io.swagger.v3.oas.annotations.media.Schema;

public class SportsConfig extends BaseSportsConfig
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private String sportartId;

    public SportsConfig (String sportartId, BaseSportsConfig copyFrom)
    {
        super(copyFrom);
        this.sportartId = sportartId;
    }

    public String getSportartId ()
    {
        return sportartId;
    }
}
