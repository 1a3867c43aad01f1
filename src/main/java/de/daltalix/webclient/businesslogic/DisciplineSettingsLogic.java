/*
 * Merges the settings of disciplines that share a kuerzel across several age classes and turns the
 * merged entries into one ordered discipline list. Callers feed each discipline into a
 * mergeDiscIfPossible variant with a shared map from kuerzel to an entry of settings and position
 * index, where a negative index marks the kuerzel as unmergeable. createdAggretatedDisciplines
 * then reads that map and gives up entirely if any entry is marked. getValuesForSpecialParameters
 * separately reads the numeric values behind special parameter mappings from the data retrieval
 * port.
 */
package de.daltalix.webclient.businesslogic;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineDistributionSettingsType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.DisciplineParticipantsSettings;
import de.daltalix.webclient.rest.services.classes.DisciplineSettings;
import de.daltalix.webclient.rest.services.classes.LightDiscipline;
import de.daltalix.webclient.rest.services.classes.SpecialParameter;
import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

public class DisciplineSettingsLogic {

    /**
     * The first discipline for a kuerzel creates the entry and fixes its index. Later ones with
     * fitting settings extend the age class and discipline id lists of that same entry. A misfit
     * replaces the entry with an invalid marker of index -1 that later calls leave in place.
     */
    public static void mergeDiscIfPossible(Map<String, Entry<DisciplineSettings, Integer>> discKuerzelSettingsMap,
                                           String kuerzel,
                                           DisciplineSettings discWithSettings,
                                           AgeClassType ageClass,
                                           int index) {
        if (kuerzel == null) {
            // no kuerzel: store an invalid entry under "", do not merge
            discKuerzelSettingsMap.put("",
                    Map.entry(new DisciplineSettings(null, null, 0, 0, null,""), -1));
            return;
        }
        Entry<DisciplineSettings, Integer> existingDisciplineSettings = discKuerzelSettingsMap.get(kuerzel);
        if (existingDisciplineSettings == null) {
            discKuerzelSettingsMap.put(kuerzel, Map.entry(new DisciplineSettings(discWithSettings), index));
        } else {
            if (existingDisciplineSettings.getValue() < 0 ) {
                // never merge invalid discipline settings
                return;
            }
            DisciplineSettings settings = existingDisciplineSettings.getKey();
            if (settingsFit(settings, discWithSettings)) {
                // Only the ageClass argument and the new discipline's id are added; the other
                // values of discWithSettings already matched and are not taken over.
                settings.getAgeClasses().add(ageClass);
                settings.getDisciplineIds().add(discWithSettings.getDiscipline().getDisciplineId());
            } else {
                // Discipline conflict, discard settings
                discKuerzelSettingsMap.put(kuerzel,
                        Map.entry(new DisciplineSettings(null, null, 0, 0, null,""), -1));
            }
        }
    }

    /**
     * Same merge scheme for participant distribution settings, except that a fitting entry
     * receives all age classes and discipline ids already collected in discWithSettings, and that
     * participantSettingsFit may update the existing settings while checking.
     */
    public static void mergeDiscIfPossible(Map<String, Entry<DisciplineParticipantsSettings, Integer>> discKuerzelSettingsMap,
                                           String kuerzel,
                                           DisciplineParticipantsSettings discWithSettings,
                                           int index) {
        if (kuerzel == null) {
            // no kuerzel: store an invalid entry under "", do not merge
            discKuerzelSettingsMap.put("",
                    Map.entry(new DisciplineParticipantsSettings(null, null, 0, 0, null, null, ""), -1));
            return;
        }
        Entry<DisciplineParticipantsSettings, Integer> existingDisciplineSettings = discKuerzelSettingsMap.get(kuerzel);
        if (existingDisciplineSettings == null) {
            discKuerzelSettingsMap.put(kuerzel, Map.entry(new DisciplineParticipantsSettings(discWithSettings), index));
        } else {
            if (existingDisciplineSettings.getValue() < 0) {
                // never merge invalid
                return;
            }
            DisciplineParticipantsSettings settings = existingDisciplineSettings.getKey();
            if (participantSettingsFit(settings, discWithSettings)) {
                settings.getAgeClasses().addAll(discWithSettings.getAgeClasses());
                settings.getDisciplineIds().addAll(discWithSettings.getDisciplineIds());
            } else {
                // Discipline does not fit, mark the entry invalid
                discKuerzelSettingsMap.put(kuerzel,
                        Map.entry(new DisciplineParticipantsSettings(null, null, 0, 0, null, null,""), -1));
            }
        }
    }

