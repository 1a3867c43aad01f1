/*
 * Normalizes optional text so that blank input is handled the same as absent input, as null.
 */
package de.daltalix.junior.tools;

public class StringTools {

    /**
     * Trims the text; null, and a text that is empty after trimming, give null.
     */
    public static String trim(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        // For example, "   " gives null, not "".
        if (trimmed.isEmpty()) {
            return null;
        }
        return trimmed;
    }

    private StringTools() {
    }
}
