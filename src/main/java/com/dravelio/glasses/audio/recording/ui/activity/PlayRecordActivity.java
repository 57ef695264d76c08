/*
 * Plays a saved recording and keeps its transcript highlight, time text and seek bar in step with
 * playback. onPreCreate reads the record from the intent and fetches the view models, which
 * getLoaderConfig and onSetupContent both use. onSetupContent takes one of three paths: play a
 * ready local file, read a converted target file's waveform, or start a conversion through the
 * shared coordinator. Playback progress arrives in updateProgress, which moves the highlighted
 * transcript item and updates the seek bar. onDestroy releases the player, the coordinator
 * listener, the subscriptions, the animators and every view listener that onSetupContent
 * registered.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import com.dravelio.glasses.R;

import androidx.core.view.ViewCompat;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.recording.ui.TranscriptionAdapter;
import ai.assistant.AiEventSubscriber;
import app.background.MediaBatchProcessor;
import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import layout.LayoutSpec;
import bridge.BkPhotoParameter;
import app.audio.convert.RecordAudioConvertCoordinator;
import app.audio.convert.TranscriptionRequester;
import app.audio.convert.TranscriptionTask;
import translation.dialogue.NetworkStateViewModel;
import gyroconfig.ConfigSyncHelper;
import app.ai.history.DeferredTask;
import app.bridge.MultiTaskHandler;
import app.listeners.ViewTouchListener;

import app.observable.ObservableValue;
import player.CompletionListener;
import app.recording.playback.AudioFileReadTask;
import app.recording.playback.LayoutListener;
import app.recording.playback.PlayRecordActivityHolder;
import app.recording.playback.PlayRecordCallbacks;
import app.recording.playback.PlayRecordFileListener;
import app.recording.playback.PlayRecordObserver;
import app.recording.playback.PlayRecordSceneHolder;
import app.recording.playback.PlayRecordSeekListener;
import app.task.TaskRunnable;

import androidx.core.view.WindowCompat;
import app.device.ToastUtils;

import androidx.core.view.WindowInsetsControllerCompat;


import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import audio.AudioDuration;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import com.dravelio.glasses.audio.recording.ui.widget.AudioWaveformView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

public class PlayRecordActivity extends LoaderBaseActivity {
    /**
     * The recording on screen. It is null when the intent carries no "record" extra, and then
     * onSetupContent skips all file loading.
     */
    public Record record;
    public int pendingSeekIndex = 0;
    public static final int INITIAL_INDEX = 0;
    public String recordPath;
    public int recordPosition;
    public String transcriptionPath;
    public String audioUrl;
    /**
     * speedLabels and speedValues are parallel lists: index 2, for example, is the label "1.0x"
     * and the value 1.0f. Keep both lists the same length and order.
     */
    public final ArrayList speedLabels = new ArrayList(Arrays.asList("0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "2.0x"));
    public final ArrayList speedValues = new ArrayList(Arrays.asList(Float.valueOf(0.5f), Float.valueOf(0.75f), Float.valueOf(1.0f), Float.valueOf(1.25f), Float.valueOf(1.5f), Float.valueOf(2.0f)));
    /**
     * A shared singleton. The listener that prepareSource adds to it must be removed in onDestroy,
     * because the coordinator outlives the activity.
     */
    public final RecordAudioConvertCoordinator playerManager = RecordAudioConvertCoordinator.getInstance();
    /**
     * Holds the waveform-read subscriptions. onDestroy clears it so their results are not
     * delivered to a destroyed activity.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The same adapter is bound to the layout as slot 1 and is passed to the transcript PDF
     * export.
     */
    public final TranscriptionAdapter waveformDataProvider = new TranscriptionAdapter();
    /**
     * updateProgress expects these in ascending start-time order, because its search stops at the
     * first item that starts after the position.
     */
    public final ArrayList transcriptionItems = new ArrayList();
    public PlaybackViewModel viewModel;
    public TranscriptionRequester transcriptionViewModel;
    public NetworkStateViewModel statusViewModel;
    public MediaBatchProcessor audioController;
    /**
     * Set by prepareSource. onDestroy passes it to removeListener even when it is still null.
     */
    public PlayRecordFileListener pendingLoadCallback;
    public LinearLayout controlsLayout;
    public AudioWaveformView waveformView;
    public LinearLayout speedLayout;
    public ImageView playIcon;
    public ImageView loadingIcon;
    public SeekBar progressSeekBar;
    public NestedScrollView transcriptScrollView;
    public RecyclerView transcriptList;
    public AppBarLayout appBarLayout;
    public TitleBar titleBar;
    public TextView titleView;
    public TextView durationText;
    public View divider;
    /**
     * Gap in pixels left above a transcript item that scrollToView brings into view. It is read
     * from a dimension resource in onSetupContent.
     */
    public int scrollOffset;
    public TitleObserver mTitleListener;
    public SpeakPositionObserver mIndexListener;
    public DeferredTask scrollRunnable;
    public int maxLines = 10;
    public int retryCount = 0;
    public float speedFactor = Float.NaN;
    /**
     * Stays false until playLocalFile prepares a player. Until then updateProgress leaves the seek
     * bar untouched.
     */
    public boolean isProgressReady = false;
    public boolean isUserScrolling = false;
    public long lastUserScrollTime = 0;
    /**
     * Keeps the unsupported-format toast from onSetupContent to at most one showing per activity
     * instance.
     */
    public boolean hasShownError = false;
    /**
     * -1 means no transcript item is highlighted. updateProgress starts its search at max(0, this
     * value).
     */
    public int currentSpeakIndex = -1;
    /**
     * The last transcription state (below 10) and summary state (10 and up, what the summary tab
     * shows; 10, no summary asked yet, until one is reported) the transcription reported, and the
     * transcript's length in trimmed characters.
     */
    public int transcriptionState;
    public int summaryState = 10;
    public int transcriptionLength;
    /** The summary scene the user picked, set before the summary is requested. */
    public String selectedScene;

    /**
     * Both listeners are kept in fields so that onDestroy can remove exactly these instances.
     */
    public PlayRecordActivityHolder appBarOffsetListener;
    public LayoutListener layoutListener;

    /**
     * Binds the view model as the layout's model, a PlaybackController in slot 7 and the
     * transcription adapter in slot 1. A slot is filled only when the builder has not set it
     * already. viewModel must already be set by onPreCreate, or the layout is built with null.
     */
    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec builder = new LayoutSpec(Integer.valueOf(R.layout.activity_play_record), this.viewModel);
        PlaybackController controller = new PlaybackController(this);
        SparseArray bindingParams = builder.bindingParams;
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, controller);
        }
        if (bindingParams.get(1) == null) {
            bindingParams.put(1, this.waveformDataProvider);
        }
        return builder;
    }

    /**
     * Applies window insets, starts loading the audio, registers the observers, looks up the views
     * and wires the scroll and seek listeners. The view lookups come after the loading calls, so
     * anything those calls do to the views is redone at the end.
     */
    @Override
    public final void onSetupContent() {
        View view = loaderManager.getRoot();
        View footerView = view.findViewById(R.id.llp);
        // A view is recorded only when it exists. views and originalMargins are filled inside the
        // same check, so index i of one matches index i of the other. Each view must have
        // MarginLayoutParams, or the cast fails.
        int[] ids = {R.id.llr, R.id.filter_menu_bar, R.id.ll_input_bar};
        ArrayList views = new ArrayList();
        ArrayList originalMargins = new ArrayList();
        for (int id : ids) {
            View v = view.findViewById(id);
            if (v != null) {
                views.add(v);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                originalMargins.add(Integer.valueOf(((ViewGroup.MarginLayoutParams) lp).bottomMargin));
            }
        }

        MultiTaskHandler multiInsetListener = new MultiTaskHandler(footerView, views, originalMargins, 9);

        ViewCompat.setOnApplyWindowInsetsListener(view, multiInsetListener);
        // Asks for an insets pass now, so the margins are applied at once rather than on the next
        // inset change.
        ViewCompat.requestApplyInsets(view);

        Record record = this.record;
        if (record != null) {
            this.viewModel.titleText.set(record.getFileName());
            this.viewModel.subtitleText.set(this.record.getLastModifiedTime());
            this.viewModel.summaryText.set("00:00 / " + this.record.getTimeDuration());
            boolean allErrorCanDisposable = false;
            if (this.record != null) {
                File sourceFile = new File(this.record.getFilePath());
                // Example: the record is ready and the file at getFilePath exists, so it plays
                // directly. Otherwise an existing target file has its waveform read. If neither
                // file exists, a conversion starts.
                if (this.record.isReady() && sourceFile.exists() && sourceFile.isFile()) {
                    playLocalFile(sourceFile);
                } else {
                    // A null target path becomes "", because constructing a File from a null
                    // String throws NullPointerException.
                    File targetFile = new File(this.record.getTargetPath() == null ? "" : this.record.getTargetPath());
                    if (targetFile.exists() && targetFile.isFile()) {
                        loadWaveform(targetFile);
                    } else {
                        if (this.record != null) {
                            // A convert state of 2, taken from the record or from the coordinator
                            // for the same path, is what triggers the unsupported-format toast
                            // after prepareSource runs.
                            if (this.record.getConvertState() != 2) {
                                String path;
                                // Prefers a non-empty target path, the same rule prepareSource
                                // uses to key its listener, so the query and the listener use the
                                // same path.
                                if (!TextUtils.isEmpty(this.record.getTargetPath())) {
                                    path = this.record.getTargetPath();
                                } else {
                                    path = this.record.getFilePath();
                                }
                                allErrorCanDisposable = this.playerManager.getConvertState(path) == 2;
                            } else {
                                allErrorCanDisposable = true;
                            }
                        }
                        prepareSource();
                        if (allErrorCanDisposable && !this.hasShownError) {
                            this.hasShownError = true;
                            ToastUtils.show(this, R.string.all_file_format_unsupported);
                        }
                    }
                }
            }
        }
        viewModel.playerState.set(new PlayRecordSceneHolder(this));
        statusViewModel.internetState.observe(this, new PlayRecordObserver(this, 0));
        transcriptionViewModel.transcriptionStatus.observe(this, new PlayRecordObserver(this, 1));
        transcriptionViewModel.entityResult.observe(this, new PlayRecordObserver(this, 2));
        PlayRecordCallbacks callbacks = new PlayRecordCallbacks(this);
        waveformDataProvider.clickListener = callbacks;
        transcriptionViewModel.sceneResult.observe(this, new PlayRecordObserver(this, 3));
        transcriptionViewModel.summaryResult.observe(this, new PlayRecordObserver(this, 4));
        View view2 = loaderManager.getRoot();
        appBarLayout = (AppBarLayout) view2.findViewById(R.id.appBar);
        titleBar = (TitleBar) view2.findViewById(R.id.title_bar);
        durationText = (TextView) view2.findViewById(R.id.tv_duration);
        divider = view2.findViewById(R.id.divider);
        controlsLayout = (LinearLayout) view2.findViewById(R.id.llControl);
        waveformView = (AudioWaveformView) view2.findViewById(R.id.waveformView);
        speedLayout = (LinearLayout) view2.findViewById(R.id.llSpeed);
        playIcon = (ImageView) view2.findViewById(R.id.icon_play);
        loadingIcon = (ImageView) view2.findViewById(R.id.icon_loading);
        progressSeekBar = (SeekBar) view2.findViewById(R.id.progress);
        transcriptScrollView = (NestedScrollView) view2.findViewById(R.id.scroll_trancript);
        transcriptList = (RecyclerView) view2.findViewById(R.id.rv_transcript);
        // prepareSource ran before the icons were looked up, and startRotation does nothing for a
        // null icon. This call starts the spinner now if the activity is still loading.
        updateRotation();
        scrollOffset = getResources().getDimensionPixelSize(R.dimen.play_record_top_anchor_margin);
        titleBar.getTitleView().setText((CharSequence) this.viewModel.titleText.mValue);
        TitleBar titleBar = this.titleBar;
        TextView textView = titleBar.getTitleView();
        this.titleView = textView;
        // The title starts fully transparent.
        if (textView != null) {
            textView.setAlpha(0.0f);
        }
        progressSeekBar.setOnSeekBarChangeListener(new PlayRecordSeekListener(this, 0));
        layoutListener = new LayoutListener(this, 0);
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        PlayRecordActivityHolder holder = new PlayRecordActivityHolder(this);
        appBarOffsetListener = holder;
        // AppBarLayout adds a listener only once.
        appBarLayout.addOnOffsetChangedListener(holder);
        mTitleListener = new TitleObserver(this);
        viewModel.titleText.addOnPropertyChangedCallback(mTitleListener);
        mIndexListener = new SpeakPositionObserver(this);
        viewModel.speakIndex.addOnPropertyChangedCallback(mIndexListener);
        transcriptScrollView.setOnTouchListener(new ViewTouchListener(this, 2));
    }

    /**
     * Reads the record and its list position from the intent; the position is -1 when the extra is
     * absent. Then fetches the three view models. The transcription and network-state view models
     * also observe the activity lifecycle.
     */
    @Override
    public final void onPreCreate() {
        Intent intent = getIntent();
        if (intent != null) {
            record = (Record) intent.getSerializableExtra("record");
            recordPosition = intent.getIntExtra("record_position", -1);
        }
        ConfigSyncHelper taskDispatcher = taskQueue;
        viewModel = taskDispatcher.getViewModel(this, PlaybackViewModel.class);
        transcriptionViewModel = taskDispatcher.getViewModel(this, TranscriptionRequester.class);
        getLifecycle().addObserver(transcriptionViewModel);
        statusViewModel = taskDispatcher.getViewModel(this, NetworkStateViewModel.class);
        getLifecycle().addObserver(statusViewModel);
    }

    /**
     * Edge-to-edge is switched on before super.onCreate, so the content draws behind the system
     * bars and the insets listener in onSetupContent sets the margins. Passing false draws
     * light-coloured status bar icons.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View view = getWindow().getDecorView();
        // The compat controller uses the window's own insets controller from API 30 on.
        WindowInsetsControllerCompat insetsListener = new WindowInsetsControllerCompat(window, view);
        insetsListener.setAppearanceLightStatusBars(false);
    }

    /**
     * Every removal is guarded by a null check, so it does nothing if that view or listener was
     * never set. The animators are cancelled and the icons set back to upright.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        MediaBatchProcessor processor = audioController;
        if (processor != null) {
            processor.releasePlayer();
        }

        PlayRecordFileListener listener = pendingLoadCallback;
        playerManager.removeListener(listener);

        disposables.clear();

        stopRotation(playIcon, playIconAnimator);
        playIconAnimator = null;

        stopRotation(loadingIcon, loadingIconAnimator);
        loadingIconAnimator = null;

        if (appBarLayout != null) {
            if (appBarOffsetListener != null) {
                appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener);
            }
            if (layoutListener != null) {
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }

        if (viewModel != null) {
            if (mTitleListener != null) {
                viewModel.titleText.removeOnPropertyChangedCallback(mTitleListener);
            }
            if (mIndexListener != null) {
                viewModel.speakIndex.removeOnPropertyChangedCallback(mIndexListener);
            }
        }

        if (progressSeekBar != null) {
            progressSeekBar.setOnSeekBarChangeListener(null);
        }
        if (transcriptScrollView != null) {
            transcriptScrollView.setOnTouchListener(null);
        }
        if (transcriptList != null && scrollRunnable != null) {
            transcriptList.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Returns false while loading, with no audio controller or with no record. Otherwise the
     * result is the record's ready flag; the MediaPlayer itself is not queried.
     */
    public final boolean isPlaying() {
        if (Boolean.TRUE.equals(viewModel.isLoading.mValue) || audioController == null || record == null) {
            return false;
        }
        return record.isReady();
    }

    /**
     * Marks the activity as loading, clears searchText and registers the coordinator listener
     * under the target path, or under the file path when the target path is empty. It then
     * converts from the source path. If the source file is missing, it undoes the loading state
     * and shows a toast, and the listener stays registered until onDestroy.
     */
    public final void prepareSource() {
        viewModel.isLoading.set(Boolean.TRUE);
        updateRotation();
        setLoading(true);
        viewModel.searchText.set("");

        Record record = this.record;
        if (record == null) {
            return;
        }

        final String path = TextUtils.isEmpty(record.getTargetPath()) ? record.getFilePath() : record.getTargetPath();

        pendingLoadCallback = new PlayRecordFileListener(this, path);
        playerManager.addListener(path, pendingLoadCallback);
        // A null source path becomes "", so the File constructor never gets null.
        final File sourceFile = new File(record.getSourcePath() != null ? record.getSourcePath() : "");
        if (sourceFile.exists() && sourceFile.isFile()) {
            playerManager.startConvert(sourceFile, pendingLoadCallback);
        } else {
            viewModel.isLoading.set(Boolean.FALSE);
            updateRotation();
            setLoading(false);
            ToastUtils.show(this, R.string.forbidden_path);
        }
    }

    /**
     * Sets isSeeking. updateRotation only reads isLoading, so the call here just refreshes the
     * spinner to match it.
     */
    public final void setLoading(boolean loading) {
        viewModel.isSeeking.set(loading);
        updateRotation();
    }

    /**
     * Reads the file on an io thread and delivers the result to BkPhotoParameter on the main
     * thread. Errors go to PlayRecordCallbacks. A missing file does nothing. The subscription is
     * added to disposables so onDestroy can cancel it.
     */
    public final void loadWaveform(final File audioFile) {
        if (audioFile != null && audioFile.exists() && audioFile.isFile()) {
            AudioFileReadTask readTask = new AudioFileReadTask(audioFile);
            LambdaObserver consumer = (LambdaObserver) Observable.fromCallable(readTask).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BkPhotoParameter(16, this, audioFile), new PlayRecordCallbacks(this), Functions.EMPTY_ACTION);
            disposables.add(consumer);
        }
    }

    /**
     * Falls back to prepareSource when the file is missing. Otherwise it points the record's file
     * and target paths at this file and sets its convert state to 0. It then replaces any earlier
     * controller, after releasing it, with a new MediaPlayer-backed one.
     */
    public final void playLocalFile(final File audioFile) {
        if (audioFile == null || !audioFile.exists() || !audioFile.isFile()) {
            prepareSource();
            return;
        }
        viewModel.isLoading.set(Boolean.FALSE);
        updateRotation();
        this.record.setConvertState(0);
        this.record.setFilePath(audioFile.getAbsolutePath());
        this.record.setTargetPath(audioFile.getAbsolutePath());
        final String audioSource = audioFile.getAbsolutePath();
        MediaBatchProcessor processor = this.audioController;
        if (processor != null) {
            processor.releasePlayer();
        }
        MediaBatchProcessor processor2 = new MediaBatchProcessor(6);
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        // The controller gets a main-looper Handler, so its work runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        processor2.pending = handler;
        processor2.results = new TaskRunnable(processor2, 28);
        this.audioController = processor2;
        PlayRecordCallbacks listener = new PlayRecordCallbacks(this);
        processor2.buffer = listener;
        final PlayRecordCallbacks callbacks = new PlayRecordCallbacks(this);
        processor2.target = callbacks;

        try {
            // Releases anything the new controller holds before it creates its MediaPlayer.
            processor2.releasePlayer();
            processor2.owner = new MediaPlayer();
            // MediaPlayer does not need the descriptor after setDataSource returns, so
            // try-with-resources can close the stream once prepare() finishes.
            try (FileInputStream fileInputStream = new FileInputStream(audioSource)) {
                ((MediaPlayer) processor2.owner).setDataSource(fileInputStream.getFD());
                ((MediaPlayer) processor2.owner).prepare();
            }
            // The player is prepared: from here on the seek bar follows its position.
            isProgressReady = true;
            PlayRecordCallbacks listener0 = (PlayRecordCallbacks) processor2.buffer;
            if (listener0 != null) {
                PlayRecordCallbacks playRecordListener = listener0;
                // Reports position 0 with the prepared duration, so the time text and seek bar
                // show the full length before playback starts.
                playRecordListener.onPlaybackProgress(0L, ((MediaPlayer) processor2.owner).getDuration());
            }
            processor2.flag = false;
            ((MediaPlayer) processor2.owner).setOnCompletionListener(new CompletionListener(processor2));
        } catch (IOException e) {
            // An IOException releases the unprepared player and tells the user. The view-model
            // updates and the transcription request below still run.
            Log.e("AudioController", "Error loading audio file", e);
            processor2.releasePlayer();
            this.audioController = null;
            ToastUtils.show(this, R.string.all_file_format_unsupported);
        }
        // searchText ends up holding the playing file's absolute path.
        viewModel.errorText.set(new PlaybackCallbackHolder(this));
        viewModel.searchText.set(audioFile.getAbsolutePath());
        TranscriptionRequester taskViewModel = this.transcriptionViewModel;
        String path = audioFile.getAbsolutePath();
        taskViewModel.getClass();
        TranscriptionTask task = new TranscriptionTask(taskViewModel, path, 0);
        // Asks for this file's transcription on an io thread, whether or not the player loaded.
        Observable.create(task).subscribeOn(Schedulers.io()).subscribe(new AiEventSubscriber(path, 1));
    }

    /**
     * Clamps the position, moves the transcript highlight to the item being spoken and updates the
     * time text and seek bar. Example with total 65000 ms: a position of 70000 gives
     * roundToSecond(65000), and a position of -20 gives 0.
     */
    public final void updateProgress(long currentNum, long totalNum) {
        long progress;
        long progress2;
        long maxSeekBarProgress = AudioDuration.roundToSecond(totalNum);
        long maxActualProgress = AudioDuration.roundToSecond(totalNum);
        if (maxActualProgress <= 0) {
            progress2 = 0;
        } else if (currentNum < totalNum) {
            long progress3 = Math.max(0L, currentNum);
            progress2 = Math.min(progress3, maxActualProgress);
        } else {
            progress2 = maxActualProgress;
        }
        long progress4 = Math.max(0L, currentNum);
        // Clamps the position to 0..total when total is positive, and otherwise only floors it at
        // 0. For example, total 0 and position 1200 leave 1200.
        long currentIndex = totalNum > 0 ? Math.min(progress4, totalNum) : progress4;
        ArrayList arrayList = this.transcriptionItems;
        if (!arrayList.isEmpty()) {
            int targetIndex = -1;
            int listSize = arrayList.size();
            // An item matches when its start is at or before the position and the next item's
            // start is after it. A null start counts as 0, and the last item's next start is
            // Long.MAX_VALUE. Example: starts 0, 4000, 9000, position 5000, search from 0. Item 0
            // is skipped because 5000 reaches 4000, and item 1 matches.
            int startSearchIndex = Math.max(0, this.currentSpeakIndex);
            // Search forward from the current item; the first item starting after the position ends the search.
            for (int i = startSearchIndex; i < listSize; i++) {
                RecordingTranscriptionItem currentTranscriptionItem = (RecordingTranscriptionItem) arrayList.get(i);
                Object startTimeValue = currentTranscriptionItem.startTime.mValue;
                long currStart = startTimeValue != null ? ((Integer) startTimeValue).intValue() : 0L;
                int compareResult = Long.compare(currStart, currentIndex);
                if (compareResult <= 0) {
                    long nextStart = i < listSize + (-1) ? ((RecordingTranscriptionItem) arrayList.get(i + 1)).startTime.mValue != null ? ((Integer) ((RecordingTranscriptionItem) arrayList.get(i + 1)).startTime.mValue).intValue() : 0L : Long.MAX_VALUE;
                    // Skips the item once the position has reached the next item's start.
                    if (compareResult > 0 || currentIndex >= nextStart) {
                    } else {
                        targetIndex = i;
                        break;
                    }
                } else {
                    break;
                }
            }
            // Not found ahead: search the items before the current one.
            if (targetIndex < 0) {
                for (int i2 = 0; i2 < startSearchIndex; i2++) {
                    RecordingTranscriptionItem currentTranscriptionItem2 = (RecordingTranscriptionItem) arrayList.get(i2);
                    Object startTimeValue2 = currentTranscriptionItem2.startTime.mValue;
                    long currStart2 = startTimeValue2 != null ? ((Integer) startTimeValue2).intValue() : 0L;
                    if (currStart2 > currentIndex) {
                        break;
                    }
                    long nextStart2 = i2 < listSize + (-1) ? ((RecordingTranscriptionItem) arrayList.get(i2 + 1)).startTime.mValue != null ? ((Integer) ((RecordingTranscriptionItem) arrayList.get(i2 + 1)).startTime.mValue).intValue() : 0L : Long.MAX_VALUE;
                    if (currStart2 <= currentIndex && currentIndex < nextStart2) {
                        targetIndex = i2;
                        break;
                    }
                }
            }
            // The highlight changes only when a different item matched. If the position is before
            // every start, for example 100 when the first item starts at 500, the old highlight
            // stays.
            if (targetIndex >= 0 && targetIndex != this.currentSpeakIndex) {
                app.format.LogFormatter.format(targetIndex, "newSpeakPosition: ");
                int oldIndex = this.currentSpeakIndex;
                if (oldIndex >= 0 && oldIndex < listSize) {
                    ((RecordingTranscriptionItem) arrayList.get(oldIndex)).playing.set(Boolean.FALSE);
                }
                ((RecordingTranscriptionItem) arrayList.get(targetIndex)).playing.set(Boolean.TRUE);
                this.currentSpeakIndex = targetIndex;
                viewModel.speakIndex.set(Integer.valueOf(targetIndex));
            }
        }
        viewModel.positionMillis.set(Long.valueOf(progress2));

        // Recomputes the same clamped value from the same inputs, for the time text.
        long maxSeekBarProgress2 = AudioDuration.roundToSecond(totalNum);
        long maxActualProgress2 = AudioDuration.roundToSecond(totalNum);
        if (maxActualProgress2 <= 0) {
            progress = 0;
        } else if (currentNum < totalNum) {
            long progress5 = Math.max(0L, currentNum);
            progress = Math.min(progress5, maxActualProgress2);
        } else {
            progress = maxActualProgress2;
        }

        String currentString = AudioDuration.format(progress);
        String totalString = AudioDuration.format(maxSeekBarProgress2);
        viewModel.summaryText.set(currentString + " / " + totalString);

        // Once the player is prepared, the seek bar's max follows the rounded total and is reset
        // only when it changes. Its progress gets the clamped position.
        if (progressSeekBar != null && isProgressReady) {
            int currentMax = progressSeekBar.getMax();
            int newMax = (int) maxSeekBarProgress;
            if (currentMax != newMax) {
                progressSeekBar.setMax(newMax);
            }
            progressSeekBar.setProgress((int) progress2);
        }
    }

    /**
     * Finds v's offset inside the scroll content as scrollY + (viewTop - listTop) and subtracts
     * scrollOffset, with a floor of 0. It also scrolls back to horizontal 0. Example: scrollY 300,
     * viewTop 900, listTop 200 and scrollOffset 100 give a target of 900, so it scrolls by 600.
     */
    public final void scrollToView(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int viewTop = location[1];
        int[] listPos = new int[2];
        transcriptScrollView.getLocationInWindow(listPos);
        int listTop = listPos[1];
        int y = transcriptScrollView.getScrollY() + (viewTop - listTop);
        int targetY = y - scrollOffset;
        transcriptScrollView.smoothScrollBy(0 - transcriptScrollView.getScrollX(), Math.max(0, targetY) - transcriptScrollView.getScrollY());
    }

    /**
     * The running spinner animators, or null when stopped.
     */
    public ObjectAnimator playIconAnimator;
    public ObjectAnimator loadingIconAnimator;

    /**
     * Spinning depends on isLoading alone. Both icons start and stop together.
     */
    public final void updateRotation() {
        if (Boolean.TRUE.equals(viewModel.isLoading.mValue)) {
            playIconAnimator = startRotation(playIcon, playIconAnimator);
            loadingIconAnimator = startRotation(loadingIcon, loadingIconAnimator);
        } else {
            stopRotation(playIcon, playIconAnimator);
            playIconAnimator = null;

            stopRotation(loadingIcon, loadingIconAnimator);
            loadingIconAnimator = null;
        }
    }

    /**
     * Returns the given animator unchanged when the icon is null or the animator is already
     * running, so repeated calls never stack animations. Otherwise it makes one linear
     * counter-clockwise turn every 900 ms, repeating forever.
     */
    public static ObjectAnimator startRotation(ImageView icon, ObjectAnimator animator) {
        if (icon == null) return animator;
        if (animator != null && animator.isRunning()) return animator;

        ObjectAnimator newAnimator = ObjectAnimator.ofFloat(icon, View.ROTATION, 0f, -360f);
        newAnimator.setDuration(900);
        newAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        newAnimator.setInterpolator(new LinearInterpolator());
        newAnimator.start();
        return newAnimator;
    }

    /**
     * Cancels the animator and sets the icon back to 0 degrees, so it is not left stopped
     * mid-turn.
     */
    public static void stopRotation(ImageView icon, ObjectAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
        if (icon != null) {
            icon.setRotation(0f);
        }
    }

    public static boolean isNotPlayable(PlayRecordActivity activity) {
        return !activity.isPlaying();
    }

    /**
     * Observable state written by the activity and bound through the layout. summaryText holds
     * "current / total", and speakIndex mirrors currentSpeakIndex. errorText is given a
     * PlaybackCallbackHolder in playLocalFile. isSeeking follows setLoading.
     */
    public static class PlaybackViewModel extends ActivityViewModel {
        public final ObservableValue titleText = new ObservableValue("");
        public final ObservableValue subtitleText = new ObservableValue("");
        public final ObservableValue summaryText = new ObservableValue("");
        public final ObservableValue isEditing = new ObservableValue(Boolean.FALSE);
        public final ObservableValue isLoading = new ObservableValue(Boolean.FALSE);
        public final ObservableValue playIconRes = new ObservableValue(R.drawable.play_record_play_48px);
        public final ObservableValue speedText = new ObservableValue("1.0x");
        public final ObservableValue errorText = new ObservableValue(null);
        public final ObservableValue isSeeking = new ObservableValue(Boolean.FALSE);
        public final ObservableValue playerState = new ObservableValue(null);
        public final ObservableValue searchText = new ObservableValue("");
        public final ObservableValue positionMillis = new ObservableValue(0L);
        public final ObservableValue isPlayingState = new ObservableValue(Boolean.FALSE);
        public final ObservableValue currentIndex = new ObservableValue(0);
        public final ObservableValue selectedIndex = new ObservableValue(0);
        public final ObservableValue speakIndex = new ObservableValue(-1);
        public final ObservableValue transcriptText = new ObservableValue("");
        /** Follows the network state: false while the phone has internet (PlayRecordObserver kind 0). */
        public final ObservableValue contentVisible = new ObservableValue(Boolean.TRUE);
    }
}
