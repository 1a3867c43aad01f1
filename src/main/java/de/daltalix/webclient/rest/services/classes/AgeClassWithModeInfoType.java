/*
 * Immutable read-only holder that pairs an age class with its competition mode and a display name
 * for that mode, all set in the constructor.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf.WettkampfModusEnum;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * An age class with its competition mode (null when unknown) and the mode's display name.
 */
public class AgeClassWithModeInfoType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private AgeClassType ageClass;
    private WettkampfModusEnum mode;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String modeName;

    /**
     * The values are stored as given; nothing here checks that modeName fits mode.
     */
    public AgeClassWithModeInfoType(AgeClassType ageClass, WettkampfModusEnum mode, String modeName) {
        this.ageClass = ageClass;
        this.mode = mode;
        this.modeName = modeName;
    }

    public AgeClassType getAgeClass() {
        return ageClass;
    }

    public WettkampfModusEnum getMode() {
        return mode;
    }

    public String getModeName() {
        return modeName;
    }
}
