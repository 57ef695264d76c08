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

/**
 * Base binding for the play record screen. It holds fifteen views and three variables that the
 * implementing class fills in.
 */
public abstract class PlayRecordBinding extends ViewDataBinding {
    public final Button saveButton;

    public final Button deleteButton;

    public final Button playButton;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    public final ImageView playImage;

    public final ImageView stopImage;

    public final DropChooseLayout chooseLayout;

    public final RecyclerView recordList;

    public final View divider;

    public final LinearLayout bottomBar;

    public final TitleBar titleBar;

    public final TextView timeView;

    public final TextView durationView;

    public final AudioWaveformView waveformView;

    /**
     * Public variable fields: assigning one directly does not mark the binding dirty or request a
     * rebind.
     */
    public TranscriptionAdapter recordViewModel;

    public PlaybackController playerCallback;

    public PlayRecordActivity.PlaybackViewModel playbackState;

    /**
     * contentView is the root, and the divider field comes from divider1. Views are stored as
     * given, with no null checks.
     */
    public PlayRecordBinding(DataBindingComponent bindingComponent, View contentView, Button saveButton, Button deleteButton, Button playButton, LinearLayout leftPanel, LinearLayout rightPanel, ImageView playImage, ImageView stopImage, DropChooseLayout chooseLayout, RecyclerView recordList, View divider1, LinearLayout bottomBar, TitleBar titleBar, TextView timeView, TextView durationView, AudioWaveformView waveformView) {
        super(16, contentView, bindingComponent);
        this.saveButton = saveButton;
        this.deleteButton = deleteButton;
        this.playButton = playButton;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.playImage = playImage;
        this.stopImage = stopImage;
        this.chooseLayout = chooseLayout;
        this.recordList = recordList;
        this.divider = divider1;
        this.bottomBar = bottomBar;
        this.titleBar = titleBar;
        this.timeView = timeView;
        this.durationView = durationView;
        this.waveformView = waveformView;
    }

    public static PlayRecordBinding inflate(LayoutInflater inflater) {
        final DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates detached with no parent. The cast fails with ClassCastException if another
        // binding type owns the layout.
        final ViewDataBinding view = inflateInternal(inflater, R.layout.activity_play_record, null, false, null);
        return (PlayRecordBinding) view;
    }

}
