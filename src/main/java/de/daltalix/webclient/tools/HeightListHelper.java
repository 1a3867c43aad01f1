/*
 * Finds height disciplines through their result format UI info, fetches each one's stored height
 * list from the backend, and converts between that semicolon-separated string and a list of ints.
 * It also picks a configured special height list for a competition class and team type, and reads
 * the default number of height columns from ConfigProvider. getHeights and getHeightList are
 * inverses for lists of plain integers. All members are static, and the private constructor keeps
 * the class from being instantiated.
 */
package de.daltalix.webclient.tools;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.HeightListConfig.SpecialHeightListConfig;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.templates.ResultFormatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Height lists of height disciplines (high jump), stored as heights in cm separated by ";".
 */
public class HeightListHelper {

    private static final String SEPARATOR = ";";

    private HeightListHelper() {
    }

    /**
     * Maps the id of every discipline whose result format UI info says heights to its height list.
     * A height discipline without a list maps to "".
     */
    public static Map<Integer, String> getHeightMap(List<UiInfoKeyValuePair> resultFormatUiInfos,
            DataRetrievalPortType dr) throws ApException {
        // The UI info stores a result format as the string that convertResultFormat produces, so
        // RF_HEIGHT is converted the same way to compare it with the stored values.
        String heightFormat = CompetitionImportLogic.convertResultFormat(ResultFormatType.RF_HEIGHT);
        Map<Integer, String> heightMap = new HashMap<>();
        for (UiInfoKeyValuePair uiInfo : resultFormatUiInfos) {
            // Only entries whose key is the discipline result format and whose value is the height
            // format count; the key's associated id is taken as the discipline id.
            if (CompetitionImportLogic.UI_INFO_DISCIPLINE_RESULT_FORMAT.equals(uiInfo.getKey().getKey())
                    && heightFormat.equals(uiInfo.getValue())) {
                int disciplineId = uiInfo.getKey().getAssotiatedId();
                // One backend lookup per matching discipline. A null answer is stored as an empty
                // string, so every map value can be passed to getHeights without a null check.
                String heightList = dr.getUiInfo(CompetitionImportLogic.UI_INFO_DISCIPLIN_HEIGHT_LIST, disciplineId);
                // If two UI infos name the same discipline, the later one overwrites the earlier
                // entry.
                heightMap.put(disciplineId, heightList == null ? "" : heightList);
            }
        }
        return heightMap;
    }

    /**
     * "80;85;90" gives [80, 85, 90]; an empty list string gives an empty list.
     */
    public static List<Integer> getHeights(String heightList) {
        List<Integer> heights = new ArrayList<>();
        // split drops trailing empty pieces and blank pieces are skipped, so "80;;85;" gives [80,
        // 85] and "" gives an empty list; a null argument throws NullPointerException.
        for (String height : heightList.split(SEPARATOR)) {
            if (!height.isBlank()) {
                // trim allows spaces around a height, so " 80 ; 85" gives [80, 85]; a piece that
                // is not an integer throws NumberFormatException.
                heights.add(Integer.valueOf(height.trim()));
            }
        }
        return heights;
    }

    /**
     * The number of height columns a height list offers by default.
     */
    public static int getNumberOfHeights() {
        return ConfigProvider.getHeightListConfig().getNumberOfHeights();
    }

    /**
     * The heights of the first configured special height list for the competition class and team
     * type, or null. A special list without classes or team types matches all of them.
     */
    public static HeightList specialHeightList(Wettkampfklasse wettkampfklasse, Mannschaftsart mannschaftsart) {
        // The configured order decides, because the first match is returned; a more specific list
        // must therefore come before a more general one.
        for (SpecialHeightListConfig special : ConfigProvider.getHeightListConfig().getSpecialHeightLists()) {
            // A null class set or a null team type set matches everything, while an empty set
            // matches nothing, since contains is then always false.
            if ((special.getWettkampfklassen() == null
                    || special.getWettkampfklassen().contains(wettkampfklasse.getId()))
                    && (special.getTeamTypes() == null || special.getTeamTypes().contains(mannschaftsart))) {
                // Wraps the configured list itself, so changes to the returned heights would also
                // change the configuration object.
                return new HeightList(special.getHeights());
            }
        }
        return null;
    }

    /**
     * The height list in its stored form, e.g. "80;85;90".
     */
    public static String getHeightList(HeightList heightList) {
        // The inverse of getHeights: [80, 85, 90] is joined to "80;85;90", and an empty list gives
        // an empty string.
        return heightList.getHeights().stream().map(String::valueOf).collect(Collectors.joining(SEPARATOR));
    }
}
