/*
 * Collects text together with its spans, so that Spanned content can be appended and later sliced
 * back out with its formatting. Each append records the source's spans as SpanEntry records,
 * shifted to absolute positions in the shared StringBuilder, and attachSpan adds spans over a
 * given range. subSequence picks the entries that overlap the requested range and replays them,
 * oldest first, onto a SpannableStringBuilder. Plain characters add text only.
 */
package app.text2;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SpannedTextAccumulator implements Appendable, CharSequence {

    /**
     * Used as a stack: push adds at the head, so the newest entry is first and descendingIterator
     * walks from the oldest; positions are absolute offsets into text.
     */
    public final ArrayDeque<SpanEntry> spans;
    public final StringBuilder text;

    public SpannedTextAccumulator() {
        spans = new ArrayDeque<>(8);
        text = new StringBuilder("");
        copySpans(0, "");
    }

    public final void appendChar(char c) {
        text.append(c);
    }

    public final void copySpans(int offset, CharSequence source) {
        if (source instanceof Spanned) {
            Spanned spanned = (Spanned) source;
            boolean isSpannableBuilder = spanned instanceof SpannableBuilder;
            int length = spanned.length();
            Object[] spans = spanned.getSpans(0, length, Object.class);
            int spanCount = spans != null ? spans.length : 0;
            if (spanCount > 0) {
                ArrayDeque<SpanEntry> spanDeque = this.spans;
                // Spans from a SpannableBuilder are pushed in reverse getSpans order and are later
                // replayed last-to-first; other Spanned sources are replayed in getSpans order.
                if (isSpannableBuilder) {
                    for (int i = spanCount - 1; i >= 0; i--) {
                        Object span = spans[i];
                        // Example: appending a Spanned "de" with a span over 0..2 while text holds
                        // "abc" records 3..5.
                        int start = spanned.getSpanStart(span) + offset;
                        int end = spanned.getSpanEnd(span) + offset;
                        int flags = spanned.getSpanFlags(span);
                        spanDeque.push(new SpanEntry(start, end, flags, span));
                    }
                } else {
                    for (int i = 0; i < spanCount; i++) {
                        Object span = spans[i];
                        int start = spanned.getSpanStart(span) + offset;
                        int end = spanned.getSpanEnd(span) + offset;
                        int flags = spanned.getSpanFlags(span);
                        spanDeque.push(new SpanEntry(start, end, flags, span));
                    }
                }
            }
        }
    }

    /**
     * Arrays are flattened recursively and null elements are skipped; each remaining span gets
     * flags 33 over start..end, positions that are not checked against the text length.
     */
    public static void attachSpan(SpannedTextAccumulator spanned, Object span, int start, int end) {
        if (span != null) {
            if (span.getClass().isArray()) {
                for (Object item : (Object[]) span) {
                    attachSpan(spanned, item, start, end);
                }
            } else {
                SpanEntry entry = new SpanEntry(start, end, 33, span);
                spanned.spans.push(entry);
            }
        }
    }

    @Override
    public final char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public final int length() {
        return text.length();
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        StringBuilder sb = this.text;
        int length = sb.length();
        List<SpanEntry> retrieved;
        boolean rangeValid = end > start && start >= 0 && end <= length;
        if (!rangeValid) {
            // An empty range within bounds yields a plain empty sequence below; other invalid
            // ranges make StringBuilder.subSequence throw.
            retrieved = Collections.EMPTY_LIST;
        } else {
            ArrayDeque<SpanEntry> spanDeque = this.spans;
            if (start == 0 && length == end) {
                ArrayList<SpanEntry> list = new ArrayList<>(spanDeque);
                // Reversing the head-first copy puts the oldest entry first, the same order the
                // partial-range path gets from descendingIterator.
                Collections.reverse(list);
                retrieved = Collections.unmodifiableList(list);
            } else {
                // Keep spans that start, end or fully extend across the requested range
                ArrayList<SpanEntry> result = new ArrayList<>(0);
                Iterator<SpanEntry> iterator = spanDeque.descendingIterator();
                while (iterator.hasNext()) {
                    SpanEntry entry = iterator.next();
                    int entryStart = entry.start;
                    boolean startInRange = entryStart >= start && entryStart < end;
                    boolean endInRange = entry.end <= end && entry.end > start;
                    // For the range 2..5, spans 0..3 (end inside) and 4..9 (start inside) are
                    // kept, while 5..8 is dropped because a span starting at end lies outside.
                    if (startInRange || endInRange || (entryStart < start && entry.end > end)) {
                        result.add(entry);
                    }
                }
                retrieved = Collections.unmodifiableList(result);
            }
        }
        if (retrieved.isEmpty()) {
            return sb.subSequence(start, end);
        }
        SpannableStringBuilder output = new SpannableStringBuilder(sb.subSequence(start, end));
        int outputLength = output.length();
        for (SpanEntry entry : retrieved) {
            // Positions are shifted by start and clamped to the slice: with range 2..5, span 0..3
            // becomes 0..1 and 4..9 becomes 2..3.
            int adjustedStart = Math.max(0, entry.start - start);
            int adjustedEnd = entry.end - start;
            int finalEnd = Math.min(outputLength, adjustedEnd);
            output.setSpan(entry.span, adjustedStart, finalEnd, entry.flags);
        }
        return output;
    }

    @Override
    public final String toString() {
        return text.toString();
    }

    @Override
    public final Appendable append(char c) {
        this.appendChar(c);
        return this;
    }

    @Override
    public final Appendable append(CharSequence charSequence) {
        StringBuilder sb = this.text;
        // Spans are copied before appending, so the current length is the offset where the new
        // text begins.
        copySpans(sb.length(), charSequence);
        sb.append(charSequence);
        return this;
    }

    @Override
    public final Appendable append(CharSequence charSequence, int start, int end) {
        // Only the slice's spans are recorded, at positions relative to the slice and shifted by
        // the current length.
        CharSequence sub = charSequence.subSequence(start, end);
        StringBuilder sb = this.text;
        copySpans(sb.length(), sub);
        sb.append(sub);
        return this;
    }
}
