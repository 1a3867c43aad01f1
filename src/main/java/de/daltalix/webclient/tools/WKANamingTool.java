/*
 * Builds a display name for a numbered item from its type configuration. The default is the type
 * name plus the index. When place prefixes are configured, it becomes the matching prefix followed
 * by a place number or letter.
 */
package de.daltalix.webclient.tools;

import de.daltalix.webclient.config.classes.WKATypesConfig;

import java.util.List;

public class WKANamingTool {

    public static String getWKAName(WKATypesConfig.WKATypeConfig wkaTypeConfig, int index) {
        String wkName = wkaTypeConfig.getName() + " " + index;
        List<String> placePrefixList = wkaTypeConfig.getPlacePrefix();
        // An empty prefix list skips the loop, so the default name is kept.
        if (placePrefixList != null) {
            int placecount = placePrefixList.size();
            // Prefixes cycle with the index; the number of full cycles gives the place number or letter
            for (int placeIndex = 0; placeIndex < placecount; placeIndex++) {
                // With three prefixes, index 5 gives remainder 1 (the second prefix) and quotient
                // 1. An index below 1 gives a negative remainder, so no prefix matches.
                if ((index - 1) % placecount == placeIndex) {
                    wkName = placePrefixList.get(placeIndex);
                    if (!"".equals(wkName)) {
                        wkName += " ";
                    }
                    if (wkaTypeConfig.isPlaceAsLetters()) {
                        // Letters wrap after Z, so the 27th place becomes A again.
                        wkName += (char) ('A' + ((index - 1) / placecount) % 26);
                    } else {
                        // Continuing the example, index 5 yields place 2.
                        wkName += ((index - 1) / placecount + 1);
                    }
                    break;
                }
            }
        }
        return wkName;
    }

}
