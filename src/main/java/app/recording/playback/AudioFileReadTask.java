package app.recording.playback;

import audio.AudioDuration;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.audio.record.RecordManager;

/**
 * With mode 0 the file goes through AudioDuration. With mode 1 it is built into a ready record, and the
 * RecordManager argument is not kept.
 */
public final class AudioFileReadTask implements Callable {
    public final int mode;
    public final File file;

    public AudioFileReadTask(RecordManager recordManager, File file) {
        this.mode = 1;
        this.file = file;
    }

    public AudioFileReadTask(File file) {
        this.mode = 0;
        this.file = file;
    }

    @Override
    public final Object call() throws IOException {
        File file = this.file;
        switch (mode) {
            case 0:
                int i = PlayRecordActivity.INITIAL_INDEX;
                return AudioDuration.format(AudioDuration.roundToSecond(AudioDuration.ofFile(file)));
            default:
                return RecordManager.buildReadyRecord(file);
        }
    }
}
