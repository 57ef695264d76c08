/*
 * Abstract data-binding holder for the activity_play_record screen. Its views are the summary and
 * transcription buttons and status rows, play controls, a speed chooser, a transcript list, a tab
 * row, a title bar, two text views and a waveform view. It also carries three public variable
 * fields, a TranscriptionAdapter, a PlaybackController and a PlaybackViewModel, which are left for
 * subclass binding logic to use. inflate inflates the layout unattached and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.dravelio.base.widget.DropChooseLayout;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;
import com.dravelio.glasses.audio.recording.ui.widget.AudioWaveformView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.recording.ui.TranscriptionAdapter;
import com.dravelio.glasses.R;

public abstract class PlayRecordBinding extends ViewDataBinding {
    public final Button startSummaryButton;

    public final Button transcribeButton;

    public final Button summaryButton;

    public final LinearLayout summaryStatusLayout;

    public final LinearLayout transcriptStatusLayout;

    public final ImageView playImage;

    public final ImageView controlPlayImage;

    public final DropChooseLayout speedChooseLayout;

    public final RecyclerView recordList;

    public final View divider;

    public final LinearLayout tabLayout;

    public final TitleBar titleBar;

    public final TextView summaryTextView;

    public final TextView titleTextView;

    public final AudioWaveformView waveformView;

    /**
     * Public and non-final with no setter here, so each of these three stays null until assigned
     * from outside.
     */
    public TranscriptionAdapter recordViewModel;

    public PlaybackController playerCallback;

    public PlayRecordActivity.PlaybackViewModel playbackState;

    /**
     * The parameter divider1 is stored in divider. Several parameters share a type (three Buttons,
     * three LinearLayouts, two ImageViews, two TextViews), so order mistakes still compile.
     */
    public PlayRecordBinding(DataBindingComponent bindingComponent, View contentView, Button startSummaryButton, Button transcribeButton, Button summaryButton, LinearLayout summaryStatusLayout, LinearLayout transcriptStatusLayout, ImageView playImage, ImageView controlPlayImage, DropChooseLayout speedChooseLayout, RecyclerView recordList, View divider1, LinearLayout tabLayout, TitleBar titleBar, TextView summaryTextView, TextView titleTextView, AudioWaveformView waveformView) {
        // Passes 16 as the count of observable local fields, giving a subclass registration slots
        // 0 to 15.
        super(16, contentView, bindingComponent);
        this.startSummaryButton = startSummaryButton;
        this.transcribeButton = transcribeButton;
        this.summaryButton = summaryButton;
        this.summaryStatusLayout = summaryStatusLayout;
        this.transcriptStatusLayout = transcriptStatusLayout;
        this.playImage = playImage;
        this.controlPlayImage = controlPlayImage;
        this.speedChooseLayout = speedChooseLayout;
        this.recordList = recordList;
        this.divider = divider1;
        this.tabLayout = tabLayout;
        this.titleBar = titleBar;
        this.summaryTextView = summaryTextView;
        this.titleTextView = titleTextView;
        this.waveformView = waveformView;
    }

    public static PlayRecordBinding inflate(LayoutInflater inflater) {
        final DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Unattached inflation with no binding component; the cast throws ClassCastException if
        // the mapper returns another type for this layout.
        final ViewDataBinding view = inflateInternal(inflater, R.layout.activity_play_record, null, false, null);
        return (PlayRecordBinding) view;
    }

}
