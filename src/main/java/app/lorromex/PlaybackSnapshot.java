/*
 * Immutable playback status for one prompter file, returned by PlaybackStateHolder.getState and
 * read by the session runtime to pick resume rows and to publish state for files with a positive
 * id.
 */
package app.lorromex;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public final class PlaybackSnapshot {
    public final int curRow;
    public final int fileId;
    public final String fileName;
    public final int pageCount;
    public final long playTimeMs;
    public final int stampId;
    public final PrompterSession.State state;
    public final int rowLimit;
    public final int wordCount;

    /**
     * Clamps counts, row, play time and row limit to zero or more and maps a null state to IDLE,
     * so a curRow of -3 is stored as 0; fileId and stampId are kept as given.
     */
    public PlaybackSnapshot(int fileId, String fileName, int wordCount, int pageCount, PrompterSession.State state, int curRow, int stampId, long playTimeMs, int rowLimit) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.wordCount = Math.max(0, wordCount);
        this.pageCount = Math.max(0, pageCount);
        this.state = state == null ? PrompterSession.State.IDLE : state;
        this.curRow = Math.max(0, curRow);
        this.stampId = stampId;
        this.playTimeMs = Math.max(0L, playTimeMs);
        this.rowLimit = Math.max(0, rowLimit);
    }

    public static PlaybackSnapshot idle() {
        // The empty snapshot has no file name, every count at zero and a stampId of -1.
        return new PlaybackSnapshot(0, null, 0, 0, PrompterSession.State.IDLE, 0, -1, 0L, 0);
    }

    /**
     * True for CONNECTING, CONNECTED, LISTENING and PAUSED; IDLE and every other state count as
     * inactive.
     */
    public final boolean isActive() {
        PrompterSession.State state = PrompterSession.State.CONNECTING;
        PrompterSession.State state2 = this.state;
        return state2 == state || state2 == PrompterSession.State.CONNECTED || state2 == PrompterSession.State.LISTENING || state2 == PrompterSession.State.PAUSED;
    }
}
