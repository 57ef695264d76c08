/*
 * Turns three parallel lists from a protobuf response (word text, index and score) into
 * AlignedWord records, and collects them into an AlignmentResult. The result holds both the
 * original order and a map keyed by positive index. findByIndex reads that map, so it only works
 * on results built by align. The two boolean flags passed to AlignmentResult are true together or
 * false together on every path.
 */
package app.lorromex;

import com.google.protobuf.ProtocolStringList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlignedWord {
    public final String word;
    public final int index;
    public final int score;

    public AlignedWord(String word, int index, int score) {
        // A null word becomes the empty string, so a record's word field is never null.
        this.word = (word == null) ? "" : word;
        this.index = index;
        this.score = score;
    }

    public static AlignedWord findByIndex(AlignmentResult result, int targetIndex) {
        // The map never holds keys of zero or below, so such targets return null without a lookup;
        // a null result also gives null.
        if (result == null || targetIndex <= 0) {
            return null;
        }
        return result.wordsByIndex.get(targetIndex);
    }

    // Builds the result from parallel lists; lists of different sizes give an invalid result
    public static AlignmentResult align(ProtocolStringList text,
                                        List<Integer> index,
                                        List<Integer> score) {
        // Null lists are treated as empty, so the size checks below need no null tests.
        List<String> safeText = (text == null) ? java.util.Collections.emptyList() : text;
        List<Integer> safeIndex = (index == null) ? java.util.Collections.emptyList() : index;
        List<Integer> safeScore = (score == null) ? java.util.Collections.emptyList() : score;

        // Three empty lists give a result with no words but the same flags as a successful
        // alignment.
        if (safeText.isEmpty() && safeIndex.isEmpty() && safeScore.isEmpty()) {
            return new AlignmentResult(true, true,
                    java.util.Collections.emptyList(),
                    java.util.Collections.emptyMap());
        }

        if (safeText.size() != safeIndex.size() || safeText.size() != safeScore.size()) {
            return new AlignmentResult(false, false,
                    java.util.Collections.emptyList(),
                    java.util.Collections.emptyMap());
        }

        if (!safeText.isEmpty() && safeIndex.isEmpty()) {
            return new AlignmentResult(false, false,
                    java.util.Collections.emptyList(),
                    java.util.Collections.emptyMap());
        }

        List<AlignedWord> ordered = new ArrayList<>();
        Map<Integer, AlignedWord> byIndex = new HashMap<>();
        for (int i = 0; i < safeText.size(); i++) {
            String word = safeText.get(i);
            Integer idx = safeIndex.get(i);
            Integer sc = safeScore.get(i);
            // Null entries default to 0. For example, an index entry of null gives wordIndex 0,
            // which keeps the word in the ordered list but out of the map.
            int wordIndex = (idx != null) ? idx : 0;

            int scoreValue = (sc != null) ? sc : 0;

            AlignedWord aligned = new AlignedWord(word, wordIndex, scoreValue);
            ordered.add(aligned);

            // Only positive indexes are mapped. A repeated index keeps the last word, so indexes
            // [3, 3] map 3 to the second word.
            if (wordIndex > 0) {
                byIndex.put(wordIndex, aligned);
            }
        }

        // The collections are wrapped as read-only views, so callers of the result cannot change
        // them.
        List<AlignedWord> orderedUnmodifiable = java.util.Collections.unmodifiableList(ordered);
        Map<Integer, AlignedWord> byIndexUnmodifiable = java.util.Collections.unmodifiableMap(byIndex);

        return new AlignmentResult(true, true, orderedUnmodifiable, byIndexUnmodifiable);
    }
}
