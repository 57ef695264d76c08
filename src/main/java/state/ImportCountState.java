package state;

import com.dravelio.glasses.home.media.MediaFeatureState;

import media.download.DownloadStatus;

/**
 * The media import's counts: the download status of the current session, the files the glasses
 * report (live counts, and the saved counts kept while an import runs or after it failed) and the
 * connection. snapshot() turns them into what the download bars show.
 */
public final class ImportCountState {
    public final int kind;
    public Object status;
    public long minSessionId;
    public int mediaCount;
    public int audioCount;
    public int savedMediaCount;
    public int savedAudioCount;
    public boolean connected;
    public boolean importing;

    public ImportCountState(int kind) {
        this.kind = kind;
    }

    public final void setConnection(boolean connected, boolean importing) {
        this.connected = connected;
        this.importing = importing;
    }

    /**
     * Status states 2 (connecting), 3 (downloading) and 4-5 (processing) show as such; a success
     * (6) or failure (7) shows until its deadline; otherwise files reported while connected show as
     * found. A failed import counts the saved files, which a retry starts from.
     */
    public final MediaFeatureState snapshot() {
        DownloadStatus current = (DownloadStatus) status;
        long now = System.currentTimeMillis();
        boolean shown = current.deadline == 0L || now < current.deadline;
        int media = mediaCount;
        int audio = audioCount;
        int stage;
        switch (current.state) {
            case 2:
                stage = 3;
                break;
            case 3:
                stage = 4;
                break;
            case 4:
            case 5:
                stage = 5;
                break;
            case 6:
                stage = shown ? 6 : 1;
                break;
            case 7:
                media = savedMediaCount;
                audio = savedAudioCount;
                stage = shown ? 7 : 1;
                break;
            default:
                stage = 1;
                break;
        }
        int total = current.total > 0 ? current.total : media + audio;
        if (stage == 1 && connected && media + audio > 0) {
            stage = 2;
            total = media + audio;
        }
        return new MediaFeatureState(stage, connected, media > 0, audio > 0, total, current.downloaded,
                current.progress, current.speedKb, current.deviceAddress, current.sessionId, current.revision);
    }
}