    /**
     * Sorting, fill-fastest-heats and age class grouping must always match, whereas gender and
     * team grouping are compared only when both sides mark them relevant. If only the new side
     * marks one relevant, the existing settings adopt its value and become relevant; if only the
     * existing side does, its value is kept. These updates happen before the later checks, but on
     * a false result mergeDiscIfPossible replaces the whole entry anyway.
     */
    private static boolean participantSettingsFit(DisciplineParticipantsSettings existingSettings,
                                            DisciplineParticipantsSettings newSettings) {
        DisciplineDistributionSettingsType settings1 = existingSettings.getSettings();
        DisciplineDistributionSettingsType settings2 = newSettings.getSettings();
        if (!settings1.getSorting().equals(settings2.getSorting())) {
            return false;
        }
        if (existingSettings.isGenderSortRelevant() && newSettings.isGenderSortRelevant()) {
            if (settings1.isGenderGroup() != settings2.isGenderGroup()) {
                return false;
            }
        } else if (newSettings.isGenderSortRelevant()) {
            // take over a previously non relevant sorting option
            settings1.setGenderGroup(settings2.isGenderGroup());
            existingSettings.setGenderSortRelevant(true);
        }
        if (existingSettings.isTeamGroupRelevant() && newSettings.isTeamGroupRelevant()) {
            if (settings1.isTeamGroup() != settings2.isTeamGroup()) {
                return false;
            }
        } else if (newSettings.isTeamGroupRelevant()) {
            // take over a previously non relevant sorting option
            settings1.setTeamGroup(settings2.isTeamGroup());
            existingSettings.setTeamGroupRelevant(true);
        }
        if (settings1.isFillFastedHeats() != settings2.isFillFastedHeats()) {
            return false;
        }
        if (settings1.isAgeClassGroup() != settings2.isAgeClassGroup()) {
            return false;
        }
        return true;
    }

    /**
     * Two disciplines fit when they have the same number of results per row, equal annotation and
     * annotation options (two nulls count as equal) and matching special parameter values.
     */
    private static boolean settingsFit(DisciplineSettings existingSettings, DisciplineSettings newSettings) {
        if (Integer.compare(existingSettings.getDiscipline().getResultTableType().getResultsPerRow(),
                newSettings.getDiscipline().getResultTableType().getResultsPerRow()) != 0) {
            return false;
        }
        if (!Objects.equals(existingSettings.getAnnotation(), newSettings.getAnnotation())) {
            return false;
        }
        if (!Objects.equals(existingSettings.getAnnotationOptions(), newSettings.getAnnotationOptions())) {
            return false;
        }
        if (!compareSpecialParamValues(existingSettings.getSpecialParametersIdMap(),
                newSettings.getSpecialParametersIdMap())) {
            return false;
        }
        return true;
    }

    /**
     * Checks only the parameters of the existing map: each needs a counterpart with the same id in
     * the new map and a value differing by at most 1e-11, so 2.0 and 2.0 plus 1e-12 match while
     * 2.0 and 2.001 do not. Parameters that occur only in the new map are not examined.
     */
    private static boolean compareSpecialParamValues(Map<String, SpecialParameter> existingSpecialParametersIdMap,
                                                     Map<String, SpecialParameter> newSpecialParametersIdMap) {
        for (SpecialParameter param1 : existingSpecialParametersIdMap.values()) {
            SpecialParameter param2 = newSpecialParametersIdMap.get(param1.getId());
            if (param2 == null) {
                return false;
            }
            if (Math.abs(param1.getValue() - param2.getValue()) > 1e-11) {
                return false;
            }
            // Aggregator ids are merged per parameter while scanning, so on an early false some
            // parameters already hold the new ids; the caller then discards the entry.
            param1.getAssociatedAggregatorIds().addAll(param2.getAssociatedAggregatorIds());
        }
        return true;
    }



    /**
     * Returns null when any kuerzel is marked invalid or the map is empty. Otherwise it lists the
     * settings ordered by their stored index, e.g. indices 3, 0 and 1 give the order 0, 1, 3, so
     * the result follows the position each discipline had when first seen.
     */
    public static <T extends LightDiscipline> AgeClassDisciplines<T> createdAggretatedDisciplines(Map<String, Entry<T, Integer>> discKuerzelSettingsMap,
                                                               Wettkampf.WettkampfModusEnum mode) {
        AgeClassDisciplines<T> result = new AgeClassDisciplines<>();

        List<Entry<T, Integer>> disciplines = new ArrayList<>();
        for (Entry<T, Integer> item : discKuerzelSettingsMap.values()) {
            if (item.getValue() < 0) {
                // no valid discipline set found
                return null;
            }
            disciplines.add(item);
        }
        if (disciplines.isEmpty()) {
            return null;
        }
        // sort according to the disciplines order in the age class
        disciplines.sort((a, b) -> Integer.compare(a.getValue(), b.getValue()));

        result.getDisciplines().addAll(disciplines.stream().map(d -> d.getKey()).toList());
        result.setMode(mode);

        return result;
    }

    public static List<SpecialParameter> getValuesForSpecialParameters(List<SpecialParameterMapping> mappings,
                                                                       DataRetrievalPortType dr)
            throws ApException, APJRestException {
        List<SpecialParameter> result = new ArrayList<>();
        for (SpecialParameterMapping m : mappings) {
            // Each mapping costs one aggregator lookup, and the parameter at the mapped index must
            // exist, e.g. index 2 needs at least three parameters.
            ResultAggregatorInstanceType resultAggregatorInfo = dr.getResultAggregator(m.getAssociatedAggregatorId());
            List<String> parameters = resultAggregatorInfo.getParameters();
            int parameterIndex = m.getParameterIndex();
            if (parameters != null && parameters.size() > parameterIndex) {
                result.add(new SpecialParameter(m, resolveParameter(parameters.get(parameterIndex))));
            } else {
                // invalid mapping defined
                throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_PARAMETER_MAPPING);
            }
        }
        return result;
    }

    /**
     * A NumberFormatException is passed on unchanged and, being unchecked, also propagates out of
     * getValuesForSpecialParameters.
     */
    public static double resolveParameter(String parameterExpression) {
        try {
            return Double.valueOf(parameterExpression);
        } catch (NumberFormatException e) {
            // the value is no double...
            throw e;
        }
    }

}
