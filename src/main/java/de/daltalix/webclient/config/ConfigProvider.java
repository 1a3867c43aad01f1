/*
 * Reads a fixed set of JSON resources from the classpath once, in the static initializer, and
 * hands each parsed object out through a static getter. All files except wkModes.json go through
 * loadConfig with a default ObjectMapper. wkModes.json is read by a mapper built to ignore unknown
 * properties. Any failure is rethrown as a RuntimeException, which makes class initialization
 * fail, so no getter can be reached after a broken load. Callers share the same instances, so
 * changes made through them are seen by everyone.
 */
package de.daltalix.webclient.config;

import de.daltalix.webclient.config.classes.CompetitionClassConfig;
import de.daltalix.webclient.config.classes.DisciplineConfigurations;
import de.daltalix.webclient.config.classes.HeightListConfig;
import de.daltalix.webclient.config.classes.SpecialAggMappingConfig;
import de.daltalix.webclient.config.classes.SpecialDocMappingConfig;
import de.daltalix.webclient.config.classes.SpecialParameterMappingConfig;
import de.daltalix.webclient.config.classes.SpecialResultMappingConfig;
import de.daltalix.webclient.config.classes.SportsConfigurations;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.config.classes.WKModeConfig;
import de.daltalix.webclient.config.classes.WindDisciplinesConfig;
import de.daltalix.webclient.config.classes.WizardConfig;
import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;
import de.daltalix.webclient.rest.services.data.results.SpecialResultMapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

public class ConfigProvider {
    public static final String MM_DOWNLOAD_PAGE = "https://www.download-portal.example/service/download-pas";

    /**
     * All fields are static final and assigned exactly once in the block below. The compiler
     * requires each one to be assigned on every path that completes normally.
     */
    private static final SpecialResultMappingConfig specialResultMappingConfig;
    private static final SpecialParameterMappingConfig specialParameterMappingConfig;
    private static final SpecialDocMappingConfig specialDocMappingConfig;
    private static final WKATypesConfig wkaTypesConfig;
    private static final WindDisciplinesConfig windDisciplinesConfig;
    private static final HeightListConfig heightListConfig;
    private static final CompetitionClassConfig validCompetitionTypes;
    private static final WKModeConfig wkModeConfig;
    private static final WizardConfig wizardConfig;
    private static final DisciplineConfigurations disciplineConfigurations;
    private static final SportsConfigurations sportsConfig;

    static {
        try {
            validCompetitionTypes = loadConfig("wettkampfklassen.json", CompetitionClassConfig.class);
            specialResultMappingConfig = loadConfig("disciplinetemplates/Special_Result_Mappings.json", SpecialResultMappingConfig.class);
            specialParameterMappingConfig = loadConfig("disciplinetemplates/Special_Parameter_Mappings.json", SpecialParameterMappingConfig.class);
            specialDocMappingConfig = loadConfig("disciplinetemplates/Special_Documentation_Mappings.json", SpecialDocMappingConfig.class);
            wkaTypesConfig = loadConfig("wkaTypes.json", WKATypesConfig.class);
            windDisciplinesConfig = loadConfig("windDisciplines.json", WindDisciplinesConfig.class);
            heightListConfig = loadConfig("heightLists.json", HeightListConfig.class);
            wizardConfig = loadConfig("wizardSettings.json", WizardConfig.class);
            disciplineConfigurations = loadConfig("disciplineConfigurations.json", DisciplineConfigurations.class);
            sportsConfig = loadConfig("sports.json", SportsConfigurations.class);

            // This resource gets its own mapper with FAIL_ON_UNKNOWN_PROPERTIES switched off, so
            // extra JSON fields in wkModes.json are skipped instead of failing the load.
            try (
                InputStream configStream = ConfigProvider.class.getClassLoader().getResourceAsStream("wkModes.json")
            ) {
                wkModeConfig = JsonMapper.builder().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).build().readValue(configStream, WKModeConfig.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Paths are resolved by the class loader relative to the classpath root, so they carry no
     * leading slash. Try-with-resources closes the stream after parsing or on failure. A new
     * ObjectMapper is built on every call.
     */
    private static <T> T loadConfig(String path, Class<T> clazz) throws IOException {
        try(
            InputStream configStream = ConfigProvider.class.getClassLoader().getResourceAsStream(path)
        ) {
            return new ObjectMapper().readValue(configStream, clazz);
        }
    }

    public static WKATypesConfig getWKATypesConfig() {
        return wkaTypesConfig;
    }

    /**
     * The declared return type is the generic base, so the concrete config class has to extend
     * SpecialAggMappingConfig with SpecialResultMapping for this to compile.
     */
    public static SpecialAggMappingConfig<SpecialResultMapping> getSpecialResultMappingConfig() {
        return specialResultMappingConfig;
    }

    public static SpecialAggMappingConfig<SpecialParameterMapping> getSpecialParameterMappingConfig() {
        return specialParameterMappingConfig;
    }

    public static WindDisciplinesConfig getWindDisciplinesConfig() {
        return windDisciplinesConfig;
    }

    public static HeightListConfig getHeightListConfig() {
        return heightListConfig;
    }

    public static CompetitionClassConfig getValidCompetitionTypes() {
        return validCompetitionTypes;
    }

    public static WKModeConfig getWkModeConfig() {
        return wkModeConfig;
    }

    public static WizardConfig getWizardConfig() {
        return wizardConfig;
    }

    public static SpecialDocMappingConfig getSpecialDocMappingConfig() {
        return specialDocMappingConfig;
    }

    public static DisciplineConfigurations getDisciplineConfigurations() {
        return disciplineConfigurations;
    }

    public static SportsConfigurations getSportsConfig() {
        return sportsConfig;
    }

    /**
     * Builds a new map on every call, with no caching. When two entries share an id, HashMap.put
     * lets the later one in list order replace the earlier one.
     */
    public static Map<String, WKATypesConfig.WKATypeConfig> getWKAConfigMap() {
        Map<String, WKATypesConfig.WKATypeConfig> idConfigMap = new HashMap<>();
        for (WKATypesConfig.WKATypeConfig wkaTypeConfig : getWKATypesConfig().getWkaTypes()) {
            idConfigMap.put(wkaTypeConfig.getId(), wkaTypeConfig);
        }
        return idConfigMap;
    }
}
