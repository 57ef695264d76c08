/*
 * Filters streamed translation responses for one session and tracks when the session ends. While
 * active is true, handleResponse locks onto one session id and one sentence id and returns 1, 2 or
 * 3. acceptChunk separately drops repeated or stale sentence ids. handleText records new input
 * text, and if a session is active when the text changes, it closes the session and bumps version.
 * The three methods share lastText and the index fields; only active is volatile.
 */
package app.translation2;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;

/**
 * 单次翻译会话：维护翻译触发稳定性与响应分发策略
 */
public final class TranslationSession {
    /**
     * Incremented only when handleText closes an active session.
     */
    public long version = 0L;

    public volatile boolean active = false;

    public int state;

    public String lastText = null;

    public String pendingText = null;

    public int pendingChunk;

    public int maxChunk;

    public int expectedIndex;

    public int baseIndex;

    /**
     * 返回 1 表示忽略，2 表示分发，3 表示分发并结束本次会话。
     */
    public int handleResponse(TranslationChunkResponse response) {
        if (!active || response == null) {
            return 1;
        }
        String sessionId = response.getSessionId();
        String normalized = sessionId == null ? null : sessionId.trim();
        if (normalized != null && normalized.isEmpty()) {
            normalized = null;
        }
        // The first non-blank session id is adopted into pendingText. Later responses, including
        // ones with no id, must match it.
        if (pendingText != null) {
            if (!pendingText.equals(normalized)) {
                return 1;
            }
        } else if (normalized != null) {
            pendingText = normalized;
            lastText = normalized;
        }
        int sentenceId = response.getSentenceId();
        // While expectedIndex is -1, the first sentence id above baseIndex is locked in. For
        // example, with baseIndex 4, sentence 3 is ignored, 5 becomes expected, and a later 6 is
        // ignored.
        if (expectedIndex == -1) {
            if (sentenceId > baseIndex) {
                expectedIndex = sentenceId;
            } else {
                return 1;
            }
        } else if (expectedIndex != sentenceId) {
            return 1;
        }
        boolean isTranslation = "translation".equals(response.getContentType());
        boolean isSentenceEnd = isTranslation && response.isSentenceEnd();
        if (!isSentenceEnd) {
            return 2;
        }
        // Only a translation sentence end closes the session, and it resets the locks to -1 for
        // the next one.
        pendingChunk = -1;
        maxChunk = Math.max(maxChunk, sentenceId);
        active = false;
        state = 1;
        pendingText = null;
        expectedIndex = -1;
        baseIndex = -1;
        return 3;
    }

    public boolean acceptChunk(TranslationChunkResponse response) {
        if (response == null) {
            return false;
        }
        String sessionId = response.getSessionId();
        String normalized = sessionId == null ? null : sessionId.trim();
        if (normalized != null && normalized.isEmpty()) {
            normalized = null;
        }
        // A new session id is adopted only when no lastText is held, and adopting it resets chunk
        // tracking; a blank id skips this check.
        if (normalized != null && (lastText == null || !lastText.equals(normalized))) {
            if (lastText != null) {
                return false;
            }
            lastText = normalized;
            pendingChunk = -1;
            maxChunk = -1;
        }
        int index = response.getSentenceId();
        // For example, with maxChunk -1, partial chunk 0 is accepted and marked pending, and its
        // end raises maxChunk to 0. Any further chunk 0 then returns false.
        if (index <= maxChunk) {
            return false;
        }
        boolean completed = "translation".equals(response.getContentType()) && response.isSentenceEnd();
        if (completed) {
            if (pendingChunk == index) {
                pendingChunk = -1;
            }
            maxChunk = Math.max(maxChunk, index);
        } else {
            pendingChunk = index;
        }
        return true;
    }

    public boolean handleText(String text) {
        String normalized = text == null ? null : text.trim();
        if (normalized != null && normalized.isEmpty()) {
            normalized = null;
        }
        if (normalized == null || (lastText != null && lastText.equals(normalized))) {
            return false;
        }
        // Returns true only when a different non-blank text replaces an earlier one while a
        // session is active.
        if (lastText != null) {
            boolean wasActive = active;
            if (wasActive) {
                active = false;
                state = 1;
                version++;
                pendingText = null;
                expectedIndex = -1;
                baseIndex = -1;
            }
            lastText = normalized;
            pendingChunk = -1;
            maxChunk = -1;
            return wasActive;
        }
        lastText = normalized;
        if (active && pendingText == null) {
            pendingText = normalized;
        }
        return false;
    }
}
