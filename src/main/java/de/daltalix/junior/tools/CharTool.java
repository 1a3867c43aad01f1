package de.daltalix.junior.tools;

public class CharTool {

    /**
     * Removes control characters and characters that XML cannot carry, then trims the result.
     * null stays null. For example, "Team\t A\u0000 " gives "Team A".
     */
    public static String removeIllegalChars(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        text.codePoints()
                .filter(c -> !Character.isISOControl(c) && (c < 0xD800 || c > 0xDFFF)
                        && c != 0xFFFE && c != 0xFFFF)
                .forEach(result::appendCodePoint);
        return result.toString().trim();
    }

    private CharTool() {
    }
}
