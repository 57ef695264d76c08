package app.lorromex;

/**
 * One word of a text: its lowercased form and its start and end offsets in the original text.
 */
public final class TokenEntry {
    public final String text;
    public final int start;
    public final int end;

    public TokenEntry(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
