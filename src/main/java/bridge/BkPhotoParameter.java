package bridge;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

/**
 * Kind 16: the playback screen's recording file has been read (PlayRecordActivity.loadWaveform);
 * its length, "mm:ss", becomes the record's duration and the summary, and the file is set up for
 * playback, which shows its waveform.
 */
public final class BkPhotoParameter implements Consumer<Object> {
    public final int kind;
    public final Object target;
    public final Object argument;

    public BkPhotoParameter(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void accept(Object value) {
        PlayRecordActivity activity = (PlayRecordActivity) this.target;
        String duration = (String) value;
        if (activity.record != null) {
            activity.record.setTimeDuration(duration);
        }
        activity.viewModel.summaryText.set("00:00 / " + duration);
        activity.playLocalFile((File) this.argument);
    }
}
