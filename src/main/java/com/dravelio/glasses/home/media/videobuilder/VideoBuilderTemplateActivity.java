/*
 * Previews a video assembled from the clip paths passed in the launching intent, letting the user
 * pick a template, a colour filter and the volume before building it. initView reads the intent
 * extras, registers a volume receiver and an EventBus subscription, and sets up two horizontal
 * option lists and three tabs. loadData then fills the view model with the clip list, five filter
 * options and the parsed templates. It relies on initView having run first, since it calls
 * optionAdapter and reads audioManager. refreshPreview turns the selected template and aspect
 * ratio into a request key, then either reuses a cached preview file or runs a VideoBuildTask on
 * the io scheduler, with results delivered on the main thread to EnginePreviewCallback. The
 * MediaPlayer, Surface, preview and material caches, receiver and EventBus registration are shared
 * state, all released in onDestroy.
 */
package com.dravelio.glasses.home.media.videobuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import media.adapter.OptionAdapter;
import app.base.BindingViewModelActivity;
import com.google.gson.Gson;
import app.databinding.VideoPreviewBinding;
import app.aihistory.ClickHandler;
import app.aihistory.DialogDismissListener;
import app.model2.IntPair;
import json.JsonUtils;
import app.listeners.BackPressedCallback;
import app.log.AppLog;
import media.model.VideoTemplate;
import dispatch.DispatchRunnable;
import com.google.android.material.tabs.TabLayout;
import tabs.TabSelectedListener;
import video.template.VideoTemplateParser;
import app.util.AppUtils;
import app.volume.VolumeChangeReceiver;

