/*
 * Decides from the wind discipline configuration whether a discipline of a given type in a given
 * competition class gets a wind column.
 */
package de.daltalix.webclient.tools;

import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.WindDisciplinesConfig;

public class WindHelper {

    private WindHelper() {
    }

    /**
     * True when windDisciplines.json lists the discipline type and, if it names classes, the
     * competition class, so the list gets a wind column.
     */
    public static boolean discHasWind(String wettkampfklasse, String disciplineType) {
        WindDisciplinesConfig config = ConfigProvider.getWindDisciplinesConfig();
        // A null class list in the configuration means all classes; an empty list means none. The
        // type list has no such wildcard and must contain the type.
        return config.getDisziplinTypen().contains(disciplineType)
                && (config.getWettkampfklassen() == null || config.getWettkampfklassen().contains(wettkampfklasse));
    }
}
