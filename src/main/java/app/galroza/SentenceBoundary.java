/*
 * Immutable record of one sentence: its index and the start and end positions that bound it, with
 * a toString for logs.
 */
package app.galroza;

import app.enhance.StateNames;

public final class SentenceBoundary {
    public final int index;
    public final int start; //句子开始&结束下标对
    public final int end;

    public SentenceBoundary(int index, int start, int end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public final String toString() {
        return StateNames.appendCodeToBuilder((new StringBuilder("SentenceBoundary{index=")).append(index)
                .append(", start=").append(start).append(", end="), end, '}');
    }
}
