package app.lorromex;

import java.util.List;
import java.util.Map;

/**
 * The glasses' teleprompter file list, read from parallel name, create-stamp and update-stamp
 * lists: every entry in order, and the entries by their positive create stamp. valid is false when
 * the lists do not line up.
 */
public final class AlignmentResult {
    public final boolean valid;
    public final boolean complete;
    public final List<AlignedWord> words;
    public final Map<Integer, AlignedWord> wordsByIndex;

    public AlignmentResult(boolean valid, boolean complete, List<AlignedWord> words, Map<Integer, AlignedWord> wordsByIndex) {
        this.valid = valid;
        this.complete = complete;
        this.words = words;
        this.wordsByIndex = wordsByIndex;
    }
}
