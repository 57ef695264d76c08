/*
 * An immutable value holding a highlighted range, plus a confidence and an exact-match flag.
 * equals and hashCode both use only startIndex and endIndex, so positions can be compared and used
 * as keys by range alone. The class does not check that start comes before end.
 */
package app.lorromex;

public final class HighlightPosition {
    public final int startIndex;
    public final int endIndex;
    public final float confidence;
    public final boolean exactMatch;

    public HighlightPosition(int startIndex, int endIndex, float confidence, boolean exactMatch) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.confidence = confidence;
        this.exactMatch = exactMatch;
    }

    // Equality only considers the highlighted range
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HighlightPosition that = (HighlightPosition) o;
        return startIndex == that.startIndex && endIndex == that.endIndex;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal positions hash equally. For
        // example, the range (2, 5) gives 31*2+5 = 67.
        int result = startIndex;
        result = 31 * result + endIndex;
        return result;
    }

    @Override
    public String toString() {
        // This text also shows confidence and exactMatch, so two equal positions can print
        // differently.
        return "HighlightPosition{" +
                "startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", confidence=" + confidence +
                ", exactMatch=" + exactMatch +
                '}';
    }
}
