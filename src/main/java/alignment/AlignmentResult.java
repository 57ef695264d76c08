package alignment;

/**
 * Where a recognized reading lines up in the script text: the start and end character positions
 * and how similar the aligned text is (0 to 1).
 */
public final class AlignmentResult {
    public final int start;
    public final int end;
    public final float similarity;

    public AlignmentResult(int start, int end, float similarity) {
        this.start = start;
        this.end = end;
        this.similarity = similarity;
    }
}
