/*
 * Removes markdown-style characters from text before speech and drops each '~' unless a digit sits
 * on both sides, so a range such as 3~5 survives.
 */
package tts;

import java.util.regex.Pattern;

public abstract class TextCleaner {
    public static final Pattern markupPattern = Pattern.compile("[#*_`\\[\\]]+");

    public static String stripMarkup(String text) {
        // Markup runs are removed before the tilde check, so in "3*~5" the digits become
        // neighbours and the '~' is kept.
        String stripped = markupPattern.matcher(text).replaceAll("");
        StringBuilder sb = new StringBuilder(stripped.length());
        for (int i = 0; i < stripped.length(); i++) {
            char c = stripped.charAt(i);
            // '~' is kept only between two digits
            if (c == '~') {
                // A '~' in the first or last position lacks a neighbour, so "~5" becomes "5".
                if (i <= 0 || i + 1 >= stripped.length()) {
                    continue;
                }
                char prev = stripped.charAt(i - 1);
                char next = stripped.charAt(i + 1);
                if (!Character.isDigit(prev) || !Character.isDigit(next)) {
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
