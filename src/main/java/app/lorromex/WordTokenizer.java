/*
 * Runs a regex over the source text and keeps a normalized token with its offsets for each match;
 * the constructor tokenizes once and stores the list.
 */
package app.lorromex;

/**
 * 将文本分解为单词（忽略纯标点/空白），统一为小写并规范撇号，记录每个单词的起始/结束位置
 */
public final class WordTokenizer {
    /**
     * A word is a run of letters or digits, optionally joined through single apostrophes, so
     * "don't" is one word, while a leading or trailing apostrophe is left out.
     */
    public static final java.util.regex.Pattern WORD_PATTERN =
            java.util.regex.Pattern.compile("[\\p{L}\\p{N}]+(?:['’][\\p{L}\\p{N}]+)*");

    public final java.util.ArrayList<TokenEntry> tokens;

    public WordTokenizer(String source) {
        this.tokens = tokenize(source);
    }

    public static java.util.ArrayList<TokenEntry> tokenize(String source) {
        java.util.ArrayList<TokenEntry> entries = new java.util.ArrayList<>();
        java.util.regex.Matcher matcher = WORD_PATTERN.matcher(source);
        while (matcher.find()) {
            String raw = matcher.group();
            String normalized = raw.toLowerCase(java.util.Locale.ROOT).replace('’', '\'');
            // The offsets come from the raw match in the source: start inclusive, end exclusive.
            entries.add(new TokenEntry(normalized,
                    matcher.start(),
                    matcher.end()));
        }
        return entries;
    }

}
