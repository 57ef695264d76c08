package com.dravelio.glasses.home.media;

/**
 * What the download bars show of the glasses' media import, published by MediaImportSessionState.
 * stage: 1 HIDDEN, 2 FOUND, 3 CONNECTING, 4 DOWNLOADING, 5 PROCESSING, 6 SUCCESS, 7 FAILED.
 */
public final class MediaFeatureState {
    public final int stage;
    public final boolean connected;
    public final boolean mediaPresent;
    public final boolean audioPresent;
    public final int totalCount;
    public final int doneCount;
    public final int progressPercent;
    public final int speedKb;
    public final String label;
    public final long sessionId;
    public final long revision;

    public MediaFeatureState(int stage, boolean connected, boolean mediaPresent, boolean audioPresent, int totalCount,
                             int doneCount, int progressPercent, int speedKb, String label, long sessionId, long revision) {
        this.stage = stage;
        this.connected = connected;
        this.mediaPresent = mediaPresent;
        this.audioPresent = audioPresent;
        this.totalCount = totalCount;
        this.doneCount = doneCount;
        this.progressPercent = progressPercent;
        this.speedKb = speedKb;
        this.label = label;
        this.sessionId = sessionId;
        this.revision = revision;
    }

    /**
     * Whether the bar of a screen shows: scope 1 (home) shows every visible stage; scope 2 (media)
     * and 3 (audio) show found files of their own kind, and every stage of a running or finished
     * import.
     */
    public final boolean isScopeActive(int scope) {
        if (stage == 1) {
            return false;
        }
        if (scope == 1 || stage != 2) {
            return true;
        }
        return scope == 2 ? mediaPresent : audioPresent;
    }
}
