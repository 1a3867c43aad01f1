/*
 * Prunes team assignment validation results in place before a discipline list is printed or before
 * results are created. Every filter goes through removeWarningsOfType or filterWarningsOfType,
 * which walk each team's warning list, drop the unwanted warnings and then drop the team entry if
 * no warnings remain. Which warnings survive depends on sport configuration read through
 * ConfigProvider and, for undershoot warnings, on the age class mode and team type of each team.
 * validateBeforeCreatingResults uses the same filtering to turn remaining multi-registration
 * warnings into an exception.
 */
package de.daltalix.webclient.businesslogic;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignmentWarningType;
import de.daltalix.daltalix.junior.AssignmentWarningTypeType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.rest.services.common.AgeClassHelper.AdditionalAgeClassInfos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class ParticipantWarningHelper {

    public static void filterWarningsForDiscListPrint(List<TeamAssignmentWarningsType> validationResults,
                                                      Map<Integer, AdditionalAgeClassInfos> ageClassIdsAdditionalInfos,
                                                      boolean keepTeamUndershootWarnings,
                                                      String sportartId) {
        // Runs the basic filtering first, then unconditionally drops warnings about starters not
        // registered for a discipline group.
        filterBasicWarnings(validationResults, sportartId);
        removeWarningsOfType(validationResults, AssignmentWarningTypeType.DISCIPLINEGROUP_NOT_REGISTERED_STARTER);

        // Starter undershoot warnings are removed only when the matching discipline settings for
        // the sport, the team's mode and the team type do not mark undershoot as failing
        // validation. A team whose age class is missing from the map is looked up with null mode
        // and type.
        BiFunction<TeamType, AssignmentWarningType, Boolean> onlyIf
                = (team, warning) -> ! ConfigProvider.getDisciplineConfigurations()
                                       .getMatchingDisciplineSettings(
                                               sportartId,
                                               null,
                                               getAgeClassAdditionalInfos(ageClassIdsAdditionalInfos, team).getWkMode(),
                                               getAgeClassAdditionalInfos(ageClassIdsAdditionalInfos, team).getTeamType(),
                                               s -> s.getDisciplineLogic().getDisciplineUndershootFailsValidation());
        removeWarningsOfType(validationResults,
                AssignmentWarningTypeType.STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                onlyIf);
        removeWarningsOfType(validationResults,
                AssignmentWarningTypeType.FEMALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                onlyIf);
        removeWarningsOfType(validationResults,
                AssignmentWarningTypeType.MALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                onlyIf);

        // Team-level participant undershoot and skipped relay warnings are kept only on request.
        if (!keepTeamUndershootWarnings) {
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.NO_OF_PARTICIPANTS_UNDERSHOOT);
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.FEMALE_PARTICIPANTS_UNDERSHOOT);
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.MALE_PARTICIPANTS_UNDERSHOOT);
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.SKIPPED_RELAY);
        }
    }

    /**
     * NO_STARTERS warnings are removed in every case; the three limit-exceed types are filtered
     * only for sports whose config does not allow manual participant list edits.
     */
    public static void filterBasicWarnings(List<TeamAssignmentWarningsType> validationResults,
                                           String sportartId) {
        removeWarningsOfType(validationResults, AssignmentWarningTypeType.NO_STARTERS);
        if (! ConfigProvider.getSportsConfig()
                .getMatchingDisciplineSettingsConfig(
                        sportartId,
                        s -> s.isManualParticipantListEditAllowed()
                )
        ) {
            // limit warnings are removed only when they apply to all registered age classes
            BiFunction<TeamType, AssignmentWarningType, Boolean> onlyIf = (team, warning) -> warning.isAllRegAgeClass();
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, onlyIf);
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.MALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, onlyIf);
            removeWarningsOfType(validationResults, AssignmentWarningTypeType.FEMALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, onlyIf);
        }
    }

    /**
     * Asks the data retrieval port to validate the given teams and throws with the remaining teams
     * if any has a multi registered starter warning; other warning types are filtered out first
     * and so cannot block result creation.
     */
    public static void validateBeforeCreatingResults(DataRetrievalPortType dr, Collection<Integer> affectedTeamIds)
            throws ApException, TeamAssignmentWarningsValidationException {
        List<TeamAssignmentWarningsType> validationResults
                = dr.validateTeamDisciplineParticipations(new ArrayList<>(affectedTeamIds));
        // keep only multi registered starter warnings
        filterWarningsOfType(validationResults,
                AssignmentWarningTypeType.DISCIPLINEGROUP_MULTI_REGISTERED_STARTER);
        if (!validationResults.isEmpty()) {
            throw new TeamAssignmentWarningsValidationException(validationResults);
        }
    }

    public static void removeWarningsOfType(List<TeamAssignmentWarningsType> validationResults,
                                            AssignmentWarningTypeType type) {
        removeWarningsOfType(validationResults, type, (team, warning) -> true);
    }

    /**
     * Uses the iterators' remove so the lists can shrink while being walked. A warning goes only
     * if its type matches and onlyIf returns true for its team. A team entry that already had no
     * warnings is dropped as well, even if nothing matched.
     */
    public static void removeWarningsOfType(List<TeamAssignmentWarningsType> validationResults,
                                            AssignmentWarningTypeType type,
                                            BiFunction<TeamType, AssignmentWarningType, Boolean> onlyIf) {
        Iterator<TeamAssignmentWarningsType> iterator = validationResults.iterator();
        while (iterator.hasNext()) {
            TeamAssignmentWarningsType w = iterator.next();
            Iterator<AssignmentWarningType> it = w.getWarnings().iterator();
            while (it.hasNext()) {
                AssignmentWarningType warning = it.next();
                if (type.equals(warning.getWarningType()) && onlyIf.apply(w.getTeam(), warning)) {
                    it.remove();
                }
            }
            if (w.getWarnings().isEmpty()) {
                // remove the team entry once no warnings are left
                iterator.remove();
            }
        }
    }

    /**
     * Inverse of removeWarningsOfType: keeps only warnings of the given type, with the same
     * removal of teams left without warnings.
     */
    public static void filterWarningsOfType(List<TeamAssignmentWarningsType> validationResults,
                                            AssignmentWarningTypeType type) {
        Iterator<TeamAssignmentWarningsType> iterator = validationResults.iterator();
        while (iterator.hasNext()) {
            TeamAssignmentWarningsType w = iterator.next();
            Iterator<AssignmentWarningType> it = w.getWarnings().iterator();
            while (it.hasNext()) {
                AssignmentWarningType warning = it.next();
                if (! type.equals(warning.getWarningType())) {
                    it.remove();
                }
            }
            if (w.getWarnings().isEmpty()) {
                // remove the team entry once no warnings are left
                iterator.remove();
            }
        }
    }

    /**
     * Falls back to an info object with all values null, so callers such as the undershoot filter
     * can call its getters without a null check.
     */
    public static AdditionalAgeClassInfos getAgeClassAdditionalInfos(Map<Integer, AdditionalAgeClassInfos> ageClassIdsAdditionalInfos,
                                                                     TeamType team) {
        AdditionalAgeClassInfos additionalAgeClassInfo = ageClassIdsAdditionalInfos.get(team.getAgeClass().getAgeClassId());
        if (additionalAgeClassInfo == null) {
            additionalAgeClassInfo = new AdditionalAgeClassInfos(null, null, null);
        }
        return additionalAgeClassInfo;
    }

    /**
     * The class has only static methods, so it is never instantiated.
     */
    private ParticipantWarningHelper() {}


}
