package app.lorromex;

/**
 * One way a recognized reading matched a script sentence: how sure the match is, which rule made
 * it, and the matched span inside the sentence (-1 and -1 when the rule gives no span, so the
 * whole sentence counts).
 */
public final class MatchCandidate {
    public final float confidence;
    public final String type;
    public int start;
    public int end;

    public MatchCandidate(float confidence, String type) {
        this(confidence, type, -1, -1);
    }

    public MatchCandidate(float confidence, String type, int start, int end) {
        this.confidence = confidence;
        this.type = type;
        this.start = start;
        this.end = end;
    }
}