import com.dravelio.glasses.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoBuilderTemplateActivity extends BindingViewModelActivity<VideoPreviewBinding, VideoBuilderViewModel> {
    private static final String TAG = "VideoBuilderTemplate";
    /** Read by the screen's callbacks as they start; it carries no value of its own. */
    public static final int INIT_MARKER = 0;
    /**
     * DEFAULT_MODE equals MODE_THUMBNAIL, so showPanel(DEFAULT_MODE) in initView opens on the
     * thumbnail list.
     */
    private final static int DEFAULT_MODE = 0;
    private final static int MODE_THUMBNAIL = 0;
    private final static int MODE_LIST = 1;
    private final static int MODE_CONTROLS = 2;

    public OptionAdapter optionAdapter;
    public OptionAdapter thumbnailAdapter;

    /**
     * A JSON array of clip paths that loadData parses with Gson into viewModel.clips.
     */
    public String mediaPaths;
    public String materialVideoPath;
    public String landscapeMaterialPath;
    public String portraitMaterialPath;
    public String firstPreviewPath;
    public ArrayList<String> clipSelections;
    /**
     * The elapsedRealtime at which a build's timing starts, with 0 meaning unset. refreshPreview
     * uses it instead of the current time when it is set, then resets it to 0.
     */
    public long startTimeMillis;
    /**
     * When pendingTitle is empty, this picks which of two fixed labels refreshPreview hands to the
     * build callbacks.
     */
    public boolean templateChanged;
    /**
     * A one-shot label: refreshPreview uses it as the build message if it is non-empty, then
     * always clears it.
     */
    public String pendingTitle;
    /**
     * Holds the last template|aspect key. Because every real key contains "|", the initial empty
     * string never matches, so the first refreshPreview call always proceeds.
     */
    public String lastRequestKey = "";
    public MediaPlayer mediaPlayer;
    public Surface previewSurface;
    /**
     * Observer of the build in flight, kept so cancelBuild can dispose it before a new build
     * starts or on destroy.
     */
    public LambdaObserver buildObserver;
    /**
     * Keyed by the title loadData derives from each template's backgrounds. refreshPreview looks
     * up the selected option's path here.
     */
    public final HashMap<String, VideoTemplate> templateByTitle = new HashMap<>();
    /**
     * Maps a request key to a preview file. refreshPreview uses an entry only while its file still
     * exists, and onDestroy deletes every non-empty path.
     */
    public final HashMap<String, String> previewCache = new HashMap<>();
    /**
     * Its values are file paths that onDestroy deletes, logging whether each delete succeeded.
     */
    public final HashMap<String, String> materialCache = new HashMap<>();
    public AudioManager audioManager;
    public VolumeChangeReceiver volumeReceiver;
    /**
     * Prevents a second registration in initView and lets onDestroy unregister exactly once.
     */
    public boolean volumeReceiverRegistered;
    /**
     * While true, onVolumeChangeEvent ignores system volume changes so they don't fight the user's
     * drag.
     */
    public boolean userSeeking;
    /** The progress bar is being dragged: the position updates leave it alone. */
    public boolean isDragging;
    /** The preview's TextureView has a surface. */
    public boolean surfaceReady;
    /**
     * Runs on the main looper. onResume posts dispatchRunnable to it, and onPause and onDestroy
     * remove it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable dispatchRunnable = new DispatchRunnable(this, 6);
    /**
     * While true, showConfirmDialog returns without building a dialog.
     */
    public boolean dialogShowing;
    public boolean loading;
    public boolean pendingPlay;

    /**
     * Truncates to whole seconds and never rolls minutes into hours: 125999 ms gives 125 s,
     * "02:05", and 3723000 ms gives "62:03".
     */
    public static String formatTime(int milliseconds) {
        int totalSeconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Acts only on Android 12 (S) and later; on older versions both enabling and clearing do
     * nothing.
     */
    public static void applyBlurEffect(FrameLayout target, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (enabled) {
                target.setRenderEffect(RenderEffects.createBlurEffect());
            } else {
                RenderEffects.clearRenderEffect(target);
            }
        }
    }

    /**
     * Reports the time since start in seconds to one decimal, e.g. 2340 ms gives "2.3s". It logs
     * at debug level on success, otherwise at error level with the throwable's message, or
     * "unknown" when it is null.
     */
    public static void logTotalCost(String prefix, long start, boolean success, Throwable throwable) {
        long cost = SystemClock.elapsedRealtime() - start;
        String totalCost = String.format(Locale.US, "%.1f", cost / 1000.0) + "s";
        if (success) {
            AppLog.logDebug(TAG, prefix + " total cost: " + totalCost);
            return;
        }
        AppLog.logError(TAG, prefix + " total cost: " + totalCost + ", failed: " + (throwable == null ? "unknown" : throwable.getMessage()));
    }

    @Override
    public final void initView() {
        Intent intent = getIntent();
        mediaPaths = intent.getStringExtra("media_paths");
        materialVideoPath = intent.getStringExtra("material_video_path");
        landscapeMaterialPath = intent.getStringExtra("landscape_material_video_path");
        portraitMaterialPath = intent.getStringExtra("portrait_material_video_path");
        firstPreviewPath = intent.getStringExtra("first_preview_path");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!volumeReceiverRegistered) {
            volumeReceiver = new VolumeChangeReceiver();
            // Listens for the system volume-changed broadcast.
            registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            volumeReceiverRegistered = true;
        }
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        thumbnailAdapter = new OptionAdapter(new TemplateActivityHolder(this));
        optionAdapter = new OptionAdapter(new TemplateActivityHolder(this), (byte) 0);

        binding.thumbnailList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.thumbnailList.setAdapter(thumbnailAdapter);

        binding.listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.listView.setAdapter(optionAdapter);
        binding.backgroundImage.setOnClickListener(new TemplateClickListener(this, 0));

        binding.animationView.cancelAnimation();
        binding.timeView.setText(formatTime(0));
        binding.durationView.setText(formatTime(0));
        // Gives the playback bar a 0–1000 range, finer than one step per percent.
        binding.progressBar.setMax(1000);

        TabLayout.Tab firstTab = binding.tabs.newTab();
        firstTab.setText(R.string.video_builder_tab_theme);
        binding.tabs.addTab(firstTab);
        TabLayout.Tab secondTab = binding.tabs.newTab();
        secondTab.setText(R.string.video_builder_tab_filter);
        binding.tabs.addTab(secondTab);
        TabLayout.Tab thirdTab = binding.tabs.newTab();
        thirdTab.setText(R.string.video_builder_tab_music);
        binding.tabs.addTab(thirdTab);
        binding.tabs.addOnTabSelectedListener(new TabSelectedListener(this, 3));

        // Opens on the thumbnail list and hides the other two panels.
        showPanel(DEFAULT_MODE);
        binding.videoView.setSurfaceTextureListener(new SurfaceListener(this));
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 9));
    }

    /**
     * Each path falls back to the intent extra when its field is null or empty. Clips and the
     * material path reach the view model only when non-empty.
     */
    @Override
    public final void loadData() {
        String paths = this.mediaPaths;
        if (paths == null || paths.isEmpty()) {
            paths = getIntent().getStringExtra("media_paths");
        }
        if (paths != null && !paths.isEmpty()) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
            ArrayList<String> clips = (ArrayList<String>) new Gson().fromJson(new StringReader(paths), TypeToken.get(type));
            viewModel.clips.setValue(clips);
        }

        String materialPath = this.materialVideoPath;
        if (materialPath == null || materialPath.isEmpty()) {
            materialPath = getIntent().getStringExtra("material_video_path");
        }
        if (materialPath != null && !materialPath.isEmpty()) {
            // The material video path is stored in viewModel.duration. refreshPreview later passes
            // it to the build task only when the current aspect ratio equals the template's.
            viewModel.duration.setValue(materialPath);
            optionAdapter.notifyDataSetChanged();
        }

        if (TextUtils.isEmpty(this.landscapeMaterialPath)) {
            this.landscapeMaterialPath = getIntent().getStringExtra("landscape_material_video_path");
        }
        if (TextUtils.isEmpty(this.portraitMaterialPath)) {
            this.portraitMaterialPath = getIntent().getStringExtra("portrait_material_video_path");
        }
        if (TextUtils.isEmpty(this.firstPreviewPath)) {
            this.firstPreviewPath = getIntent().getStringExtra("first_preview_path");
        }

        // The observers are attached after clips and the material path are set, and before the
        // filter and template lists are filled below.
        viewModel.images.observe(this, new TemplateObserver(this, 4));
        viewModel.selectedClips.observe(this, new TemplateObserver(this, 5));
        viewModel.progress.observe(this, new TemplateObserver(this, 6));
        viewModel.playerState.observe(this, new TemplateObserver(this, 7));
        viewModel.position.observe(this, new TemplateObserver(this, 0));
        viewModel.muted.observe(this, new TemplateObserver(this, 1));
        viewModel.is16by9.observe(this, new TemplateObserver(this, 2));
        viewModel.volume.observe(this, new TemplateObserver(this, 3));

        // Seeds the volume bar from the current music-stream volume as a percentage, or 70 when
        // that can't be read.
        setVolumeProgress(getDefaultVolumePercent());

        // Each option holds a key, a localized label and a filter-graph string. The first option,
        // "original", carries an empty string.
        ArrayList<TripleKey> options = new ArrayList<>();
        options.add(new TripleKey("original", getString(R.string.video_filter_original), ""));
        options.add(new TripleKey("sharpen", getString(R.string.video_filter_sharpen), "unsharp=5:5:1.0:5:5:0.0,eq=contrast=1.04:brightness=0.02"));
        options.add(new TripleKey("vivid", getString(R.string.video_filter_vivid), "eq=saturation=1.45:contrast=1.12:brightness=0.03"));
        options.add(new TripleKey("cool", getString(R.string.video_filter_cool), "colorbalance=rs=-0.08:gs=0.0:bs=0.12,eq=saturation=1.02:brightness=-0.01"));
        options.add(new TripleKey("vintage", getString(R.string.video_filter_vintage), "curves=r='0/0 0.4/0.32 1/0.92':g='0/0 0.45/0.36 1/0.88':b='0/0.08 0.55/0.50 1/0.78',eq=saturation=0.82:contrast=0.95"));
        viewModel.selectedClips.setValue(options);
        ExportParams selectedExport = null;
        if (options.isEmpty()) {
            viewModel.playerState.setValue(null);
        } else {
            // Keeps a filter chosen earlier if it is still in the list, which relies on
            // TripleKey.equals. Otherwise it selects the first option.
            TripleKey selectedFilter = (TripleKey) viewModel.playerState.getValue();
            if (selectedFilter == null || !options.contains(selectedFilter)) {
                viewModel.playerState.setValue(options.get(0));
            }
        }

        List<VideoTemplate> videos = VideoTemplateParser.loadTemplates(this);
        ArrayList<ExportParams> templates = new ArrayList<>();

        templateByTitle.clear();

        for (VideoTemplate template : videos) {
            // Stays 0 when the template has no icon name or no key of ICON_BY_TYPE occurs in it.
            int iconRes = 0;
            String fontName = template.icon;
            if (!TextUtils.isEmpty(fontName)) {
                String lower = fontName.toLowerCase(Locale.US);
                int bestLength = 0;
                String bestKey = null;
                // The longest matching key wins
                for (Map.Entry<String, Integer> entry : VideoTemplateParser.ICON_BY_TYPE.entrySet()) {
                    String key = entry.getKey();
                    // The name is lowercased before matching. For example, if the map held "sun"
                    // and "sunset", the name "Sunset01" matches both and "sunset" wins with length
                    // 6 over 3. On equal lengths, the entry seen first stays, because the
                    // comparison is strict.
                    if (lower.contains(key) && (bestKey == null || key.length() > bestLength)) {
                        bestKey = key;
                        bestLength = key.length();
                        iconRes = entry.getValue();
                    }
                }
            }

            // This title is the template's key. It falls back to the portrait background when the
            // landscape one is empty.
            String templateTitle = template.landscapeBackground;
            // template.landscapeBackground must be non-null here, since isEmpty is called on it
            // directly.
            if (templateTitle.isEmpty()) {
                templateTitle = template.portraitBackground;
            }

            String templateName = template.id;
            Integer titleRes;
            String displayName;
            // Looks up a localized name by the template's lowercased id, and uses the default
            // theme name when the id is empty or unmapped.
            if (!TextUtils.isEmpty(templateName) && (titleRes = (Integer) ThemeResourceMap.STRING_ID_MAP.get(templateName.toLowerCase(Locale.US))) != null) {
                displayName = getString(titleRes);
            } else {
                displayName = getString(R.string.theme_default);
            }
            templates.add(new ExportParams(templateTitle, displayName, iconRes));
            // If two templates share a title, both stay in the list but the later one replaces the
            // earlier in templateByTitle.
            templateByTitle.put(templateTitle, template);
        }

        viewModel.images.setValue(templates);
        if (templates.isEmpty()) {
            viewModel.progress.setValue(selectedExport);
        } else {
            // Uses the same rule as the filter: keep a still-listed earlier choice, otherwise
            // select the first template.
            selectedExport = (ExportParams) viewModel.progress.getValue();
            if (selectedExport == null || !templates.contains(selectedExport)) {
                viewModel.progress.setValue(templates.get(0));
            }
        }
    }

    @Override
    public final void bindListeners() {
        binding.actionButton.setOnClickListener(new TemplateClickListener(this, 1));
        binding.titleView.setOnClickListener(new TemplateClickListener(this, 2));
        binding.coverImage.setOnClickListener(new TemplateClickListener(this, 3));
        binding.videoView.setOnClickListener(new TemplateClickListener(this, 4));
        binding.progressBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        binding.volumeBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
    }

    /**
     * The play icon is reset to "off" even when there is no player or it was already paused.
     */
    public final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setPlayIcon(false);
    }

    /**
     * A null matrix removes the layer paint and any earlier filter. Otherwise the video view
     * renders through a hardware layer whose paint applies the colour matrix.
     */
    public final void applyFilter(TripleKey option) {
        ColorMatrix matrix = AppUtils.getFilterColorMatrix(option);
        if (matrix == null) {
            binding.videoView.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        binding.videoView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    @Override
    public final void onDestroy() {
        // Removing the pending runnable and disposing the build first means no queued work or
        // build result arrives while the caches and player are torn down.
        handler.removeCallbacks(dispatchRunnable);
        cancelBuild();
        for (String path : materialCache.values()) {
            if (!TextUtils.isEmpty(path)) {
                AppLog.logDebug(TAG, "Delete preview material cache " + path + ": " + new File(path).delete());
            }
        }
        materialCache.clear();
        for (String path : previewCache.values()) {
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
            }
        }
        previewCache.clear();

        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in some states, such as after an
                // error, and that is ignored so release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            // The player is detached from the surface before release, and the surface itself is
            // released afterwards.
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }

        if (volumeReceiverRegistered && volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
            volumeReceiverRegistered = false;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        pausePlayback();
        // Keeps the runnable from running while the screen is paused. onResume posts it again.
        handler.removeCallbacks(dispatchRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing before posting leaves at most one pending copy, even across repeated resumes.
        handler.removeCallbacks(dispatchRunnable);
        handler.post(dispatchRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(IntPair event) {
        if (event == null) {
            return;
        }

        // -1 or the music stream; ignored while the user drags the volume bar
        int streamType = event.secondary;
        if ((streamType == -1 || streamType == AudioManager.STREAM_MUSIC) && !userSeeking) {
            // event.primary is treated as a volume percentage, which setVolumeProgress bounds
            // before use.
            setVolumeProgress(event.primary);
        }
    }

    /**
     * Scales the music-stream volume to a percentage. After JsonUtils.clamp against the maximum,
     * 10 of 15 becomes round(66.67) = 67. It returns 70 when there is no AudioManager or the
     * maximum is not positive.
     */
    public final int getDefaultVolumePercent() {
        int volume;
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume > 0) {
                int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (maxVolume > 0) {
                    value = JsonUtils.clamp(value, maxVolume);
                    volume = Math.round(value * 100.0F / maxVolume);
                } else {
                    volume = 70;
                }
                return JsonUtils.clamp(volume, 100);
            }
        }
        return 70;
    }

    public final void setVolumeProgress(int progress) {
        // setProgress is skipped when the bar already shows the value. The view model always
        // receives the value held again to 0–100.
        int value = JsonUtils.clamp(progress, 100);
        if (binding.volumeBar.getProgress() != value) {
            binding.volumeBar.setProgress(value);
        }
        viewModel.volume.setValue(Math.max(0, Math.min(100, value)));
    }

    public final void togglePlayback() {
        // Does nothing until a player exists. Otherwise it flips between pause and start and keeps
        // the icon in step.
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setPlayIcon(false);
            return;
        }

        mediaPlayer.start();
        setPlayIcon(true);
    }

    /**
     * Returns early until clips, a template and a filter are all chosen. The filter must be
     * non-null but is not part of the key, so changing only the filter starts no build.
     */
    public final void refreshPreview() {
        List<String> clips = (List<String>) viewModel.clips.getValue();
        ExportParams progress = (ExportParams) viewModel.progress.getValue();
        TripleKey playerState = (TripleKey) viewModel.playerState.getValue();
        if (clips == null || clips.isEmpty() || progress == null || playerState == null) {
            return;
        }

        String aspectRatio = viewModel.getAspectRatio();
        // Previews are cached per template and aspect ratio
        String requestKey = progress.path + "|" + aspectRatio;
        if (TextUtils.equals(lastRequestKey, requestKey)) {
            return;
        }
        lastRequestKey = requestKey;
        String cachedPath = previewCache.get(requestKey);
        // A cache hit needs the file to still exist on disk. The running build is cancelled, the
        // busy flag cleared and the cached path published as the position.
        if (!TextUtils.isEmpty(cachedPath) && new File(cachedPath).exists()) {
            cancelBuild();
            viewModel.muted.setValue(false);
            pendingTitle = null;
            startTimeMillis = 0L;
            AppLog.logDebug(TAG, "Preview cache hit: " + requestKey);
            viewModel.position.setValue(cachedPath);
            return;
        } else {
            String message;
            if (!TextUtils.isEmpty(pendingTitle)) {
                message = pendingTitle;
            } else {
                message = templateChanged ? "切换模板" : "生成模板";
            }
            // A start time set earlier is reused, so the logged cost can include work done before
            // this call.
            long start = startTimeMillis > 0L ? startTimeMillis : SystemClock.elapsedRealtime();
            pendingTitle = null;
            startTimeMillis = 0L;
            cancelBuild();
            // viewModel.muted acts as the build-in-progress flag. It is set true here and reset to
            // false when the template is missing.
            viewModel.muted.setValue(true);

            String progressTitle = progress.path;
            VideoTemplate template = templateByTitle.get(progressTitle);
            if (template == null) {
                viewModel.muted.setValue(false);
                Toast.makeText(this, R.string.video_export_failed, Toast.LENGTH_SHORT).show();
                return;
            } else {
                String templateAspect = viewModel.getAspectRatio();
                String templateDuration = null;
                // The material path goes to the build only when the aspect ratio matches the
                // template's own; otherwise the task gets null.
                if (templateAspect.equals(template.aspectRatio)) {
                    templateDuration = (String) viewModel.duration.getValue();
                }

                VideoBuildTask buildTask = new VideoBuildTask(this, clips, template, templateAspect, templateDuration);
                // The build runs on the io scheduler and its result or error is delivered on the
                // main thread.
                Observable source = Observable.fromCallable(buildTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                // Both callbacks receive the same key, message and start time. Variant 0 handles
                // the built value and variant 1 the error, following LambdaObserver's onNext then
                // onError argument order.
                LambdaObserver observer = new LambdaObserver(new EnginePreviewCallback(this, requestKey, message, start, 0), new EnginePreviewCallback(this, requestKey, message, start, 1), Functions.EMPTY_ACTION, Functions.emptyConsumer());
                source.subscribe(observer);
                // Kept so that the next refreshPreview or onDestroy can cancel it, and also handed
                // to addDisposable2.
                this.buildObserver = observer;
                addDisposable2(observer);
                return;
            }
        }
    }

    public final void showConfirmDialog() {
        if (dialogShowing) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        // The cancel view only dismisses the dialog, and the confirm view's ClickHandler receives
        // both the activity and the dialog.
        dialog.setContentView(R.layout.header_2);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView cancel = dialog.findViewById(R.id.text_view5);
        TextView confirm = dialog.findViewById(R.id.text_view6);
        cancel.setOnClickListener(new DialogDismissListener(dialog, 3));
        confirm.setOnClickListener(new ClickHandler(7, this, dialog));
        dialog.show();
    }

    public final void cancelBuild() {
        // The field is cleared only when isDisposed() is false. Otherwise the observer stays referenced.
        if (buildObserver != null && !buildObserver.isDisposed()) {
            // Disposing the observer stops any later result or error from reaching the
            // EnginePreviewCallback instances.
            io.reactivex.rxjava3.internal.disposables.DisposableHelper.dispose(buildObserver);
            buildObserver = null;
        }
    }

    /**
     * While busy, the left panel shows a running animation, the action button is disabled, and
     * three panels are blurred on Android 12 and later.
     */
    public final void setBusy(boolean busy) {
        binding.leftPanel.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            binding.animationView.playAnimation();
        } else {
            binding.animationView.cancelAnimation();
        }
        binding.actionButton.setEnabled(!busy);
        applyBlurEffect(binding.bottomPanel, busy);
        applyBlurEffect(binding.rightPanel, busy);
        applyBlurEffect(binding.errorContainer, busy);
    }

    public final void showPanel(int mode) {
        // Modes 0–2 show exactly one of the three views, and any other value hides all three.
        binding.thumbnailList.setVisibility(mode == MODE_THUMBNAIL ? View.VISIBLE : View.GONE);
        binding.listView.setVisibility(mode == MODE_LIST ? View.VISIBLE : View.GONE);
        binding.controlsLayout.setVisibility(mode == MODE_CONTROLS ? View.VISIBLE : View.GONE);
    }

    public final void setPlayIcon(boolean playing) {
        binding.coverImage.setImageResource(playing ? R.drawable.bg_video_button_on : R.drawable.bg_video_button_off);
    }
}
