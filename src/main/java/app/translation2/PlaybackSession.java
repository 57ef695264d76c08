/*
 * Records whether playback is running, the session it is bound to, and a generation counter;
 * matchesSession requires all three to match, with blank ids compared as null.
 */
package app.translation2;

public final class PlaybackSession {

    public boolean active;
    public String sessionId;
    public long generation;

    public final boolean matchesSession(long expectedGeneration, String expectedSessionId) {
        if (!active || generation != expectedGeneration) {
            return false;
        }
        if (expectedSessionId != null) {
            expectedSessionId = expectedSessionId.trim();
            if (expectedSessionId.isEmpty()) {
                expectedSessionId = null;
            }
        }
        return sessionId == null ? expectedSessionId == null : sessionId.equals(expectedSessionId);
    }
}
