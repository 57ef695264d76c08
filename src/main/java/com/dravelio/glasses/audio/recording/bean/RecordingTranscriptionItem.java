/*
 * Builds one row of a recording transcript as bindable observable values, with everything computed
 * once in the constructor. The speaker index picks an avatar and a text colour from two parallel
 * tables, both wrapped by modulo. The start time in milliseconds is turned into an
 * hours:minutes:seconds label. The raw speaker, times, texts and playing flag are stored as given.
 */
package com.dravelio.glasses.audio.recording.bean;

import androidx.core.content.ContextCompat;

import android.graphics.drawable.Drawable;

import app.util4.ImageBackupUtils;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;
import com.dravelio.glasses.R;

public class RecordingTranscriptionItem extends ActivityViewModel {

    // 说话人头像
    private static final int[] SPEAKER_ICONS = {
            R.drawable.ic_speaker_8,
            R.drawable.ic_speaker_1,
            R.drawable.ic_speaker_2,
            R.drawable.ic_speaker_3,
            R.drawable.ic_speaker_4,
            R.drawable.ic_speaker_5,
            R.drawable.ic_speaker_6,
            R.drawable.ic_speaker_7,
    };

    // 说话人头像对应的文字颜色
    private static final int[] SPEAKER_COLORS = {
            R.color.speaker_color_1,
            R.color.speaker_color_2,
            R.color.speaker_color_3,
            R.color.speaker_color_4,
            R.color.speaker_color_5,
            R.color.speaker_color_6,
            R.color.speaker_color_7,
            R.color.speaker_color_8,
    };

    /**
     * Holds the Drawable chosen in the constructor; null only before it is set.
     */
    public final ObservableValue speakerIcon = new ObservableValue(null);
    public final ObservableValue speakerText = new ObservableValue("");
    public final ObservableValue speakerColor = new ObservableValue(0);
    public final ObservableValue speaker = new ObservableValue(0);
    public final ObservableValue startTime = new ObservableValue(0);
    public final ObservableValue duration = new ObservableValue("");
    public final ObservableValue totalDuration = new ObservableValue(0);
    public final ObservableValue text = new ObservableValue("");
    public final ObservableValue translationText = new ObservableValue("");
    public final ObservableValue playing = new ObservableValue(false);

    public RecordingTranscriptionItem(int speaker, int startTime, int totalDuration, String text, String translationText, boolean playing) {
        // The index wraps at 8, so speaker 9 gets index 1, ic_speaker_1. Speaker 0 gets
        // ic_speaker_8 here but speaker_color_1 below. A negative speaker leaves a negative
        // remainder, which is outside the array.
        Drawable drawable = ContextCompat.getDrawable(ImageBackupUtils.appContext.getApplicationContext(), SPEAKER_ICONS[speaker % SPEAKER_ICONS.length]);
        this.speakerIcon.set(drawable);
        // The label is the localized prefix plus the raw number, so speaker 3 ends in "3".
        this.speakerText.set(ImageBackupUtils.appContext.getApplicationContext().getString(R.string.speaker_prefix) + speaker);
        this.speakerColor.set(ContextCompat.getColor(ImageBackupUtils.appContext.getApplicationContext(), SPEAKER_COLORS[speaker % SPEAKER_COLORS.length]));
        this.speaker.set(speaker);
        this.startTime.set(startTime);
        this.totalDuration.set(totalDuration);
        // 开始时间格式化为 时:分:秒
        int seconds = startTime / 1000;
        // Example: startTime 3725000 gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as
        // "01:02:05". Hours are not wrapped at 24.
        this.duration.set(String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
        this.text.set(text);
        this.translationText.set(translationText);
        this.playing.set(playing);
    }
}
