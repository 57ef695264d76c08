/*
 * Follows a reader through a loaded script by matching speech-recognition readings against the
 * script text and reporting the reading position and a highlight span. load splits the text into
 * sentences with their character ranges, builds a word-token index for English or a pinyin index
 * otherwise, and resets the position fields. updateMatch takes each partial or final reading with
 * its request id and returns a MatchResult. It first tries a character- or token-level alignment
 * inside the visible window set through windowEnabled, windowStart and windowEnd. If that fails,
 * finals fall back to a sentence-by-sentence forward search and partials to prefix and
 * current-sentence matching. All calls share the public position, commit, repeat-detection and
 * reading-rate fields, so load must run before updateMatch returns anything but NOT_STARTED.
 */
package app.lorromex;

import android.text.TextUtils;

import alignment.AlignmentResult;
import app.log.AppLog;
import app.galroza.SentenceBoundary;
import com.google.protobuf.MiscHelpers;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.audio.zalvalix.data.bean.MatchResult;
import gyroconfig.ConfigSyncHelper;
import lut.SortComparator;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in public mutable fields that load, updateMatch and tryForwardSearch change in
 * place, and none of the methods synchronize on it, so one instance follows one script through one
 * sequence of calls.
 */
public final class SentenceMatcher {

    // ──── 常量 ────

    public static final Pattern WORD_PATTERN = WordTokenizer.WORD_PATTERN;

    // ──── Lifecycle ────

    public boolean active = false;

    // ──── Text ────

    public String fullText;
    /**
     * Trimmed sentence strings, index-aligned with sentenceRanges, so the same index reaches a
     * sentence's text and its range.
     */
    public ArrayList sentences;
    /**
     * SentenceBoundary entries holding each sentence's index and its untrimmed [start, end) range
     * in fullText, in text order; FileMover.findBoundary is given this list to look up the
     * sentence at a text position.
     */
    public ArrayList sentenceRanges;
    /**
     * Built by load only for non-English text; alignSentence reads its primary string of indexed
     * characters and its secondary array, which it treats as the fullText offset of each primary
     * character.
     */
    public ConfigSyncHelper pinyinIndex;
    /**
     * Built by load only for English text; alignSentence aligns reading tokens against its tokens
     * list, which carry text plus start and end offsets in fullText.
     */
    public WordTokenizer englishIndex;
    /**
     * Set by load from the language code; chooses between the English word paths and the character
     * and pinyin paths in every matching method.
     */
    public boolean english;

    // ──── Positions ────
    public int currentIndex = 0;       // sentence index
    /**
     * Together with the next three fields, this is the gate for partial alignments: a partial is
     * only taken after the same request id has already produced an alignment ending in the same
     * sentence, not earlier, with different text.
     */
    public int lastRequestId = Integer.MIN_VALUE;
    public int lastSentenceIndex = -1;
    public int lastEndPosition = 0;
    public String lastText = "";

    /**
     * Character offset in fullText up to which reading is confirmed; reported as currentPosition
     * and used for progressPercent and as the lower bound of later searches.
     */
    public int matchedPosition = 0;

    /**
     * Furthest alignment end accepted so far, raised by partial alignments as well as finals; a
     * final reading that finds no alignment moves matchedPosition up to it.
     */
    public int commitEnd = 0;

    /**
     * Position just past the first code point of the last highlighted word, raised at the end of
     * every active updateMatch call; alignment searches start from the larger of this and
     * matchedPosition.
     */
    public int highWaterMark = 0;

    // 失败计数
    public int failureCount = 0;
    /**
     * Up to ten Float confidences of accepted forward-search matches, oldest first;
     * adaptiveThreshold averages them to raise or lower the acceptance threshold.
     */
    public ArrayList confidenceHistory = new ArrayList();
    /**
     * Ring buffer of the arrival times of recent non-empty readings, paired by slot with
     * tickLengths, which holds their word-character counts, for the reading-rate estimate in
     * updateMatch.
     */
    public final long[] tickTimes = new long[8];
    public final int[] tickLengths = new int[8];
    /**
     * Next ring slot to overwrite; wraps modulo the array length of 8.
     */
    public int ringIndex = 0;
    /**
     * Number of filled ring slots, capped at 8, so the rate is computed only once two samples
     * exist.
     */
    public int ringCount = 0;
    /**
     * Base confidence threshold that updateMatch resets from the reading rate on every call with
     * text, and that adaptiveThreshold then adjusts.
     */
    public float confidenceThreshold = 0.6f;
    /**
     * Failure count from which tryForwardSearch is called a second time; set to 3 for fast readers
     * and 2 otherwise.
     */
    public int failureLimit = 2;

    // 重复检测
    public int lastScore = Integer.MIN_VALUE;
    /**
     * isStable stores the request id here and the sentence index in lastSentence; two calls in a
     * row with the same pair are needed before a partial match is shown.
     */
    public int lastSentence = -1;
    public int repeatCount = 0;
    public String lastSnapshot = "";

    /**
     * Request id of the last final reading that moved the position; a repeated final with this id
     * only returns the current MATCHING state.
     */
    public int lastAcceptedId = Integer.MIN_VALUE;
    /**
     * Normalized English text of the last final that failed the forward search; the same text
     * arriving again is skipped without searching.
     */
    public String lastFailedText = "";

    /**
     * Highlight saved when reading reaches the end, so finals that arrive afterwards can still
     * report it relative to the last sentence.
     */
    public HighlightPosition lastSpan;

    /**
     * Whitespace-collapsed text of the latest partial reading, replaced on each partial; a final
     * with empty text uses it as its reading, and matchingResult reports it.
     */
    public StringBuilder partialBuffer = new StringBuilder();

    // 匹配窗口
    public boolean windowEnabled = false;
    /**
     * Window bounds are fullText character offsets, start inclusive and end exclusive; matching
     * only looks inside them when windowEnabled is set and start is below end.
     */
    public int windowStart = 0;
    public int windowEnd = 0;

    // ──── 匹配算法（统一入口） ────

