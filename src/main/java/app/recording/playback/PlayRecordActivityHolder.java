package app.recording.playback;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

public final class PlayRecordActivityHolder {

    public final PlayRecordActivity activity;

    public PlayRecordActivityHolder(PlayRecordActivity playRecordActivity) {
        this.activity = playRecordActivity;
    }
}
