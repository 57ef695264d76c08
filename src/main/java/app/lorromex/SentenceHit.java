package app.lorromex;

/**
 * A script position that a reading matched: the first sentence and how many sentences it covers,
 * the match's confidence and rule, how many sentences it skipped, and the matched span inside the
 * sentence (-1 when the whole sentence counts).
 */
public final class SentenceHit {
    public int index;
    public int count;
    public float confidence;
    public String type;
    public int skipped;
    public int spanStart = -1;
    public int spanEnd = -1;
}
