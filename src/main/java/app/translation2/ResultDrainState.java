/*
 * Tracks sentence ids per session so that after recording stops the last unfinished sentence can
 * still be accepted until its final translation. During streaming, recordSentence keeps the open
 * sentence in pendingSentenceId and the highest finished one in maxSentenceId. When a drain starts
 * the owner copies these into sentenceId and lastSentenceId, and acceptResult filters against
 * them. Session ids are trimmed and blank ones treated as null.
 */
package app.translation2;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;

public final class ResultDrainState {

    public volatile boolean active;
    public long generation;
    public String sessionId;
    public int pendingSentenceId;
    public int maxSentenceId;
    public String resultText;
    public int sentenceId;
    public int lastSentenceId;

    // 1 = ignored, 2 = accepted while draining, 3 = final result ends the drain
    public final int acceptResult(TranslationChunkResponse response) {
        if (!active || response == null) {
            return 1;
        }

        String nextSessionId = response.getSessionId();
        if (nextSessionId != null) {
            nextSessionId = nextSessionId.trim();
            if (nextSessionId.isEmpty()) {
                nextSessionId = null;
            }
        }
        // While draining, resultText is the expected session id. A result from another session, or
        // one without an id once an id is expected, is rejected; the first non-null id binds both
        // fields.
        if (resultText != null) {
            if (!resultText.equals(nextSessionId)) {
                return 1;
            }
        } else if (nextSessionId != null) {
            resultText = nextSessionId;
            sessionId = nextSessionId;
        }

        final int resultSentenceId = response.getSentenceId();
        // Once a sentence is targeted, only that id passes; otherwise the first id above
        // lastSentenceId becomes the target. Example: with lastSentenceId 4, id 4 is rejected, id
        // 5 is adopted, and a later id 6 is rejected.
        if (sentenceId != -1) {
            if (sentenceId != resultSentenceId) {
                return 1;
            }
        } else if (resultSentenceId > lastSentenceId) {
            sentenceId = resultSentenceId;
        } else {
            return 1;
        }

        boolean isTranslation = "translation".equals(response.getContentType());
        if (!isTranslation || !response.isSentenceEnd()) {
            return 2;
        }

        // A final translation marks its sentence finished and closes the drain.
        pendingSentenceId = -1;
        maxSentenceId = Math.max(maxSentenceId, resultSentenceId);
        active = false;
        resultText = null;
        sentenceId = -1;
        lastSentenceId = -1;
        return 3;
    }

    /**
     * Results from another session are ignored, and a null stored session adopts the incoming id.
     * Only ids above maxSentenceId change state. Example: with maxSentenceId 3, a partial id 4
     * sets pendingSentenceId 4, and its final result raises maxSentenceId to 4 and clears it.
     */
    public final void recordSentence(TranslationChunkResponse response) {
        if (response == null) {
            return;
        }

        String nextSessionId = response.getSessionId();
        if (nextSessionId != null) {
            nextSessionId = nextSessionId.trim();
            if (nextSessionId.isEmpty()) {
                nextSessionId = null;
            }
        }
        boolean sameSession;
        if (sessionId == null) {
            sessionId = nextSessionId;
            sameSession = true;
        } else {
            sameSession = sessionId.equals(nextSessionId);
        }
        if (sameSession) {
            int nextSentenceId = response.getSentenceId();
            if (nextSentenceId > maxSentenceId) {
                boolean ended = "translation".equals(response.getContentType()) && response.isSentenceEnd();
                if (!ended) {
                    pendingSentenceId = nextSentenceId;
                    return;
                }
                maxSentenceId = Math.max(maxSentenceId, nextSentenceId);
                if (pendingSentenceId == nextSentenceId) {
                    pendingSentenceId = -1;
                }
            }
        }
    }

    /**
     * The first id is adopted silently. A different id resets every sentence id and the drain, and
     * true means an active drain was dropped.
     */
    public final boolean updateSessionId(String nextSessionId) {
        if (nextSessionId != null) {
            nextSessionId = nextSessionId.trim();
            if (nextSessionId.isEmpty()) {
                nextSessionId = null;
            }
        }
        if (nextSessionId == null || (sessionId != null && sessionId.equals(nextSessionId))) {
            return false;
        }
        if (sessionId == null) {
            sessionId = nextSessionId;
            if (active && resultText == null) {
                resultText = nextSessionId;
            }
            return false;
        }
        boolean attached = active;
        active = false;
        sessionId = nextSessionId;
        pendingSentenceId = -1;
        maxSentenceId = -1;
        resultText = null;
        sentenceId = -1;
        lastSentenceId = -1;
        return attached;
    }
}