    public final MatchResult updateMatch(int requestId, String recognizedText, boolean isFinal) {
        // The result is filled by exactly one branch: not-started, duplicate final, window
        // alignment, committed final search, or partial prefix and current-sentence matching, and
        // the highlight then raises highWaterMark.
        MatchResult result;

        String text = recognizedText;

        if (active && !TextUtils.isEmpty(fullText)) {
            // Adapt strategy based on reading rate
            if (!TextUtils.isEmpty(text)) {
                // Each non-empty reading adds a sample of its word-character count and the current
                // time to the ring buffer.
                int wordLength = keepWordChars(text).length();
                if (wordLength > 0) {
                    tickTimes[ringIndex] = System.currentTimeMillis();
                    tickLengths[ringIndex] = wordLength;
                    ringIndex = (ringIndex + 1) % tickTimes.length;
                    if (ringCount < tickTimes.length) ringCount++;
                }
                // Rate is word characters per second over the buffered samples, including the
                // oldest sample's count: samples of 10, 12 and 14 chars spanning 2000 ms give 36 *
                // 1000 / 2000 = 18, which is fast.
                float wpm = 0f;
                if (ringCount >= 2) {
                    // Oldest and newest slots are found backwards from the next write slot; with
                    // ringIndex 2 and a full buffer of 8, oldest is (2 - 8 + 8) % 8 = 2 and newest
                    // is 1.
                    int oldest = (ringIndex - ringCount + tickTimes.length) % tickTimes.length;
                    int newest = (ringIndex - 1 + tickTimes.length) % tickTimes.length;
                    // At least 1 ms, so two samples stamped in the same millisecond do not divide
                    // by zero.
                    long span = Math.max(1L, tickTimes[newest] - tickTimes[oldest]);
                    int total = 0;
                    for (int idx = 0; idx < ringCount; idx++) {
                        total += tickLengths[(oldest + idx) % tickTimes.length];
                    }
                    wpm = total * 1000f / span;
                }
                // Fast readers (12 or more chars per second) get a lower threshold of 0.5 and one
                // more failure before the second search; slow readers (above 0 up to 5) get 0.7,
                // since min(0.75, 0.7) is 0.7; everyone else gets 0.6 and 2.
                if (wpm >= 12f) {
                    confidenceThreshold = 0.5f;
                    failureLimit = 3;
                } else if (wpm > 0f && wpm <= 5f) {
                    confidenceThreshold = Math.min(0.75f, 0.6f + 0.1f);
                    failureLimit = 2;
                } else {
                    confidenceThreshold = 0.6f;
                    failureLimit = 2;
                }
            }

            // Pre-match: duplicate final results
            if (requestId >= 0 && isFinal && requestId == lastAcceptedId) {
                // A final whose non-negative request id was already accepted is a duplicate, so it
                // changes nothing and reports the current state.
                result = matchingResult();
            } else {
                result = null;

                // Align the recognized text against the text inside the visible window
                aligned:
                if ((pinyinIndex != null || englishIndex != null) && isWindowActive() && !TextUtils.isEmpty(text)
                        && currentIndex < sentenceRanges.size()) {
                    // Alignment runs only with an index, an active window, text, and a current
                    // sentence that exists; lowerBound keeps matches inside the window and past
                    // confirmed text, and lowerSearch also respects the highlight mark.
                    int lowerBound = Math.max(windowStart, matchedPosition);
                    int lowerSearch = Math.max(matchedPosition, highWaterMark);
                    SentenceBoundary visibleBoundary = null;
                    // The sentence just before lowerSearch can be ahead of currentIndex after
                    // partial highlights, so the search anchor is the later of the two.
                    if (lowerSearch > 0) visibleBoundary = FileMover.findBoundary(lowerSearch - 1, sentenceRanges);
                    int searchIndex = visibleBoundary == null ? currentIndex : Math.max(currentIndex, visibleBoundary.index);
                    // Matches are limited to at most two sentences past the anchor and to the
                    // window; beyond that limit alignSentence asks for a stronger match.
                    int forwardBoundary = Math.min(sentenceRanges.size() - 1, searchIndex + 2);
                    int alignmentEnd = Math.min(windowEnd, ((SentenceBoundary) sentenceRanges.get(forwardBoundary)).end);

                    // First try aligns against everything from lowerBound to the window end,
                    // passing alignmentEnd as the limit past which the stricter thresholds apply.
                    AlignmentResult visibleAlignment = alignSentence(lowerBound, windowEnd, alignmentEnd, text);
                    AlignmentResult alignment = visibleAlignment;
                    // If nothing was found, or the match starts after lowerSearch, a second try is
                    // limited to the text right after lowerSearch, one character back, so readings
                    // that continue the highlighted text are preferred.
                    if (lowerSearch > 0 && (visibleAlignment == null || visibleAlignment.start > lowerSearch)) {
                        AlignmentResult lowTailAlignment = alignSentence(Math.max(lowerBound, lowerSearch - 1), alignmentEnd, alignmentEnd, text);
                        if (lowTailAlignment != null) {
                            // Counts word characters between lowerSearch and the start of the
                            // second alignment, which the reader would have skipped; the loop does
                            // nothing when the alignment starts at or before lowerSearch.
                            int repeatedCharacters = 0;
                            for (int i = lowerSearch; i < lowTailAlignment.start; i++) {
                                if (isWordChar(fullText.charAt(i))) repeatedCharacters++;
                            }
                            // The second alignment is usable if it skips nothing, or, outside
                            // English, if it skips at most two characters with similarity of at
                            // least 0.90 over at least 10 normalized characters.
                            boolean enoughRepeatedOverlap = repeatedCharacters == 0 || !english && repeatedCharacters <= 2 && lowTailAlignment.similarity >= 0.90f && ConfigSyncHelper.normalizeKey(fullText.substring(lowTailAlignment.start, lowTailAlignment.end)).length() >= 10;
                            // It must also reach past lowerSearch, except that a final may end
                            // exactly there.
                            if (enoughRepeatedOverlap && (lowTailAlignment.end > lowerSearch || isFinal && lowTailAlignment.end == lowerSearch)) {
                                alignment = lowTailAlignment;
                            }
                        }
                    }
                    // When the match runs past the forward limit, the text from two sentences back
                    // up to lowerSearch is aligned too; if that already-read text fits within 0.02
                    // of the same similarity, the reading is treated as rereading and nothing is
                    // reported from alignment.
                    if (alignment != null && alignment.end > alignmentEnd && lowerSearch > 0) {
                        int previousBoundary = Math.max(0, searchIndex - 2);
                        int previousStart = ((SentenceBoundary) sentenceRanges.get(previousBoundary)).start;
                        AlignmentResult previousAlignment = alignSentence(previousStart, lowerSearch, lowerSearch, text);
                        if (previousAlignment != null && previousAlignment.similarity >= alignment.similarity - 0.02f) {
                            resetRepeatState();
                            break aligned;
                        }
                    }
                    // The match is placed in the sentence holding its last character; matches
                    // behind currentIndex are dropped, and so are partials on the current sentence
                    // before anything has been committed.
                    SentenceBoundary endBoundary = alignment == null ? null : FileMover.findBoundary(alignment.end - 1, sentenceRanges);
                    if (endBoundary == null || endBoundary.index < currentIndex
                            || endBoundary.index == currentIndex && commitEnd == 0 && !isFinal) {
                        resetRepeatState();
                        break aligned;
                    }
                    // For English, a short reading that could still be the end of the current
                    // sentence is kept there: if it has at most one word more than the current
                    // sentence and matchEnglishSpans finds a span in it, the forward alignment is
                    // dropped.
                    if (english && endBoundary.index > currentIndex) {
                        String currentEnglish = normalizeEnglish((String) sentences.get(currentIndex));
                        boolean shortTailBridge = normalizeEnglish(text).split(" ").length <= currentEnglish.split(" ").length + 1;
                        boolean sloppyMatch = shortTailBridge && alignment.start >= ((SentenceBoundary) sentenceRanges.get(currentIndex)).end;
                        if (sloppyMatch && matchEnglishSpans(currentIndex, text) != null) {
                            resetRepeatState();
                            break aligned;
                        }
                    }
                    // The end moves over punctuation and spaces after the last matched character,
                    // stopping at the sentence end and the window end, so the highlight covers the
                    // sentence's trailing marks.
                    int candidateEnd = alignment.end;
                    while (candidateEnd < Math.min(endBoundary.end, windowEnd)
                            && !isWordChar(fullText.charAt(candidateEnd))) candidateEnd++;
                    // An end before the committed end would move the highlight backwards, so the
                    // current state is returned instead.
                    if (candidateEnd < commitEnd) {
                        result = matchingResult();
                        break aligned;
                    }
                    // The key used to compare partial texts is the English or index normalization
                    // of the reading, so changes in case or punctuation alone do not count as new
                    // text.
                    String repeatKey = english ? normalizeEnglish(text) : ConfigSyncHelper.normalizeKey(text);
                    // Each partial with a request id updates the stored request, sentence, end and
                    // key before deciding, so the first partial of a request is always held and
                    // only the next changed one passes.
                    if (!isFinal && requestId >= 0) {
                        // A partial alignment only counts once the same request repeats it with changed text
                        boolean allowed = lastRequestId == requestId && lastSentenceIndex == endBoundary.index
                                && alignment.end >= lastEndPosition && !repeatKey.equals(lastText);
                        lastRequestId = requestId;
                        lastSentenceIndex = endBoundary.index;
                        lastEndPosition = alignment.end;
                        lastText = repeatKey;
                        if (!allowed) {
                            result = matchingResult();
                            break aligned;
                        }
                    }
                    // Commit happens for partials too, which is what lets a later final without
                    // alignment still move matchedPosition up to this end.
                    commitEnd = Math.max(commitEnd, candidateEnd);
                    // The highlight starts no earlier than the sentence holding the end, so a
                    // match spanning sentences only lights the last one.
                    int visibleStart = Math.max(endBoundary.start, alignment.start);
                    HighlightPosition visibleSpan =
                            new HighlightPosition(visibleStart, candidateEnd, alignment.similarity, false);
                    // Only finals move the confirmed position and clear failures, buffers and both
                    // repeat states.
                    if (isFinal) {
                        matchedPosition = Math.max(matchedPosition, candidateEnd);
                        // currentIndex passes the sentence only when the end reaches its range
                        // end: for a sentence at [100, 160), an end of 160 moves to the next index
                        // and 150 stays on it.
                        currentIndex = candidateEnd >= endBoundary.end ? endBoundary.index + 1 : endBoundary.index;
                        if (requestId >= 0) lastAcceptedId = requestId;
                        failureCount = 0;
                        partialBuffer.setLength(0);
                        resetPartialState();
                        resetRepeatState();
                    }
                    // Partials report just the end sentence; finals report from the sentence
                    // holding the alignment start, so a final covering sentences 3 to 5 reports
                    // start 3 and count 3.
                    int reportedStart = endBoundary.index;
                    SentenceBoundary visibleStartBoundary = FileMover.findBoundary(alignment.start, sentenceRanges);
                    if (isFinal && visibleStartBoundary != null) reportedStart = visibleStartBoundary.index;
                    int reportedSentenceCount = endBoundary.index - reportedStart + 1;
                    // Completion is only declared on a final that moved currentIndex past the last
                    // sentence, and its highlight is kept in lastSpan.
                    boolean playbackCompleted = isFinal && currentIndex >= sentences.size();
                    if (playbackCompleted) {
                        lastSpan = visibleSpan;
                    }
                    AppLog.logDebug("TextMatchingEngine", "aligned reading: sentence=" + endBoundary.index + ", end=" + candidateEnd + ", final=" + isFinal);
                    MatchResult.Builder b = new MatchResult.Builder();
                    b.setStatus(playbackCompleted ? MatchResult.Status.COMPLETED : MatchResult.Status.MATCHED);
                    b.setCurrentPosition(matchedPosition);
                    b.setCurrentSentenceIndex(endBoundary.index);
                    b.setMatchedStartSentenceIndex(reportedStart);
                    b.setMatchedSentenceCount(reportedSentenceCount);
                    b.setProgressPercent(progressPercent());
                    b.setRecognizedText(recognizedText);
                    b.setMatchedText((String) sentences.get(endBoundary.index));
                    b.setHighlightPosition(visibleSpan);
                    result = b.build();
                }

                // Reached when alignment was not attempted, found nothing, or was rejected by the
                // checks above.
                if (result == null) {
                    // A final result commits the aligned position reached so far
                    if (isFinal) {
                        // A final with no alignment still moves matchedPosition up to the
                        // committed end and sets currentIndex the same way as an aligned final.
                        if (commitEnd > matchedPosition) {
                            matchedPosition = commitEnd;
                            SentenceBoundary committedBoundary = FileMover.findBoundary(commitEnd - 1, sentenceRanges);
                            if (committedBoundary != null) {
                                currentIndex = commitEnd >= committedBoundary.end ? committedBoundary.index + 1 : committedBoundary.index;
                            }
                        }
                    }
                    if (isFinal) {
                        // Filter duplicates
                        if (requestId >= 0 && requestId == lastAcceptedId) {
                            // A final that repeats the accepted request id only reports the
                            // current state.
                            result = matchingResult();
                        } else {
                            // Any final clears the partial repeat detector before searching.
                            resetPartialState();

                            // With neither final text nor buffered partial text there is nothing
                            // to match.
                            if (TextUtils.isEmpty(recognizedText) && partialBuffer.length() <= 0) {
                                result = matchingResult();
                            } else {
                                // Sentence end signal with no new text — use buffered text as input
                                if (TextUtils.isEmpty(recognizedText)) {
                                    // An empty final takes the last partial text as its reading,
                                    // and the buffer is cleared so it is not reused.
                                    text = partialBuffer.toString();
                                    partialBuffer.setLength(0);
                                    AppLog.logDebug("TextMatchingEngine", "updateMatch: using buffered text (sentence end, no input): \"" + collapseWhitespace(text).trim() + "\"");
                                }
                                partialBuffer.setLength(0);

                                // Normalize final text
                                String reading = collapseWhitespace(text).trim();

                                // English: skip if identical text already failed
                                boolean skip = english && normalizeEnglish(reading).equals(lastFailedText);

                                // Only English records failed texts, so this skip never happens
                                // for other languages.
                                if (skip) {
                                    result = matchingResult();
                                } else {
                                    AppLog.logDebug("TextMatchingEngine", "updateMatch: ASR sentence = \"" + reading + "\", currentSentenceIndex = " + currentIndex);

                                    // Search within match window
                                    if (sentences != null && !sentences.isEmpty() && currentIndex < sentences.size()) {
                                        // Callers read limit as the first sentence index in the
                                        // window and kind as the exclusive end; both are 0 when
                                        // the window is off or touches no sentence.
                                        IntPair bounds = getWindowRange();
                                        int boundsStart = bounds.limit;
                                        int boundsEnd = bounds.kind;

                                        // 窗口无效时阻止匹配
                                        boolean emptyWindow = boundsStart >= boundsEnd;
                                        // An empty window counts as a failure, so the next attempt
                                        // is more likely to run the second forward search.
                                        if (emptyWindow) {
                                            failureCount++;
                                            AppLog.logDebug("TextMatchingEngine", "updateMatch: empty match window, skip matching, windowEnabled=" + windowEnabled + ", window=[" + windowStart + ", " + windowEnd + ")");
                                            result = matchingResult();
                                        } else {
                                            // The search starts at the current sentence, or at the
                                            // window's first sentence if that is later; starting
                                            // at or after the window end counts as a failure.
                                            int searchStart = Math.max(currentIndex, boundsStart);
                                            boolean currentOutOfWindow = searchStart >= boundsEnd;
                                            if (currentOutOfWindow) {
                                                failureCount++;
                                                AppLog.logDebug("TextMatchingEngine", "updateMatch: current sentence beyond match window, currentSentenceIndex=" + currentIndex + ", bounds=[" + boundsStart + ", " + boundsEnd + ")");
                                                result = matchingResult();
                                            } else {
                                                // At most three sentences are searched, fewer when
                                                // the window ends sooner.
                                                int searchCount = Math.min(3, boundsEnd - searchStart);
                                                result = tryForwardSearch(searchStart, searchCount, boundsEnd, reading);
                                                if (result == null && failureCount >= failureLimit) {
                                                    result = tryForwardSearch(searchStart, searchCount, boundsEnd, reading);
                                                }
                                                // A hit clears failures and the remembered failed
                                                // text; a miss counts a failure and returns the
                                                // current state.
                                                if (result != null) {
                                                    if (requestId >= 0) lastAcceptedId = requestId;
                                                    failureCount = 0;
                                                    lastFailedText = "";
                                                } else {
                                                    failureCount++;
                                                    if (english) lastFailedText = normalizeEnglish(reading);
                                                    AppLog.logDebug("TextMatchingEngine", "updateMatch: in-window search failed, failure count = " + failureCount);
                                                    result = matchingResult();
                                                }
                                            }
                                        }
                                    } else if (sentences != null && !sentences.isEmpty()) {
                                        // 已读完：取最后一句
                                        int lastIdx = sentences.size() - 1;
                                        // After the last sentence, the saved highlight is turned
                                        // into offsets relative to the last sentence's start, and
                                        // -1 offsets make buildSpan light the whole sentence.
                                        int g = ((SentenceBoundary) sentenceRanges.get(lastIdx)).start;
                                        int sc = -1;
                                        int ec = -1;
                                        if (lastSpan != null) {
                                            sc = lastSpan.startIndex - g;
                                            ec = lastSpan.endIndex - g;
                                        }
                                        result = buildResult(reading, lastIdx, 1, sc, ec);
                                    } else {
                                        // No sentences at all means the text had no word
                                        // characters, so reading is reported as completed at the
                                        // text end.
                                        MatchResult.Builder b = new MatchResult.Builder();
                                        b.setStatus(MatchResult.Status.COMPLETED);
                                        b.setProgressPercent(100);
                                        b.setCurrentPosition(fullText.length());
                                        b.setCurrentSentenceIndex(currentIndex);
                                        b.setRecognizedText(reading);
                                        b.setMatchedText(fullText);
                                        result = b.build();
                                    }
                                }
                            }
                        }
                    } else {
                        // === Partial result ===
                        if (TextUtils.isEmpty(text)) {
                            // An empty partial changes nothing, and the buffer keeps its earlier
                            // text.
                            result = matchingResult();
                        } else {
                            // Replace partial buffer
                            String sanitized = collapseWhitespace(text);
                            // The buffer holds only the newest partial, since recognizers resend
                            // the whole utterance so far.
                            partialBuffer.setLength(0);
                            partialBuffer.append(sanitized);
                            AppLog.logDebug("TextMatchingEngine", "updateMatch: updated partial snapshot, buffer = \"" + partialBuffer.toString() + "\"");

                            // ====== PREFIX MATCH ======
                            // When the recognized partial text matches the beginning
                            // of the target sentence, highlight it immediately.
                            String bufText = partialBuffer.toString();
                            // Prefix matching only looks at the current sentence, and only when it
                            // lies inside the window.
                            MatchResult prefixResult = null;
                            if (sentences != null && !sentences.isEmpty()) {
                                IntPair pb = getWindowRange();
                                int pws = pb.limit;
                                int pwe = pb.kind;
                                boolean validWindow = pws < pwe;
                                if (validWindow) {
                                    String prefixReading = keepWordChars(bufText.toLowerCase()).trim();
                                    // Fewer than 3 word characters give too little to compare.
                                    boolean worthTrying = prefixReading.length() >= 3;  // need at least 3 chars
                                    if (worthTrying) {
                                        int si = currentIndex;
                                        boolean inRange = si >= pws && si < pwe;
                                        if (inRange && si < sentences.size()) {
                                            String targetSentence = (String) sentences.get(si);
                                            // English and long sentences go through the span
                                            // matcher instead of a prefix comparison, because
                                            // readers of those often start mid-sentence.
                                            if (english || isLongSentence(si)) {
                                                prefixResult = matchCurrentSentence(bufText);
                                            } else {
                                            // Prefix checks compare lowercased word characters
                                            // only, so punctuation and spaces in the sentence do
                                            // not break a match.
                                            String targetClean = keepWordChars(targetSentence.toLowerCase());
                                            if (!targetClean.isEmpty()) {
                                                // exact prefix
                                                int matchLen = -1;
                                                boolean exactPrefix = targetClean.startsWith(prefixReading);
                                                if (exactPrefix) {
                                                    AppLog.logDebug("TextMatchingEngine", "tryPrefixMatch: exact prefix match at sentence " + si + ", buffer = \"" + prefixReading + "\"");
                                                    matchLen = prefixReading.length();
                                                }

                                                // Fuzzy prefix match (allow errors in early part)
                                                // 模糊前缀匹配（允许前部有错误）
                                                if (matchLen < 0) {
                                                    // Fuzzy check compares the reading with the sentence
                                                    // prefix two characters longer: a 4-character
                                                    // reading with one wrong character against 6 target
                                                    // characters has distance 3, giving 1 - 3/6 = 0.5,
                                                    // which passes.
                                                    int maxLen = Math.min(prefixReading.length() + 2, targetClean.length());
                                                    String fuzzyTarget = targetClean.substring(0, maxLen);
                                                    float fuzzySim = 0f;
                                                    boolean doFuzzy = !prefixReading.isEmpty() && !fuzzyTarget.isEmpty();
                                                    if (doFuzzy) {
                                                        fuzzySim = editSimilarity(prefixReading, fuzzyTarget);
                                                    }
                                                    if (fuzzySim >= 0.5f) {
                                                        AppLog.logDebug("TextMatchingEngine", "tryPrefixMatch: fuzzy prefix match at sentence " + si + ", similarity = " + String.format("%.2f%%", fuzzySim * 100) + ", buffer = \"" + prefixReading + "\", target prefix = \"" + fuzzyTarget + "\"");
                                                        matchLen = prefixReading.length();
                                                    }
                                                }

                                                // Pinyin prefix match
                                                // 拼音前缀匹配
                                                if (matchLen < 0) {
                                                    // Same comparison as above but on pinyin strings, so
                                                    // homophones misrecognized by speech recognition
                                                    // still match.
                                                    int maxLen = Math.min(prefixReading.length() + 2, targetClean.length());
                                                    String fuzzyTarget = targetClean.substring(0, maxLen);
                                                    String pinyinBuf = toPinyin(prefixReading);
                                                    String pinyinTarget = toPinyin(fuzzyTarget);

                                                    boolean doPinyin = !pinyinBuf.isEmpty() && !pinyinTarget.isEmpty();
                                                    if (doPinyin) {
                                                        // A pinyin prefix match counts first; otherwise
                                                        // pinyin edit similarity must reach 0.5.
                                                        boolean pyExact = pinyinTarget.startsWith(pinyinBuf);
                                                        if (pyExact) {
                                                            AppLog.logDebug("TextMatchingEngine", "tryPrefixMatch: pinyin prefix match at sentence " + si);
                                                            matchLen = prefixReading.length();
                                                        } else {
                                                            // 拼音模糊前缀匹配
                                                            // Pinyin fuzzy prefix match
                                                            float py2 = editSimilarity(pinyinBuf, pinyinTarget);
                                                            boolean pyOK = py2 >= 0.5f;
                                                            if (pyOK) {
                                                                AppLog.logDebug("TextMatchingEngine", "tryPrefixMatch: fuzzy pinyin prefix match at sentence " + si + ", similarity = " + String.format("%.2f%%", py2 * 100));
                                                                matchLen = prefixReading.length();
                                                            }
                                                        }
                                                    }
                                                }

                                                // Every accepted prefix match uses the reading's
                                                // length as the number of sentence word characters
                                                // to highlight, even when the match was fuzzy.
                                                if (matchLen >= 0) {
                                                    // The count is turned into a raw offset in the
                                                    // sentence string, past trailing punctuation, and
                                                    // clipped to the sentence range.
                                                    int rawEnd = wordEndPosition(matchLen, targetSentence);
                                                    if (sentenceRanges != null && si < sentenceRanges.size()) {
                                                        SentenceBoundary boundary2 = (SentenceBoundary) sentenceRanges.get(si);
                                                        // Progress here comes from the sentence index, not
                                                        // from matchedPosition, and the highlight always
                                                        // starts at the sentence start with a fixed 0.9
                                                        // confidence.
                                                        int progress = sentences.size() > 0 ? (int) ((float) si / sentences.size() * 100) : 0;
                                                        int endpos = Math.min(boundary2.start + rawEnd, boundary2.end);
                                                        HighlightPosition hl = new HighlightPosition(boundary2.start, endpos, 0.9f, false);
                                                        MatchResult.Builder pb2 = new MatchResult.Builder();
                                                        pb2.setStatus(MatchResult.Status.MATCHED);
                                                        pb2.setProgressPercent(progress);
                                                        pb2.setCurrentPosition(boundary2.start);
                                                        pb2.setCurrentSentenceIndex(si);
                                                        pb2.setMatchedStartSentenceIndex(si);
                                                        pb2.setMatchedSentenceCount(1);
                                                        pb2.setRecognizedText(bufText);
                                                        pb2.setMatchedText((String) sentences.get(si));
                                                        pb2.setHighlightPosition(hl);
                                                        prefixResult = pb2.build();
                                                    }
                                                }
                                            }
                                            } // end prefix matching
                                        }
                                    }
                                }
                            }

                            // A prefix or current-sentence match is shown only after isStable sees
                            // the same sentence twice for the same request; until then the current
                            // state is returned.
                            if (prefixResult != null) {
                                AppLog.logDebug("TextMatchingEngine", "updateMatch: prefix match success, highlighting sentence " + prefixResult.getCurrentSentenceIndex());
                                result = isStable(prefixResult.getCurrentSentenceIndex(), requestId) ? prefixResult : matchingResult();
                            } else {
                                // ====== CURRENT SENTENCE MATCH (no search) ======
                                MatchResult target = matchCurrentSentence(partialBuffer.toString());
                                if (target != null) {
                                    AppLog.logDebug("TextMatchingEngine", "updateMatch: current sentence partial match success, sentence " + target.getCurrentSentenceIndex());
                                    result = isStable(target.getCurrentSentenceIndex(), requestId) ? target : matchingResult();
                                } else {
                                    result = matchingResult();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Before load, or with empty text, every call reports NOT_STARTED with sentence index
            // -1.
            MatchResult.Builder b = new MatchResult.Builder();
            b.setStatus(MatchResult.Status.NOT_STARTED);
            b.setCurrentSentenceIndex(-1);
            result = b.build();
        }
        // Only runs when active, so fullText is non-null here; the mark moves past the full code
        // point so surrogate pairs are not split.
        if (active) {
            int matchedWordStart = result.findHighlightWordStart(fullText);
            if (matchedWordStart >= 0) {
                highWaterMark = Math.max(highWaterMark, matchedWordStart + Character.charCount(fullText.codePointAt(matchedWordStart)));
            }
        }
        return result;
    }

    // 重复检测
    public final boolean isStable(int sentenceIndex, int requestId) {
        // Readings without a request id are shown immediately; with an id, the first sighting of a
        // sentence only records it and returns false.
        if (requestId < 0) {
            return true;
        }

        // lastScore holds the request id, so a new request or a new sentence restarts the count at
        // 1.
        boolean sameCandidate = sentenceIndex == lastSentence && requestId == lastScore;
        if (!sameCandidate) {
            lastScore = requestId;
            lastSentence = sentenceIndex;
            repeatCount = 1;
            lastSnapshot = normalizeEnglish(partialBuffer.toString());
            return false;
        }

        // A second call for the same pair returns true; in English an unchanged snapshot does not
        // raise the count, so it needs changed text to confirm.
        String snapshot = normalizeEnglish(partialBuffer.toString());
        if (english && snapshot.equals(lastSnapshot)) {
            // English: an unchanged snapshot does not count as another confirmation
            return repeatCount >= 2;
        }
        lastSnapshot = snapshot;
        return ++repeatCount >= 2;
    }

    /** Build a MATCHING result with current state */
    public final MatchResult matchingResult() {
        // A snapshot without highlight or matched sentence, showing the confirmed position,
        // current sentence and buffered partial text; used whenever a call does not move the
        // highlight.
        int progress = progressPercent();
        MatchResult.Builder b = new MatchResult.Builder();
        b.setStatus(MatchResult.Status.MATCHING);
        b.setProgressPercent(progress);
        b.setCurrentPosition(matchedPosition);
        b.setCurrentSentenceIndex(currentIndex);
        b.setRecognizedText(partialBuffer.toString());
        return b.build();
    }

    /** Build a MATCHED/COMPLETED result from raw match data */
    public final MatchResult buildResult(String recognized, int startIdx, int count, int spanStartRaw, int spanEndRaw) {
        // Completion is read from currentIndex as it stands, so tryForwardSearch must move
        // currentIndex before calling this.
        boolean completed = currentIndex >= sentences.size();

        // The completed branch fixes progress at 100 and stores the highlight in lastSpan; both
        // branches join matched sentences with single spaces and report the last one as current.
        if (completed) {
            StringBuilder matched = new StringBuilder();
            for (int i = 0; i < count; i++) {
                int idx = startIdx + i;
                if (idx < sentences.size()) {
                    if (i > 0) matched.append(" ");
                    matched.append((String) sentences.get(idx));
                }
            }
            // If no index in the range exists, startIdx is read directly, which requires it to be
            // a valid sentence index.
            String matchedText = matched.length() > 0 ? matched.toString() : (String) sentences.get(startIdx);
            HighlightPosition hl = buildSpan(startIdx, count, spanStartRaw, spanEndRaw);
            lastSpan = hl;
            MatchResult.Builder b = new MatchResult.Builder();
            b.setStatus(MatchResult.Status.COMPLETED);
            b.setProgressPercent(100);
            b.setCurrentPosition(matchedPosition);
            b.setCurrentSentenceIndex(startIdx + count - 1);
            b.setMatchedStartSentenceIndex(startIdx);
            b.setMatchedSentenceCount(count);
            b.setRecognizedText(recognized);
            b.setMatchedText(matchedText);
            b.setHighlightPosition(hl);
            return b.build();
        } else {
            int progress = progressPercent();
            StringBuilder matched = new StringBuilder();
            for (int i = 0; i < count; i++) {
                int idx = startIdx + i;
                if (idx < sentences.size()) {
                    if (i > 0) matched.append(" ");
                    matched.append((String) sentences.get(idx));
                }
            }
            String matchedText = matched.length() > 0 ? matched.toString() : (String) sentences.get(startIdx);
            HighlightPosition hl = buildSpan(startIdx, count, spanStartRaw, spanEndRaw);
            MatchResult.Builder b = new MatchResult.Builder();
            b.setStatus(MatchResult.Status.MATCHED);
            b.setProgressPercent(progress);
            b.setCurrentPosition(matchedPosition);
            b.setCurrentSentenceIndex(startIdx + count - 1);
            b.setMatchedStartSentenceIndex(startIdx);
            b.setMatchedSentenceCount(count);
            b.setRecognizedText(recognized);
            b.setMatchedText(matchedText);
            b.setHighlightPosition(hl);
            return b.build();
        }
    }

    /** Build the HighlightPosition for a matched sentence range. */
    public final HighlightPosition buildSpan(int startIdx, int count, int spanStartRaw, int spanEndRaw) {
        // Indices are clamped into the range list, and a multi-sentence match lights only its last
        // sentence: start 2 with count 3 and ten ranges lights the range of sentence 4.
        if (sentenceRanges == null || sentenceRanges.isEmpty()) return null;
        int s = Math.max(0, Math.min(startIdx, sentenceRanges.size() - 1));
        int e2 = Math.min(Math.max(1, count) + s - 1, sentenceRanges.size() - 1);
        int bIdx = (count > 1) ? e2 : s;
        SentenceBoundary b = (SentenceBoundary) sentenceRanges.get(bIdx);

        // Offsets only apply to single-sentence matches and are relative to the sentence start,
        // clipped to its end: offsets 5 and 20 on [100, 160) light [105, 120) with confidence 0.9.
        if (count == 1 && spanStartRaw >= 0 && spanEndRaw > spanStartRaw) {
            int yellowStart = Math.min(b.end, b.start + spanStartRaw);
            int yellowEnd = Math.min(b.end, b.start + spanEndRaw);
            if (yellowEnd > yellowStart) {
                return new HighlightPosition(yellowStart, yellowEnd, 0.9f, false);
            }
        }
        // Otherwise the whole sentence range is lit with confidence 1.0 and the final flag set.
        return new HighlightPosition(b.start, b.end, 1.0f, true);
    }

    public final void resetRepeatState() {
        // Clears the partial-alignment gate, so the next partial of any request is held again.
        lastRequestId = Integer.MIN_VALUE;
        lastSentenceIndex = -1;
        lastEndPosition = 0;
        lastText = "";
    }

    /**
     * Aligns the tail of the reading against the indexed text between notBefore and notAfter
     * (edit distance with a free start). Returns null when nothing fits or the match is ambiguous.
     */
    public final AlignmentResult alignSentence(int notBefore, int notAfter, int highlightLimit, String reading) {
        // English aligns words from the token index; everything else aligns characters from the
        // pinyin index, with the same dynamic program and tie rules.
        if (englishIndex != null) {
            ArrayList readingSelections = WordTokenizer.tokenize(reading);
            // Only the last 12 reading tokens are aligned, and fewer than 4 give no result.
            int start = Math.max(0, readingSelections.size() - 12);
            ArrayList recent = new ArrayList(readingSelections.subList(start, readingSelections.size()));
            if (recent.size() < 4) return null;
            ArrayList targetSelections = englishIndex.tokens;
            // Target tokens begin up to 12 before the first token ending after notBefore, so a
            // reading that began just before the limit can still align, and stop at the last token
            // ending by notAfter.
            int right = 0;
            while (right < targetSelections.size() && ((TokenEntry) targetSelections.get(right)).end <= notBefore) right++;
            int first = Math.max(0, right - 12);
            int last = first;
            while (last < targetSelections.size() && ((TokenEntry) targetSelections.get(last)).end <= notAfter) last++;
            int width = last - first;
            // Row 0 starts all zero, so an alignment may begin at any target token for free; the
            // start arrays carry the column where each cheapest path began.
            int[] previous = new int[width + 1]; int[] current = new int[width + 1];
            int[] previousStart = new int[width + 1]; int[] currentStart = new int[width + 1];
            for (int i = 0; i <= width; i++) previousStart[i] = i;
            // Substitution comes from the diagonal, a reading token with no target from above, and
            // a skipped target token from the left; ties keep the earlier option, and the rows are
            // swapped after each reading token.
            for (int row = 1; row <= recent.size(); row++) {
                current[0] = row; currentStart[0] = 0;
                for (int column = 1; column <= width; column++) {
                    int substitution = previous[column - 1] + (((TokenEntry) recent.get(row - 1)).text.equals(((TokenEntry) targetSelections.get(first + column - 1)).text) ? 0 : 1);
                    int bestCost = substitution; int bestStart = previousStart[column - 1];
                    int insertion = previous[column] + 1;
                    if (insertion < bestCost) { bestCost = insertion; bestStart = previousStart[column]; }
                    int deletion = current[column - 1] + 1;
                    if (deletion < bestCost) { bestCost = deletion; bestStart = currentStart[column - 1]; }
                    current[column] = bestCost; currentStart[column] = bestStart;
                }
                int[] oldRow = previous; previous = current; current = oldRow;
                int[] oldStart = previousStart; previousStart = currentStart; currentStart = oldStart;
            }
            // Each end column needs a non-empty target span ending after notBefore, and its token
            // must equal the reading token chosen by nthFromEndOfList with 1.
            AlignmentResult best = null; int bestStartIndex = -1, bestEndIndex = -1;
            for (int column = 1; column <= width; column++) {
                TokenEntry sequenceEnd = (TokenEntry) targetSelections.get(first + column - 1);
                if (sequenceEnd.end <= notBefore || previousStart[column] >= column
                        || !((TokenEntry) MiscHelpers.nthFromEndOfList(1, recent)).text.equals(sequenceEnd.text)) continue;
                // Similarity is one minus cost per aligned reading token: 8 tokens with cost 1
                // give 0.875, enough up to the highlight limit (0.85) but not beyond it (0.9).
                float similarity = 1.0f - (float) previous[column] / recent.size();
                boolean beyondWindow = sequenceEnd.end > highlightLimit;
                if (similarity < (beyondWindow ? 0.9f : 0.85f)) continue;
                // Candidates beyond the highlight limit need at least six words
                if (beyondWindow && recent.size() < 6) continue;
                // Only a strictly higher similarity replaces the best, so the earliest end column
                // wins ties.
                if (best == null || similarity > best.similarity) {
                    best = new AlignmentResult(((TokenEntry) targetSelections.get(first + previousStart[column])).start, sequenceEnd.end, similarity);
                    bestStartIndex = first + previousStart[column]; bestEndIndex = first + column;
                }
            }
            if (best == null) return null;
            // Mark every other copy of the winning word sequence
            int[] ambiguousPrefix = new int[width + 1];
            // With at least 6 tokens and similarity of 0.9 or more, every copy of the winning word
            // sequence that ends after notBefore is marked, and a prefix sum lets a span's marked
            // tokens be counted by subtraction.
            if (recent.size() >= 6 && best.similarity >= 0.9f) {
                int numberLength = bestEndIndex - bestStartIndex;
                for (int start2 = first; start2 + numberLength <= last; start2++) {
                    if (((TokenEntry) targetSelections.get(start2 + numberLength - 1)).end <= notBefore) continue;
                    boolean same = true;
                    for (int i = 0; i < numberLength; i++) if (!((TokenEntry) targetSelections.get(start2 + i)).text.equals(((TokenEntry) targetSelections.get(bestStartIndex + i)).text)) { same = false; break; }
                    if (!same) continue;
                    for (int i = start2; i < start2 + numberLength; i++) ambiguousPrefix[i - first + 1] = 1;
                }
                for (int i = 1; i <= width; i++) ambiguousPrefix[i] += ambiguousPrefix[i - 1];
            }
            // A nearly as good alignment outside the winner makes the result ambiguous
            for (int column = 1; column <= width; column++) {
                // Rival ends are checked with the same token rule; a rival disjoint from the
                // winner, covering no marked copy and within 0.08 of its similarity makes the
                // match ambiguous, so null is returned.
                if (previousStart[column] >= column || !((TokenEntry) MiscHelpers.nthFromEndOfList(1, recent)).text.equals(((TokenEntry) targetSelections.get(first + column - 1)).text)) continue;
                TokenEntry shortSequenceEnd = (TokenEntry) targetSelections.get(first + column - 1);
                TokenEntry shortSequenceStart = (TokenEntry) targetSelections.get(first + previousStart[column]);
                if (shortSequenceEnd.end <= notBefore || !(shortSequenceStart.start >= best.end || shortSequenceEnd.end <= best.start)) continue;
                float similarity = 1.0f - (float) previous[column] / recent.size();
                if (ambiguousPrefix[column] <= ambiguousPrefix[previousStart[column]] && similarity >= best.similarity - 0.08f) return null;
            }
            // Extend the start when the whole reading matches in order right before the end
            int sequenceStart = bestEndIndex - readingSelections.size();
            // If the whole reading, not just its last 12 tokens, lies word for word right before
            // the winning end, the start moves to its first token; a 20-token reading would move
            // the start back by 8 tokens.
            if (sequenceStart >= 0) {
                boolean contiguous = true;
                for (int i = 0; i < readingSelections.size(); i++) if (!((TokenEntry) readingSelections.get(i)).text.equals(((TokenEntry) targetSelections.get(sequenceStart + i)).text)) { contiguous = false; break; }
                if (contiguous) best = new AlignmentResult(((TokenEntry) targetSelections.get(sequenceStart)).start, best.end, best.similarity);
            }
            return best;
        }
        // The character path needs at least 6 normalized characters and aligns only the last 24 of
        // them.
        String normalized = ConfigSyncHelper.normalizeKey(reading);
        if (normalized.length() < 6) return null;
        String shortReading = normalized.substring(Math.max(0, normalized.length() - 24));
        int left = 0; ConfigSyncHelper index = pinyinIndex;
        int[] secondary = index.secondary;
        String primary = index.primary;
        // Indexed characters from up to 24 positions before notBefore are included so a reading
        // that began earlier can align; the range ends before the first character at or past
        // notAfter.
        int leftBound = Math.max(0, notBefore - 24);
        while (left < secondary.length && secondary[left] < leftBound) left++;
        int right = left; while (right < secondary.length && secondary[right] < notAfter) right++;
        int width = right - left;
        int[] previous = new int[width + 1]; int[] current = new int[width + 1];
        int[] previousStart = new int[width + 1]; int[] currentStart = new int[width + 1];
        for (int i = 0; i <= width; i++) previousStart[i] = i;
        // Same free-start edit distance as the English path, over characters instead of tokens.
        for (int row = 1; row <= shortReading.length(); row++) {
            current[0] = row; currentStart[0] = 0;
            for (int column = 1; column <= width; column++) {
                int substitution = previous[column - 1] + (shortReading.charAt(row - 1) == primary.charAt(left + column - 1) ? 0 : 1);
                int bestCost = substitution; int bestStart = previousStart[column - 1];
                int insertion = previous[column] + 1;
                if (insertion < bestCost) { bestCost = insertion; bestStart = previousStart[column]; }
                int deletion = current[column - 1] + 1;
                if (deletion < bestCost) { bestCost = deletion; bestStart = currentStart[column - 1]; }
                current[column] = bestCost; currentStart[column] = bestStart;
            }
            int[] oldRow = previous; previous = current; current = oldRow;
            int[] oldStart = previousStart; previousStart = currentStart; currentStart = oldStart;
        }
        AlignmentResult best = null; int bestStartIndex = -1, bestEndIndex = -1;
        for (int column = 1; column <= width; column++) {
            // End offset is one past the matched character's text position; candidates must end
            // after notBefore and end on the reading's last character.
            int end = secondary[left + column - 1] + 1;
            if (end <= notBefore || previousStart[column] >= column
                    || shortReading.charAt(shortReading.length() - 1) != primary.charAt(left + column - 1)) continue;
            // Thresholds are 0.82 up to the highlight limit and 0.9 beyond it; example: 20
            // characters with cost 3 give 0.85, which passes only within the limit.
            float similarity = 1.0f - (float) previous[column] / shortReading.length();
            boolean beyondWindow = end > highlightLimit;
            if (similarity < (beyondWindow ? 0.9f : 0.82f)) continue;
            if (beyondWindow && shortReading.length() < 10) continue; // 超出窗口的候选需要至少 10 个字符
            if (best == null || similarity > best.similarity) {
                bestStartIndex = left + previousStart[column];
                best = new AlignmentResult(secondary[bestStartIndex], end, similarity);
                bestEndIndex = left + column;
            }
        }
        if (best == null) return null;

        // Mark every other copy of the winning text
        int[] ambiguousPrefix = new int[width + 1];
        // Copies of the winning text are found with indexOf from the left edge of the range, and
        // only copies ending at or after notBefore are marked.
        if (shortReading.length() >= 10 && best.similarity >= 0.9f) {
            String numberText = primary.substring(bestStartIndex, bestEndIndex);
            int found = primary.indexOf(numberText, left);
            while (found >= 0 && found + numberText.length() <= right) {
                if (secondary[found + numberText.length() - 1] >= notBefore)
                    for (int i = found; i < found + numberText.length(); i++) ambiguousPrefix[i - left + 1] = 1;
                found = primary.indexOf(numberText, found + 1);
            }
            for (int i = 1; i <= width; i++) ambiguousPrefix[i] += ambiguousPrefix[i - 1];
        }
        // A nearly as good alignment outside the winner makes the result ambiguous
        for (int column = 1; column <= width; column++) {
            // Rival check as in the English path: a disjoint span within 0.08 that covers no
            // marked copy makes the result ambiguous.
            if (previousStart[column] >= column || shortReading.charAt(shortReading.length() - 1) != primary.charAt(left + column - 1)) continue;
            int shortEnd = secondary[left + column - 1] + 1, shortStart = secondary[left + previousStart[column]];
            if (shortEnd <= notBefore || !(shortStart >= best.end || shortEnd <= best.start)) continue;
            float similarity = 1.0f - (float) previous[column] / shortReading.length();
            if (ambiguousPrefix[column] <= ambiguousPrefix[previousStart[column]] && similarity >= best.similarity - 0.08f) return null;
        }
        // Extend the start when the whole reading matches right before the end
        while (left < right && secondary[left] < best.end) left++;
        // Left is first moved to the first indexed character at or after the match end; if the
        // whole normalized reading sits directly before it, the start is moved back: a
        // 30-character reading extends the 24-character match by 6.
        int start = left - normalized.length();
        if (start >= 0 && primary.regionMatches(start, normalized, 0, normalized.length()))
            return new AlignmentResult(secondary[start], best.end, best.similarity);
        return best;
    }

    // ──── 文本工具 ────

    /**
     * 归一化英文文本
     */
    public static String normalizeEnglish(String text) {
        // Lowercases with the root locale, turns a curly apostrophe into a straight one and
        // replaces each run of other characters with one space: "Don’t stop—now!" becomes "don't
        // stop now".
        return text.toLowerCase(Locale.ROOT).replace('\u2019', '\'').replaceAll("[^\\p{L}\\p{N}']+", " ").trim();
    }

    /**
     * 折叠空白字符
     */
    public static String collapseWhitespace(String text) {
        // Null gives an empty string; every run of whitespace becomes one space and the ends are
        // trimmed.
        if (text == null) return "";
        return text.replaceAll("\\s+", " ").replaceAll("\r\n|\r|\n", " ").trim();
    }

    public static boolean isWordChar(char c) {
        // Letters and digits of any script count, plus characters in the listed CJK blocks.
        return Character.isLetterOrDigit(c) || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
               Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
               Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B;
    }

    public static String keepWordChars(String s) {
        // Null gives an empty string, so callers can pass unchecked text.
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (isWordChar(c)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Raw position in text after the given number of word chars, moved past following non-word chars.
     */
    public static int wordEndPosition(int count, String text) {
        // Walks to just after the count-th word character, then over following punctuation and
        // spaces: "Hi, you" with count 2 gives 4.
        if (text != null && count > 0) {
            int seen = 0;
            int end = 0;
            for (int pos = 0; pos < text.length(); pos++) {
                if (isWordChar(text.charAt(pos))) {
                    seen++;
                    end = pos + 1;
                    if (seen >= count) {
                        break;
                    }
                }
            }
            // Asking for more word characters than the text has gives the text length.
            if (seen < count) {
                return text.length();
            }
            while (end < text.length() && !isWordChar(text.charAt(end))) {
                end++;
            }
            return end;
        }
        // A count of zero or less, or null text, returns the count unchanged, so a count of 0
        // gives offset 0.
        return count;
    }

    /** pinyin4j's readings of a character without tone marks, with ü written v; null for none. */
    public static String[] readingsOf(char c) {
        // Polyphonic characters return several readings; toPinyin uses only the first.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            // The format exception is mapped to null, which toPinyin treats like a character
            // without reading.
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * 获取拼音字符串
     */
    public static String toPinyin(String text) {
        // Null and empty text give an empty string.
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Only characters that have a reading are converted, and U+3007 becomes "ling".
            // Other letters and digits are lowercased, and everything else is dropped.
            String[] readings = c >= '\u4E00' && c <= '\u9FA5' ? readingsOf(c) : null;
            // Only characters from U+4E00 to U+9FA5 are looked up in pinyin4j, and their readings
            // are appended without separators, so syllable boundaries are lost.
            boolean needConvert = (readings != null && readings.length > 0) || '\u3007' == c;
            if (needConvert) {
                String py = c == '\u3007' ? "LING" : readings[0];
                sb.append(py.toLowerCase());
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    // ──── 相似度计算 ────

    /**
     * 综合相似度计算
     */
    public static float similarity(String t, String s) {
        // Either input empty, or empty after keeping word characters, gives 0.
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(s)) {
            return 0f;
        }
        // 清洗
        String ct = keepWordChars(t.toLowerCase());
        String cs = keepWordChars(s.toLowerCase());
        if (ct.isEmpty() || cs.isEmpty()) {
            return 0f;
        }

        // 长度比例
        int maxLen = Math.max(ct.length(), cs.length());
        int minLen = Math.min(ct.length(), cs.length());
        // The length ratio picks the method: below 0.3 the shorter string is searched inside the
        // longer, otherwise the whole strings are compared.
        float lengthRatio = (float) minLen / maxLen;

        float edit;
        float pinyinSim = 0f;

        // If lengths differ too much, use local matching
        if (lengthRatio < 0.3f) {
            AppLog.logDebug("TextMatchingEngine", "calculateSimilarity: using local matching (lengthRatio = " + String.format("%.2f", lengthRatio) + ")");
            String shorter = ct.length() < cs.length() ? ct : cs;
            String longer = ct.length() < cs.length() ? cs : ct;

            // Exact substring: score by length coverage, boosted when long enough
            if (longer.contains(shorter)) {
                // A contained shorter string scores its length share, boosted to 0.85 plus a tenth
                // of it when at least 3 chars and a quarter of the length: 6 of 20 gives 0.3,
                // boosted to 0.88; 4 of 20 stays 0.2.
                edit = (float) shorter.length() / longer.length();
                if (shorter.length() >= 3 && !(edit < 0.25f)) {
                    edit = 0.85f + 0.1f * edit;
                }
                AppLog.logDebug("TextMatchingEngine", "calculateSimilarity: exact substring match, similarity = " + String.format("%.2f%%", edit * 100));
            } else {
                edit = localSimilarity(shorter, longer);
            }

            // Pinyin strings are compared with the same containment rule or local similarity,
            // which lets misheard but same-sounding characters score.
            String pinyinT = toPinyin(shorter);
            String pinyinS = toPinyin(longer);
            boolean doPinyin = !pinyinT.isEmpty() && !pinyinS.isEmpty();
            if (doPinyin) {
                // Check exact match FIRST before using local similarity
                if (pinyinS.contains(pinyinT)) {
                    pinyinSim = (float) pinyinT.length() / pinyinS.length();
                    if (pinyinT.length() >= 3 && !(pinyinSim < 0.25f)) {
                        pinyinSim = 0.85f + 0.1f * pinyinSim;
                    }
                } else {
                    pinyinSim = localSimilarity(pinyinT, pinyinS);
                }
            }
        } else {
            // Regular edit distance for similar length strings
            edit = editSimilarity(ct, cs);

            // 拼音相似度
            String pinyinT = toPinyin(ct);
            // For non-Chinese text the pinyin strings are the lowercased letters and digits
            // themselves, so the pinyin score repeats the edit score.
            String pinyinS = toPinyin(cs);
            boolean doPinyin = !pinyinT.isEmpty() && !pinyinS.isEmpty();
            if (doPinyin) {
                pinyinSim = editSimilarity(pinyinT, pinyinS);
            }
        }

        // Final mixed score: edit distance + pinyin, never below the edit score
        float fused = edit * 0.65f + pinyinSim * 0.35f;
        // The blend weighs edit 0.65 and pinyin 0.35 but never returns less than the edit score:
        // edit 0.8 and pinyin 0.9 give 0.835.
        float base = Math.max(edit, fused);
        AppLog.logDebug("TextMatchingEngine", "calculateSimilarity: editSimilarity = " + String.format("%.2f%%", edit * 100) + ", pinyinSimilarity = " + String.format("%.2f%%", pinyinSim * 100) + ", fusedSimilarity = " + String.format("%.2f%%", fused * 100) + ", baseSimilarity = " + String.format("%.2f%%", base * 100) + ", lengthRatio = " + String.format("%.2f", lengthRatio));

        return base;
    }

    // ──── 文本模糊位置 ────

    /**
     * 模糊查找文本中的最佳匹配位置
     */
    public static int fuzzyIndexOf(String text, String target) {
        // Returns a raw offset into text, or -1.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(target)) {
            return -1;
        }
        // 先尝试精确匹配
        int exactIndex = text.indexOf(target);
        // An exact raw match is returned directly, before any cleaning.
        if (exactIndex >= 0) {
            return exactIndex;
        }

        // Filter to word chars only for fuzzy comparison
        String cleanTarget = keepWordChars(target.toLowerCase());
        // Targets with fewer than 6 word characters are only matched exactly.
        if (cleanTarget.length() < 6) {
            return -1;
        }

        // Fuzzy match
        int tlen = target.length();
        // Windows of the raw target length move a quarter of that length at a time and stop early
        // above 0.9; text shorter than the target or windows that never score above 0 give -1.
        int step = Math.max(1, tlen / 4);
        float bestSim = 0, v;
        int bestPos = -1;
        for (int pos = 0; pos <= text.length() - tlen; pos += step) {
            String sub = keepWordChars(text.substring(pos, pos + tlen).toLowerCase());
            if (sub.isEmpty()) continue;
            v = editSimilarity(cleanTarget, sub);
            if (v > bestSim) {
                bestSim = v;
                bestPos = pos;
                if (bestSim > 0.9f) break;
            }
        }
        return bestPos;
    }

    // ──── 编辑相似度（Levenshtein） ────

    /**
     * Levenshtein 编辑相似度
     */
    public static float editSimilarity(String t, String s) {
        // Both empty give 1 and one empty gives 0, so the division below never sees a zero length.
        if (t.isEmpty() && s.isEmpty()) return 1.0f;
        if (t.isEmpty() || s.isEmpty()) return 0f;

        // Similarity is one minus Levenshtein distance over the longer length: "kitten" and
        // "sitting" have distance 3 over length 7, giving about 0.571.
        int m = t.length(), n = s.length();
        // 使用滚动数组优化空间
        int[] prev = new int[n + 1];
        int[] cur = new int[n + 1];
        // Two rows are kept and swapped, so memory is linear in the second string.
        for (int j = 0; j <= n; j++) prev[j] = j;

        for (int i = 1; i <= m; i++) {
            cur[0] = i;
            for (int j = 1; j <= n; j++) {
                int cost = (t.charAt(i - 1) == s.charAt(j - 1)) ? 0 : 1;
                int v = Math.min(prev[j - 1] + cost, Math.min(prev[j], cur[j - 1]) + 1);
                cur[j] = v;
            }
            int[] temp = prev;
            prev = cur;
            cur = temp;
        }
        return 1.0f - ((float) prev[n] / Math.max(m, n));
    }

    // ──── 局部相似度 ────

    /**
     * 局部相似度计算（滑动窗口 + 精细搜索）
     */
    public static float localSimilarity(String shorter, String longer) {
        // A window as long as the shorter string slides over the longer one and the best edit
        // similarity is returned; 0 if the shorter is empty or longer than the other.
        int windowSize = shorter.length();
        if (windowSize == 0 || longer.length() < windowSize) return 0f;

        // The coarse pass moves a quarter of the window at a time and stops early above 0.9; a
        // 12-char window moves 3 chars.
        int step = Math.max(1, windowSize / 4);
        float bestSim = 0f;
        int bestStart = 0;

        for (int start = 0; start <= longer.length() - windowSize; start += step) {
            int end = Math.min(start + windowSize, longer.length());
            String window = longer.substring(start, end);
            float sim = editSimilarity(shorter, window);
            if (sim > bestSim) {
                bestSim = sim;
                bestStart = start;
                if (sim > 0.9f) break;
            }
        }

        // Refine search around best position if step > 1 and bestSim > 0.4
        if (step > 1 && bestSim > 0.4f) {
            // With a step above 1 and a best score above 0.4, every offset within one step of the
            // best window is tried, but the score alone is returned, not the position.
            int refineStart = Math.max(0, bestStart - step);
            int refineEnd = Math.min(longer.length() - windowSize, bestStart + step);
            for (int start = refineStart; start <= refineEnd; start++) {
                int end = Math.min(start + windowSize, longer.length());
                String window = longer.substring(start, end);
                float sim = editSimilarity(shorter, window);
                if (sim > bestSim) bestSim = sim;
            }
        }

        AppLog.logDebug("TextMatchingEngine", "calculateLocalSimilarity: best local similarity = " + String.format("%.2f%%", bestSim * 100) + ", windowSize = " + windowSize + ", longerLength = " + longer.length());
        return bestSim;
    }

    // ──── 最长公共子序列 ────

    /**
     * LCS 比例
     */
    public static float lcsRatio(String t, String s) {
        // Returns the longest common subsequence length divided by the length of the second
        // string, so it measures how much of s appears in order in t.
        int m = t.length(), n = s.length();
        int[] prev = new int[n + 1];
        int[] cur = new int[n + 1];

        for (int i = 1; i <= m; i++) {
            for (int j = 1; j <= n; j++) {
                if (t.charAt(i - 1) == s.charAt(j - 1)) {
                    cur[j] = prev[j - 1] + 1;
                } else {
                    cur[j] = Math.max(prev[j], cur[j - 1]);
                }
            }
            // 清空旧行并交换
            Arrays.fill(prev, 0);
            // The old row is cleared before it becomes the next current row, and column 0 is never
            // written, so every row starts at 0.
            int[] temp = prev;
            prev = cur;
            cur = temp;
        }
        return (float) prev[n] / s.length();
    }

    // ──── Forward Search ────

    public final MatchResult tryForwardSearch(int startIndex, int maxCount, int windowEnd, String reading) {
        // Returns null without touching state when the start is past the sentences or the window;
        // on success it moves matchedPosition and currentIndex and builds the result.
        if (sentences == null || startIndex >= sentences.size() || startIndex >= windowEnd) {
            return null;
        }
        ArrayList allHits = new ArrayList();
        // Candidate sentences run from startIndex for maxCount sentences, stopping at the window
        // end and the sentence count.
        int actualEnd = Math.min(startIndex + maxCount, Math.min(windowEnd, sentences.size()));
        // 第一步：收集窗口内所有候选
        for (int si = startIndex; si < actualEnd; si++) {
            String sentence = (String) sentences.get(si);
            ArrayList candidates = matchSentenceCandidates(si, reading, sentence);
            int ci = 0, csize = candidates.size();
            // Number of sentences jumped over to reach this one, logged for the chosen hit.
            int skipped = si - startIndex;
            for (; ci < csize; ci++) {
                MatchCandidate mc = (MatchCandidate) candidates.get(ci);

                // English: a later sentence is only taken when it directly follows a current sentence
                // with at most two words left, or after two failed attempts.
                if (english && si > currentIndex) {
                    // For English, a later sentence is skipped unless the current sentence has
                    // been read into with at most two words left and the candidate is the next
                    // one; two or more failures lift this rule.
                    SentenceBoundary currentBoundary = (SentenceBoundary) sentenceRanges.get(currentIndex);
                    boolean nextStartBridge = matchedPosition > currentBoundary.start
                            && normalizeEnglish(fullText.substring(matchedPosition, currentBoundary.end)).split(" ").length <= 2;
                    if ((si != currentIndex + 1 || !nextStartBridge) && failureCount < 2) {
                        continue;
                    }
                }

                // Spans stay -1 unless the hit covers exactly one sentence, and -1 makes buildSpan
                // light whole sentences.
                int selectedEnd = -1, selectedStart = -1;
                int checkLimit = Math.min(windowEnd, sentences.size());
                // At most five sentences are merged, and never past the window end or the sentence
                // count.
                int maxMergeCount = Math.min(5, checkLimit - si);
                int mergeCount = 1;
                // Try merging following sentences that the reading also contains
                // 尝试多句合并
                boolean shouldMerge = (mc.type.contains("contains") || mc.type.contains("fuzzy_contains")) && reading.length() > sentence.length();
                // Merging is tried only for containment-type candidates where the raw reading is
                // longer than the raw sentence.
                if (shouldMerge) {
                    String cleanReading = keepWordChars(reading.toLowerCase());
                    if (sentences != null && si < sentences.size() && si < windowEnd) {
                        String currentSentence = keepWordChars(((String) sentences.get(si)).toLowerCase());
                        // Following sentences are appended while the cleaned reading still
                        // contains the whole concatenation; sentences with fewer than 3 cleaned
                        // chars are neither added nor counted: a reading holding sentences 4, 5
                        // and 6 in order gives a count of 3.
                        if (cleanReading.contains(currentSentence) && currentSentence.length() >= 3) {
                            String accumulated = currentSentence;
                            mergeCount = 1;
                            for (int k = 1; k < maxMergeCount; k++) {
                                int nextIndex = si + k;
                                if (nextIndex >= sentences.size() || nextIndex >= windowEnd) break;
                                String nextSentence = keepWordChars(((String) sentences.get(nextIndex)).toLowerCase());
                                if (nextSentence.length() >= 3) {
                                    accumulated = accumulated + nextSentence;
                                    if (!cleanReading.contains(accumulated)) {
                                        break;
                                    }
                                    mergeCount++;
                                    AppLog.logDebug("TextMatchingEngine", "tryMatchMultipleSentences: matched sentence " + nextIndex + ", accumulated length = " + accumulated.length());
                                }
                            }
                        }
                    }
                }
                // The count is clamped again to the sentences left in the window.
                mergeCount = Math.min(mergeCount, Math.max(1, windowEnd - si));
                if (mergeCount == 1) {
                    selectedStart = mc.start;
                    selectedEnd = mc.end;
                }
                SentenceHit hit = new SentenceHit();
                hit.index = si;
                hit.count = mergeCount;
                hit.confidence = mc.confidence;
                hit.type = mc.type;
                hit.skipped = skipped;
                hit.spanStart = selectedStart;
                hit.spanEnd = selectedEnd;
                allHits.add(hit);
            }
        }
        if (allHits.isEmpty()) {
            return null;
        }

        // 第二步：置信度过滤
        SentenceHit best = null;
        if (!allHits.isEmpty()) {
            // Candidates below the adaptive threshold are dropped before a winner is chosen.
            float threshold = adaptiveThreshold();
            ArrayList conf = new ArrayList();
            int hi = 0, hsize = allHits.size();
            for (; hi < hsize; hi++) {
                SentenceHit h = (SentenceHit) allHits.get(hi);
                if (h.confidence >= threshold) conf.add(h);
            }
            if (!conf.isEmpty()) {
                // English takes the first passing candidate on the current sentence before
                // anything else.
                if (english) {
                    // English: prefer a candidate on the current sentence
                    int ci = 0, csize = conf.size();
                    for (; ci < csize; ci++) {
                        SentenceHit candidate = (SentenceHit) conf.get(ci);
                        if (candidate.index == currentIndex) {
                            best = candidate; break;
                        }
                    }
                }
                if (best == null) {
                    // Otherwise the list is sorted with SortComparator and the first element wins.
                    conf.sort(new SortComparator(20));
                    best = (SentenceHit) conf.get(0);
                }
            }
        }
        if (best == null) return null;
        float threshold = adaptiveThreshold();
        float confidence = best.confidence;
        boolean belowThreshold = confidence < threshold;
        if (belowThreshold) return null;
        // Each accepted confidence enters the history, and the oldest is dropped past ten entries.
        confidenceHistory.add(confidence);
        if (confidenceHistory.size() > 10) confidenceHistory.remove(0);
        AppLog.logDebug("TextMatchingEngine", "tryMatchWithForwardSearch: best match at index " + best.index + ", count = " + best.count + ", confidence = " + String.format("%.2f", confidence) + ", type = " + best.type + (best.skipped > 0 ? " (forward search, skipped " + best.skipped + " sentences)" : ""));
        int bestIdx = best.index;
        int bestCount = best.count;
        int localMatchEnd = bestIdx + bestCount;
        // Index of the last sentence the hit covers, clamped to the range list.
        int compareCount = Math.min(localMatchEnd - 1, sentenceRanges.size() - 1);
        if (compareCount >= 0 && compareCount < sentenceRanges.size()) {
            SentenceBoundary partialBoundary = (SentenceBoundary) sentenceRanges.get(compareCount);

            // A single English or long sentence with a span end advances only to that span end,
            // clipped to the sentence: span end 40 in [200, 300) gives position 240, and
            // currentIndex stays unless the sentence end is reached.
            if (bestCount == 1 && (english || isLongSentence(bestIdx)) && best.spanEnd > 0) {
                // Partial match inside the sentence: advance the position only up to the span end
                // 局部匹配时，位置只推进到本句内的匹配末尾
                int safeSpanEnd = Math.min(best.spanEnd, partialBoundary.end - partialBoundary.start);
                int candidatePosition = partialBoundary.start + safeSpanEnd;
                matchedPosition = Math.max(matchedPosition, Math.min(partialBoundary.end, candidatePosition));
                currentIndex = matchedPosition >= partialBoundary.end ? localMatchEnd : bestIdx;
            } else {
                // 非局部匹配时，整个句子范围已匹配
                matchedPosition = partialBoundary.end;
                // Any other hit confirms every sentence it covers and moves past the last one.
                currentIndex = localMatchEnd;
            }
        } else {
            currentIndex = localMatchEnd;
        }
        AppLog.logDebug("TextMatchingEngine", "tryMatchWithForwardSearch: updated currentSentenceIndex from " + startIndex + " to " + currentIndex + ", currentPosition = " + matchedPosition);
        // Built after currentIndex moved, so a hit on the last sentence comes back as COMPLETED.
        return buildResult(reading, bestIdx, bestCount, best.spanStart, best.spanEnd);
    }

    // ──── 候选匹配 ────

    public final ArrayList matchSentenceCandidates(int sentenceIndex, String recognizedText, String targetSentence) {
        // English returns at most one span candidate and long sentences at most one tail or span
        // candidate; others may return several scored candidates, sorted before returning.
        ArrayList candidates = new ArrayList();
        // English: word span matching
        if (english) {
            MatchCandidate englishCandidate = matchEnglishSpans(sentenceIndex, recognizedText);
            if (englishCandidate != null) {
                candidates.add(englishCandidate);
                return candidates;
            }
            return candidates;
        }
        // Long sentence: match against the unread part of the sentence
        if (isLongSentence(sentenceIndex)) {
            // Long sentences need an active window, and are matched only against text after the
            // confirmed position.
            MatchCandidate longSentenceCandidate = null;
            if (isWindowActive()) {
                String normalized = keepWordChars(recognizedText.toLowerCase());
                SentenceBoundary boundary = (SentenceBoundary) sentenceRanges.get(sentenceIndex);
                // Readings under 6 word characters count only if they equal the whole unread rest
                // of the sentence, which must lie in the window.
                if (normalized.length() < 6) {
                    // Short reading: only an exact match of the remaining tail counts
                    if (!normalized.isEmpty() && matchedPosition > boundary.start && matchedPosition < boundary.end
                            && matchedPosition >= windowStart && boundary.end <= windowEnd
                            && normalized.equals(keepWordChars(fullText.substring(matchedPosition, boundary.end).toLowerCase()))) {
                        // Offsets of tail and span candidates are relative to the sentence start,
                        // matching how buildSpan applies them.
                        longSentenceCandidate = new MatchCandidate(1.0f, "long_sentence_tail", matchedPosition - boundary.start, boundary.end - boundary.start);
                    }
                } else {
                    int searchStart = Math.max(boundary.start, Math.max(matchedPosition, windowStart)), searchLimit = Math.min(boundary.end, windowEnd);
                    // The fuzzy source starts up to the raw reading length before the search
                    // start, clipped to the sentence, so a reading that began just before the
                    // confirmed position still aligns.
                    int fuzzyStart = Math.max(boundary.start, searchStart - recognizedText.length());
                    // Lowercased word characters are collected with their text offsets, so a
                    // window in the cleaned source maps back to fullText.
                    StringBuilder window = new StringBuilder(); ArrayList mapping = new ArrayList();
                    for (int i = fuzzyStart; i < searchLimit; i++) {
                        char c = fullText.charAt(i);
                        if (isWordChar(c)) {
                            window.append(Character.toLowerCase(c)); mapping.add(i);
                        }
                    }
                    String fuzzySource = window.toString();
                    // Fewer than 6 word characters in range give no candidate.
                    if (fuzzySource.length() >= 6) {
                        int windowLength = Math.min(normalized.length(), fuzzySource.length()); int offset = -1; float bestSimilarity = 1.0f;
                        // A reading containing the whole source matches it from offset 0 with
                        // similarity 1.0.
                        if (normalized.contains(fuzzySource)) offset = 0;
                        else if (normalized.length() <= fuzzySource.length()) {
                            bestSimilarity = 0f;
                            // Windows as long as the reading slide over the source; windows ending
                            // before the search start are skipped, and the scan stops at a perfect
                            // score.
                            for (int i = 0; i <= fuzzySource.length() - windowLength; i++) {
                                if ((Integer) mapping.get(i + windowLength - 1) < searchStart) continue;
                                float value = editSimilarity(normalized, fuzzySource.substring(i, i + windowLength));
                                if (value > bestSimilarity) {
                                    offset = i; bestSimilarity = value;
                                }
                                if (bestSimilarity == 1.0f) break;
                            }
                        } else {
                            // A reading longer than the source that does not contain it gets no
                            // candidate.
                            bestSimilarity = 0f;
                        }
                        // The span starts no earlier than the search start, ends after the last
                        // window character and moves over trailing punctuation within the search
                        // limit.
                        if (offset >= 0 && !(bestSimilarity < 0.67f)) {
                            int start = Math.max(searchStart, (Integer) mapping.get(offset)), end = (Integer) mapping.get(offset + windowLength - 1) + 1;
                            if (end > start) {
                                while (end < searchLimit && !isWordChar(fullText.charAt(end))) end++;
                                longSentenceCandidate = new MatchCandidate(bestSimilarity, "long_sentence_span", start - boundary.start, end - boundary.start);
                            }
                        }
                    }
                }
            }
            if (longSentenceCandidate != null) {
                candidates.add(longSentenceCandidate);
                return candidates;
            }
            return candidates;
        }

        // Other sentences are compared on lowercased word characters; an empty side gives no
        // candidates.
        String reading = keepWordChars(recognizedText.toLowerCase());
        String clean = keepWordChars(targetSentence.toLowerCase());
        if (reading.isEmpty() || clean.isEmpty()) {
            return candidates;
        }

        // Exact match
        if (recognizedText.equals(targetSentence)) {
            // Raw equality scores 1.0 and ends the search.
            candidates.add(new MatchCandidate(1.0f, "exact"));
            return candidates;
        }

        // Segment-level matching
        ArrayList segments = new ArrayList();
        if (!targetSentence.isEmpty()) {
            // Segments are the pieces between Chinese and Western commas, semicolons and sentence
            // marks; pieces of at least 6 chars are kept, and pieces over 80 chars are split into
            // words of at least 6 chars.
            String[] parts = targetSentence.split("[，,；;。！？?!]");
            int pi = 0, psize = parts.length;
            for (; pi < psize; pi++) {
                String part = parts[pi].trim();
                if (part.length() >= 6) {
                    if (part.length() > 80) {
                        String[] words = part.split("\\s+");
                        int wi = 0, wsize = words.length;
                        for (; wi < wsize; wi++) {
                            String word = words[wi];
                            if (word.length() >= 6) segments.add(word);
                        }
                    } else {
                        segments.add(part);
                    }
                }
            }
        }

        int si = 0, ssize = segments.size();
        for (; si < ssize; si++) {
            String segment = (String) segments.get(si);
            String cleanSegment = keepWordChars(segment.toLowerCase());
            // Only the first segment passing the checks below adds a candidate, because both
            // branches break.
            if (cleanSegment.length() < 6) continue;

            float readingRatio = (float) reading.length() / cleanSegment.length();
            // Reading and segment must be of similar size: reading at least 3 chars, at least a
            // quarter of the segment, and the segment at least half the reading; a 40-char reading
            // against a 10-char segment fails, since 10/40 is 0.25.
            boolean segmentSizeOk = reading.length() >= 3 && !(readingRatio < 0.25f) && !((float) cleanSegment.length() / reading.length() < 0.5f);
            if (!segmentSizeOk) continue;

            float segmentSim = 0f;
            // A segment found in both the cleaned sentence and the cleaned reading scores 0.85,
            // with its raw position when found in the sentence.
            boolean segmentExact = clean.contains(cleanSegment) && reading.contains(cleanSegment);

            if (segmentExact) {
                int segmentStart = targetSentence.indexOf(segment);
                if (segmentStart >= 0) {
                    candidates.add(new MatchCandidate(0.85f, "segment_exact", segmentStart, Math.min(targetSentence.length(), segmentStart + segment.length())));
                } else {
                    candidates.add(new MatchCandidate(0.85f, "segment_exact"));
                }
                break;
            }

            segmentSim = similarity(recognizedText, segment);
            if (!(segmentSim >= 0.7f)) continue;

            // Fuzzy segments score 0.6 plus 0.3 times the similarity, capped at 0.9: similarity
            // 0.8 gives 0.84.
            float fuzzyConfidence = 0.6f + 0.3f * segmentSim;
            fuzzyConfidence = Math.min(0.9f, fuzzyConfidence);
            int fuzzyStart = fuzzyIndexOf(targetSentence, segment);
            if (fuzzyStart >= 0) {
                candidates.add(new MatchCandidate(fuzzyConfidence, "segment_fuzzy", fuzzyStart, Math.min(targetSentence.length(), fuzzyStart + segment.length())));
            } else {
                candidates.add(new MatchCandidate(fuzzyConfidence, "segment_fuzzy"));
            }
            break;
        }

        // Exact match after cleaning
        if (reading.equals(clean)) {
            // Equality after cleaning scores 0.95.
            candidates.add(new MatchCandidate(0.95f, "exact_clean"));
        }

        // Length ratio
        int longerLen = Math.max(reading.length(), clean.length());
        int shorterLen = Math.min(reading.length(), clean.length());
        // Full similarity is computed only when the lengths are within a factor of two, with
        // threshold 0.6 above ratio 0.7 and 0.7 otherwise.
        float ratio = (float) shorterLen / longerLen;

        float sim = -1f;
        if (ratio > 0.5f) {
            sim = similarity(recognizedText, targetSentence);
            float threshold = ratio > 0.7f ? 0.6f : 0.7f;
            if (sim >= threshold) {
                candidates.add(new MatchCandidate(sim, "similarity"));
            }
        }

        // Substring containment
        if (reading.length() > clean.length() && clean.length() >= 3) {
            // A reading containing the whole sentence scores 0.7 plus 0.2 times the sentence's
            // share of the reading: 10 of 20 gives 0.8, spanning the whole raw sentence.
            if (reading.contains(clean)) {
                float cliConf = 0.7f + 0.2f * ((float) clean.length() / reading.length());
                cliConf = Math.min(0.9f, cliConf);
                candidates.add(new MatchCandidate(cliConf, "asr_contains_target", 0, targetSentence.length()));
            } else {
                // Otherwise the share of the sentence found in order in the reading must reach
                // 0.6, scoring 0.6 plus 0.2 times it.
                float lcsSub = lcsRatio(reading, clean);
                if (lcsSub >= 0.6f) {
                    float fuzzySub = 0.6f + 0.2f * lcsSub;
                    candidates.add(new MatchCandidate(fuzzySub, "asr_fuzzy_contains"));
                }
            }
        }

        // Reverse containment (target contains ASR)
        if (clean.length() > reading.length() && reading.length() >= 3) {
            // A sentence longer than the reading needs the reading to cover at least a quarter of
            // it.
            float coverage = (float) reading.length() / clean.length();
            boolean coverageOk = reading.length() >= 3;
            if (coverageOk) {
                boolean coverageThreshold_OK = !(coverage < 0.25f);
                if (coverageThreshold_OK) {
                    // Exact containment
                    if (clean.contains(reading)) {
                        // Exact containment scores 0.75 plus 0.15 times coverage: half coverage
                        // gives 0.825; the raw span comes from fuzzyIndexOf and the raw reading
                        // length.
                        float revConf = 0.75f + 0.15f * coverage;
                        revConf = Math.min(0.92f, revConf);
                        int revStart = fuzzyIndexOf(targetSentence, recognizedText);
                        int revEnd = revStart >= 0 ? Math.min(targetSentence.length(), revStart + recognizedText.length()) : -1;
                        if (revStart >= 0) {
                            candidates.add(new MatchCandidate(revConf, "target_contains_asr", revStart, revEnd));
                        } else {
                            candidates.add(new MatchCandidate(revConf, "target_contains_asr"));
                        }
                        AppLog.logDebug("TextMatchingEngine", "tryMatchSentenceWithConfidence: target contains ASR exactly, coverage = " + String.format("%.2f%%", coverage * 100) + ", confidence = " + String.format("%.2f", revConf));
                    } else {
                        // Fuzzy containment
                        float subRatio = lcsRatio(clean, reading);
                        // Without exact containment, at least 40% of the reading must appear in
                        // order in the sentence, scoring 0.5 plus 0.35 times that share.
                        boolean fuzzyValid = subRatio >= 0.4f;
                        if (fuzzyValid) {
                            float fuzzyRev = 0.5f + 0.35f * subRatio;
                            int fuzzyRevStart = fuzzyIndexOf(targetSentence, recognizedText);
                            int fuzzyRevEnd = fuzzyRevStart >= 0 ? Math.min(targetSentence.length(), fuzzyRevStart + recognizedText.length()) : -1;
                            if (fuzzyRevStart >= 0) {
                                candidates.add(new MatchCandidate(fuzzyRev, "target_fuzzy_contains", fuzzyRevStart, fuzzyRevEnd));
                            } else {
                                candidates.add(new MatchCandidate(fuzzyRev, "target_fuzzy_contains"));
                            }
                            AppLog.logDebug("TextMatchingEngine", "tryMatchSentenceWithConfidence: target fuzzy contains ASR, coverage = " + String.format("%.2f%%", subRatio * 100));
                        }
                    }
                }
            }
        }

        // Local similarity (very different lengths)
        boolean veryShort = ratio < 0.3f;
        // The two ratios coincide when the reading is shorter, so this only fires for a reading
        // between 0.25 and 0.3 of the sentence length, scoring 0.6 plus 0.25 times a similarity of
        // at least 0.5.
        if (veryShort && reading.length() >= 3) {
            float coverage = (float) reading.length() / clean.length();
            if (reading.length() >= 3 && !(coverage < 0.25f)) {
                if (sim < 0) sim = similarity(recognizedText, targetSentence); // lazy compute
                if (sim >= 0.5f) {
                    float localConf = 0.6f + 0.25f * sim;
                    candidates.add(new MatchCandidate(localConf, "local_similarity"));
                    AppLog.logDebug("TextMatchingEngine", "tryMatchSentenceWithConfidence: local similarity match, similarity = " + String.format("%.2f%%", sim * 100) + ", lengthRatio = " + String.format("%.2f", ratio));
                }
            }
        }

        // Overlap check
        int overlapThreshold = Math.max(5, Math.min(reading.length(), clean.length()) / 2);
        // A run of max(5, half the shorter length) reading characters found in the sentence scores
        // 0.5 plus 0.2 times run over shorter length: 12 and 30 chars give a run of 6 and 0.6.
        if (reading.length() >= overlapThreshold && clean.length() >= overlapThreshold) {
            for (int oi = 0; oi <= reading.length() - overlapThreshold; oi++) {
                if (clean.contains(reading.substring(oi, oi + overlapThreshold))) {
                    float overlapConf = 0.5f + 0.2f * ((float) overlapThreshold / Math.min(reading.length(), clean.length()));
                    candidates.add(new MatchCandidate(overlapConf, "overlap"));
                    break;
                }
            }
        }

        // Prefix / suffix
        int checkLen = Math.min(8, Math.min(reading.length(), clean.length()));
        // Matching first or last 5 to 8 characters score 0.55 plus 0.15 times length over 10: 8
        // characters give 0.67.
        if (checkLen >= 5) {
            if (reading.substring(0, checkLen).equals(clean.substring(0, checkLen))) {
                candidates.add(new MatchCandidate(0.55f + 0.15f * (checkLen / 10.0f), "prefix"));
            }
            if (reading.substring(reading.length() - checkLen).equals(clean.substring(clean.length() - checkLen))) {
                candidates.add(new MatchCandidate(0.55f + 0.15f * (checkLen / 10.0f), "suffix"));
            }
        }

        // Fuzzy similarity
        if (sim < 0) sim = similarity(recognizedText, targetSentence);
        if (sim > 0.7f && sim < 0.7f) {
            candidates.add(new MatchCandidate(sim, "fuzzy_similarity"));
        }

        // Compute containment highlight bounds in RAW sentence coordinates.
        // 计算原始句子坐标中的包含高亮边界
        int clipStart = clean.indexOf(reading);
        // When the cleaned reading sits exactly inside a longer cleaned sentence, every candidate
        // gets the raw span of that place: "big" in "Hello, big world" gets [7, 11).
        if (clipStart >= 0 && reading.length() < clean.length()) {
            int rawStart = wordEndPosition(clipStart, targetSentence);
            int rawEnd = wordEndPosition(clipStart + reading.length(), targetSentence);

            int ci = 0, csize = candidates.size();
            for (; ci < csize; ci++) {
                MatchCandidate c = (MatchCandidate) candidates.get(ci);
                c.start = rawStart;
                c.end = rawEnd;
            }
        }

        // Sorted with SortComparator; callers take the first element as the top candidate.
        candidates.sort(new SortComparator(19));
        return candidates;
    }

    // ──── 置信度工具 ────

    /** 自适应置信度阈值计算 */
    public final float adaptiveThreshold() {
        // Starts from the rate-based base: a history average above 0.8 raises it by 0.1, capped at
        // 0.8, and one below 0.6 lowers it by 0.1, not below 0.5; base 0.6 with average 0.85 gives
        // 0.7.
        float threshold = confidenceThreshold;
        if (!confidenceHistory.isEmpty()) {
            float sum = 0;
            int si = 0, ssize = confidenceHistory.size();
            for (; si < ssize; si++) {
                sum += (Float) confidenceHistory.get(si);
            }
            float avg = sum / confidenceHistory.size();
            if (avg > 0.8f) {
                return Math.min(0.8f, threshold + 0.1f);
            }
            if (avg < 0.6f) {
                threshold = Math.max(0.5f, threshold - 0.1f);
            }
        }
        return threshold;
    }

    public final int progressPercent() {
        // Truncates to a whole percent: 250 of 1000 characters gives 25.
        if (!active || fullText == null || fullText.isEmpty()) {
            return 0;
        }
        return (int) ((float) matchedPosition / fullText.length() * 100);
    }

    public final boolean isWindowActive() {
        // Both conditions are needed, since an enabled but empty or inverted window would match
        // nothing.
        return windowEnabled && windowStart < windowEnd;
    }

    /** Check if a sentence is considered "long" (>80 chars) / 判断句子是否为长句 */
    public final boolean isLongSentence(int sentenceIndex) {
        // Long means a raw range over 80 characters, including spaces and punctuation; indices out
        // of range are not long.
        if (sentenceRanges != null && sentenceIndex >= 0 && sentenceIndex < sentenceRanges.size()) {
            SentenceBoundary boundary = (SentenceBoundary) sentenceRanges.get(sentenceIndex);
            if (boundary.end - boundary.start > 80) {
                return true;
            }
        }
        return false;
    }

    public final MatchCandidate matchEnglishSpans(int sentenceIndex, String recognizedText) {
        // Matches only inside an active window; an empty normalized reading gives null.
        if (!isWindowActive()) return null;
        String reading = normalizeEnglish(recognizedText);
        if (reading.isEmpty()) return null;
        String[] words = reading.split(" ");
        SentenceBoundary boundary = (SentenceBoundary) sentenceRanges.get(sentenceIndex);
        // Spans must end after currentStart, the later of confirmed position, window start and
        // sentence start, and the sentence is read only up to the window end.
        int currentStart = Math.max(matchedPosition, Math.max(windowStart, boundary.start)), currentEnd = Math.min(boundary.end, windowEnd);
        // Words are taken from the sentence start rather than currentStart, so a span may include
        // already-read words as long as it ends after them.
        Matcher matcher = WORD_PATTERN.matcher(fullText);
        matcher.region(boundary.start, currentEnd);
        ArrayList selectedWords = new ArrayList();
        ArrayList selectedWordStarts = new ArrayList();
        ArrayList selectedWordEnds = new ArrayList();
        while (matcher.find()) {
            selectedWords.add(normalizeEnglish(matcher.group())); selectedWordStarts.add(matcher.start()); selectedWordEnds.add(matcher.end());
        }
        // At least min(2, reading words) consecutive words must match on the current sentence or
        // an earlier one once it is first or has been read into; otherwise min(3, sentence words)
        // are needed.
        MatchCandidate best = null; int minimumMatch = sentenceIndex <= currentIndex && (sentenceIndex <= 0 || matchedPosition > boundary.start) ? Math.min(2, words.length) : Math.min(3, selectedWords.size());
        // A later sentence with a single word is never matched
        if (sentenceIndex > currentIndex && selectedWords.size() == 1) return null;
        for (int start = 0; start < selectedWords.size(); start++) {
            // Spans grow word by word up to one word longer than the reading and are scored only
            // from min(reading words - 1, sentence words) words on.
            StringBuilder candidate = new StringBuilder(); int maximumWords = Math.min(selectedWords.size() - start, words.length + 1);
            for (int count = 1; count <= maximumWords; count++) {
                if (count > 1) candidate.append(' ');
                candidate.append((String) selectedWords.get(start + count - 1));
                // Only spans long enough and ending after the current position are scored
                if (count < Math.min(words.length - 1, selectedWords.size())
                        || ((Integer) selectedWordEnds.get(start + count - 1)).intValue() <= currentStart) continue;
                // The longest run of consecutive words shared by reading and span must reach the
                // minimum.
                int longestRun = 0;
                for (int targetStart = 0; targetStart < words.length; targetStart++)
                    for (int selectedStart = start; selectedStart < start + count; selectedStart++) {
                        int run = 0;
                        while (targetStart + run < words.length && selectedStart + run < start + count && words[targetStart + run].equals(selectedWords.get(selectedStart + run))) run++;
                        longestRun = Math.max(longestRun, run);
                    }
                if (longestRun < minimumMatch) continue;
                String candidateText = candidate.toString();
                // The span counts as contained only on whole-word boundaries, scoring 1.0;
                // otherwise edit similarity on the word strings must reach 0.67.
                boolean contains = (" " + reading + " ").contains(" " + candidateText + " ");
                float similarity = contains ? 1.0f : editSimilarity(reading, candidateText);
                if (similarity < 0.67f) continue;
                // Extend the end past trailing non-word chars
                int matchedLength = (Integer) selectedWordEnds.get(start + count - 1);
                while (matchedLength < currentEnd && !isWordChar(fullText.charAt(matchedLength))) matchedLength++;
                // Higher similarity wins; at equal similarity with the same start the longer span
                // wins, and the start is clipped to currentStart.
                if (best == null || similarity > best.confidence || (similarity == best.confidence
                        && Math.max(currentStart, (Integer) selectedWordStarts.get(start)) - boundary.start == best.start
                        && matchedLength - boundary.start > best.end))
                    best = new MatchCandidate(similarity, contains ? "english_contains" : "english_span",
                            Math.max(currentStart, (Integer) selectedWordStarts.get(start)) - boundary.start, matchedLength - boundary.start);
            }
        }
        return best;
    }

    /** Match only the current sentence. Returns null if no good match found. / 仅匹配当前句子。未找到好匹配时返回 null。 */
    public final MatchResult matchCurrentSentence(String recognizedText) {
        // Works on the current sentence only, needs 6 word characters and the sentence in the
        // window, and never moves position fields.
        if (sentences == null || sentences.isEmpty()) return null;
        String reading = keepWordChars(recognizedText.toLowerCase()).trim();
        if (reading.length() < 6) return null;
        IntPair wb = getWindowRange();
        int si = currentIndex;
        int ws = wb.limit, we = wb.kind;
        boolean invalidWindow = ws >= we;
        if (invalidWindow) return null;
        boolean currentInWindow = si >= ws && si < we;
        if (!currentInWindow) return null;
        if (si >= sentences.size()) return null;
        ArrayList candidates = matchSentenceCandidates(si, recognizedText, (String) sentences.get(si));
        if (candidates.isEmpty()) return null;
        MatchCandidate top = (MatchCandidate) candidates.get(0);
        // The top candidate must reach 0.67, and its span offsets go to buildSpan.
        if (top.confidence < 0.67f) return null;
        int progress = progressPercent();
        HighlightPosition hl = buildSpan(si, 1, top.start, top.end);
        MatchResult.Builder b = new MatchResult.Builder();
        b.setStatus(MatchResult.Status.MATCHED);
        b.setProgressPercent(progress);
        b.setCurrentPosition(matchedPosition);
        b.setCurrentSentenceIndex(si);
        b.setMatchedStartSentenceIndex(si);
        b.setMatchedSentenceCount(1);
        b.setRecognizedText(recognizedText);
        b.setMatchedText((String) sentences.get(si));
        b.setHighlightPosition(hl);
        return b.build();
    }

    public final void resetPartialState() {
        // Clears isStable's state so the next partial must be confirmed again.
        lastSnapshot = "";
        lastScore = Integer.MIN_VALUE;
        lastSentence = -1;
        repeatCount = 0;
    }

    /**
     * Loads the script to follow: its sentences (split after . ! ? ; and their full-width forms,
     * an ellipsis or a line break; pieces with no word character are left out) with their ranges
     * in the text, and the index the readings are aligned against: the word tokens for English,
     * else the pinyin index. The matcher is then active from the beginning of the text.
     */
    public final void load(String text, String languageCode) {
        // Null text loads as empty, which gives no sentences.
        fullText = text == null ? "" : text;
        sentences = new ArrayList();
        sentenceRanges = new ArrayList();
        int start = 0;
        // The loop runs one past the end so the last piece is flushed even without a terminator.
        for (int pos = 0; pos <= fullText.length(); pos++) {
            if (pos < fullText.length() && ".!?;\u3002\uff01\uff1f\uff1b\u2026\n".indexOf(fullText.charAt(pos)) < 0) continue;
            // A range ends just after its terminator and starts where the previous one ended,
            // leading spaces included: "Hi. Yo!" gives [0, 3) and [3, 7), with "Yo!" trimmed.
            int end = Math.min(pos + 1, fullText.length());
            String sentence = fullText.substring(start, end).trim();
            // Pieces without word characters are dropped, but start still moves past them, so
            // later ranges do not include them.
            if (!keepWordChars(sentence).isEmpty()) {
                // The boundary's index is taken from the list size before adding, so it equals its
                // position in both lists.
                sentenceRanges.add(new SentenceBoundary(sentences.size(), start, end));
                sentences.add(sentence);
            }
            start = end;
        }
        // Any code starting with "en", such as "en-US", selects the English path.
        english = languageCode != null && languageCode.toLowerCase(Locale.ROOT).startsWith("en");
        englishIndex = english ? new WordTokenizer(fullText) : null;
        pinyinIndex = english ? null : new ConfigSyncHelper(fullText);
        // Only these position fields and active are reset here; rate samples, confidence history,
        // failures, buffers and request-id state keep their values.
        currentIndex = 0;
        matchedPosition = 0;
        commitEnd = 0;
        highWaterMark = 0;
        active = true;
        AppLog.logDebug("TextMatchingEngine", "load: sentences=" + sentences.size() + ", english=" + english);
    }

    public final IntPair getWindowRange() {
        // Returns the sentence indices overlapping the window's text range [windowStart,
        // windowEnd), the first as limit and the exclusive end as kind, or (0, 0) when none.
        // Example: ranges [0,50) [50,120) [120,200), window [60,130) → limit 1, kind 3.
        if (!isWindowActive() || sentenceRanges == null || sentenceRanges.isEmpty()) {
            // No active window, or no sentences, gives the empty pair (0, 0).
            return new IntPair(0, 0);
        }
        // Find range of sentences whose bounds overlap with windowStart..windowEnd
        int firstIdx = -1, lastIdx = 0;
        int i = 0, isize = sentenceRanges.size();
        for (; i < isize; i++) {
            SentenceBoundary b = (SentenceBoundary) sentenceRanges.get(i);
            // A sentence overlaps when it starts before the window end and ends after the window
            // start.
            if (b.start >= windowEnd || b.end <= windowStart) continue;
            if (firstIdx < 0) firstIdx = i;
            lastIdx = i + 1;
        }
        // A window touching no sentence also gives (0, 0), which callers treat as empty.
        if (firstIdx < 0) return new IntPair(0, 0);
        return new IntPair(lastIdx, firstIdx);
    }
}
