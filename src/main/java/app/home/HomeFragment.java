package app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.ui.PlayerView;

import app.dialog.DialogAction;
import app.audio.record.ActionDispatcher;
import app.base.activity.BaseFragment;
import app.base.activity.ActivityViewModel;
import app.ai.history.MultiChangeObserver;
import app.battery.BatteryChangeListener;
import app.battery.BatteryListenerHolder;
import app.binding.AuthClock;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.AiModule;
import app.translation.config.SharedPools;
import app.bluetooth.state.BtConnectionStateStore;
import app.bluetooth.state.ProfileSnapshot;
import app.bluetooth.state.StoreHolder;
import app.bond.BondStateChangeEvent;
import com.dravelio.glasses.R;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.cache.AudioEngine;
import app.callbacks.PermissionCallback;
import app.bridge2.BluetoothBondManager;
import app.bridge2.BtPairControllerRegistry;
import layout.LayoutSpec;
import app.db.dao.TaggedDelegate;
import app.device.ToastUtils;
import app.dialog.AppDialog;
import app.util3.AlertDialogBuilder;
import app.dispatch.TaskDispatcher;
import enums.ActionKind;
import app.events.DeleteMediaFileEvent;
import app.model2.NamedFlag;
import gallalin.ExecutorTask;
import app.feature.FeatureFlags;
import app.feature.FeatureInfo;
import app.glasses.device.BoundedCache;
import app.ui.adapter.MediaAdapter;
import app.ui.adapter.PhotoItemDelegate;
import app.ui.adapter.ToggleItemDelegate;
import device.config.CacheViewModel;
import device.config.DeviceConfigViewModel;
import app.keepalive.AppUtils;

import app.live.VersionedLiveData;
import app.log.AppLog;
import app.format.LogFormatter;
import app.background.MediaBatchProcessor;
import app.perf.FrameJankMonitor;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;
import app.callback.DeviceCallbacks;
import app.session.CalroNexManager;
import app.prefs2.PrefsHolder;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.rx.CallbackObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.recording.playback.LiveDataObserver;
import app.reminder.StateNames;
import androidx.core.content.ContextCompat;
import app.observable.ObservableValue;
import app.status.StatusHolder;
import app.util4.ImageCropUtil;
import app.listeners.ViewClickHandler;
import obdavik.BtConnectionPromptState;
import media.download.MediaFileChangeDefaults;
import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.MediaDownloadSession;
import phonestate.PhoneStateReceiver;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaImportSessionState;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaProgressDialog;
import com.dravelio.glasses.home.media.MediaTaskRunner;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;
import com.dravelio.glasses.home.media.utils.ImmutableStringSet;
import com.dravelio.glasses.home.setting.BtConnectionGuideActivity;
import com.dravelio.glasses.users.guide.data.api.ConfigApiStores;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class HomeFragment extends BaseFragment {
    /**
     * URL of the display video currently requested. updateDisplayVideo compares it with the new
     * URL to skip repeat loads; a bond change or an empty URL resets it to "".
     */
    public String displayVideoPath = "";
    /**
     * Together with displayVideoKey, this is compared with the new URL in updateDisplayVideo to
     * spot the same video already playing, so its player is kept.
     */
    public String displayVideoName = "";
    public String displayVideoKey = "";
    /**
     * Preview list adapter bound into layout slot 26; its empty view holds the download button
     * that bindMediaDownloadClick wires up.
     */
    public final MediaAdapter previewAdapterController = new MediaAdapter();
    /**
     * Its monitor guards every cache-directory and download step in updateDisplayVideo; it also
     * holds the generation counter and the disposable of the running download, which cancel()
     * drops.
     */
    public final DisplayVideoCache videoCacheHelper = new DisplayVideoCache();
    public HomeUiState uiState;
    public HomeViewModel mediaViewModel;
    public CacheViewModel deviceViewModel;
    public DeviceConfigViewModel previewSettings;
    public String previewText = "";
    public MediaDownloadView mediaDownloadView;
    public ScrollView scrollView;
    public PlayerView playerView;
    /**
     * Player for the display video; it is released and nulled when the URL becomes empty and in
     * onDestroyView.
     */
    public VideoPlayer displayVideoTask;
    /**
     * True while the current displayVideoPath is meant to be shown; together with an equal path it
     * makes updateDisplayVideo return early.
     */
    public boolean displayVideoVisible;
    /**
     * Bumped on each new display-video load and each abandoned one; every PreviewLoader receives
     * the value current when its load started.
     */
    public int refreshToken;
    public int displayToken;
    /**
     * Both flags are reset to false on every bond change; updateDisplayVideo shows previewText
     * only while this is true and deviceChangeFlag is false.
     */
    public boolean deviceBondedCache;
    public boolean deviceChangeFlag;
    public boolean prefetchDone = false;
    /**
     * Set when refreshLocalMedia is called while the fragment is not resumed; onResume clears it
     * and runs the deferred scan.
     */
    public boolean refreshPending;
    /**
     * Set by markLocalMediaPending while a download session may still add files;
     * flushLocalMediaRefresh or consumeDownloadedMedia clears it.
     */
    public boolean localRefreshPending;
    public final ToggleItemDelegate cardAdapter = new ToggleItemDelegate();
    public final PhotoItemDelegate cardListAdapter = new PhotoItemDelegate();
    public final BoundedCache arScreenshotHelper = new BoundedCache(22);
    public final AudioEngine recordingHelper = new AudioEngine(22);
    /**
     * Main-looper handler that runs all cooldown and hide tasks, so the capture flags they touch
     * are only changed on the main thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 20000 ms after an AR screenshot command; cancelCaptureCooldown and onDestroy remove
     * it.
     */
    public final ActionTask photoCooldownTask = new ActionTask(this, 1);
    /**
     * Posted 2000 ms after an AR screenshot command, and removed along with photoCooldownTask.
     */
    public final ActionTask arCooldownTask = new ActionTask(this, 2);
    /**
     * Restarted by every startCaptureCooldown call, so only the last capture's timer stays
     * pending.
     */
    public final ActionTask captureCooldownTask = new ActionTask(this, 3);
    /**
     * Posted 300 ms after a stop command by scheduleHideTask.
     */
    public final ExecutorTask hideDelayedTask = new ExecutorTask(4);

    public int lastCaptureAction = -1;
    /**
     * Last applied Bluetooth prompt state; updateObdaVikAll compares against it to skip writes
     * that change nothing.
     */
    public BtConnectionPromptState obdaVikState = BtConnectionPromptState.defaultState();
    /**
     * Set once an AR screenshot command is enqueued. It blocks further screenshots and drives
     * captureBusy until cancelCaptureCooldown clears it.
     */
    public boolean arScreenshotPending = false;
    /**
     * Added to the fragment lifecycle in initViewModel; phone-state observation itself goes
     * through the static PhoneStateReceiver calls.
     */
    public final PhoneStateReceiver lifecycleObserver = new PhoneStateReceiver();

    /**
     * Dialog shown by showCameraCleanTip; onDestroy dismisses it if it is still showing.
     */
    public MediaProgressDialog mediaImportDialog;
    public HomeScrollListener scrollListener;
    public FrameJankMonitor frameMetricsMonitor;
    public HomeEntranceAnimator statusObserver;
    /**
     * Control owner that refreshControlState falls back to when nothing is recording or starting;
     * startCaptureCooldown sets it and onDestroyView resets it to 1.
     */
    public int captureAction = 1;
    /**
     * Set just before a start command is sent and cleared when dispatch fails or the view is
     * destroyed; while true, refreshControlState treats the matching capture as owner.
     */
    public boolean videoStarting;
    public boolean audioStarting;
    /**
     * Read by the capture gates, card visibility and control state; while true, video and audio
     * starts return at once.
     */
    public boolean arRecordingBusy;

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec config = new LayoutSpec(Integer.valueOf(R.layout.home_media), uiState);
        ModeSwitchListener clickProxy = new ModeSwitchListener(this);
        SparseArray params = config.bindingParams;
        if (params.get(7) == null) {
            params.put(7, clickProxy);
        }
        if (params.get(26) == null) {
            params.put(26, previewAdapterController);
        }
        if (params.get(10) == null) {
            params.put(10, cardAdapter);
        }
        if (params.get(3) == null) {
            params.put(3, cardListAdapter);
        }
        return config;
    }

    @Override
    public final void initViewModel() {
        uiState = getFragmentScopeViewModel(HomeUiState.class);
        mediaViewModel = getFragmentScopeViewModel(HomeViewModel.class);
        getLifecycle().addObserver(mediaViewModel);
        previewSettings = getFragmentScopeViewModel(DeviceConfigViewModel.class);
        deviceViewModel = new ViewModelProvider(requireActivity()).get(CacheViewModel.class);
        getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public final void initView() {
        // The view can be rebuilt while this fragment instance lives on, and EventBus throws when
        // the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mediaDownloadView = (MediaDownloadView) binding.getRoot().findViewById(R.id.mediaDownloadView);
        scrollView = (ScrollView) binding.getRoot().findViewById(R.id.scrollView);
        playerView = (PlayerView) binding.getRoot().findViewById(R.id.home_fragment_player_view);

        // The listener kept in scrollListener is removed again in onDestroyView, while the view
        // tree observer is still alive.
        View scroll = scrollView;
        if (scroll != null) {
            scrollListener = new HomeScrollListener(this);
            scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        FragmentActivity activity = requireActivity();
        double random = Math.random();
        FrameJankMonitor monitor = null;
        // Frame metrics are only sampled for about 1% of sessions.
        attach:
        {
            // The threshold is the float literal 0.01 widened to double, so any draw below it
            // attaches a monitor and any other draw leaves monitor null.
            if (!(random >= 0.009999999776482582)) {
                FrameJankMonitor candidate = new FrameJankMonitor(activity);
                try {
                    // If attaching throws, the listener is removed as far as possible and the
                    // monitor's handler thread is stopped. The labeled break then skips storing
                    // the monitor, so frameMetricsMonitor stays null.
                    activity.getWindow().addOnFrameMetricsAvailableListener(candidate, candidate.handler);
                } catch (RuntimeException e) {
                    AppLog.logWarn("FrameJank", "attach frame metrics failed, scope=HOME, error=" + e.getMessage());
                    try {
                        candidate.activity.getWindow().removeOnFrameMetricsAvailableListener(candidate);
                    } catch (RuntimeException ignored) {
                    }
                    candidate.handlerThread.quitSafely();
                    break attach;
                }
                // Start time is recorded only after a successful attach, which is why it sits
                // after the try block.
                candidate.startTime = SystemClock.elapsedRealtime();
                monitor = candidate;
            }
        }
        frameMetricsMonitor = monitor;
        // Seeds bond, connection and control state from cached values before any observer
        // delivers.
        updateDeviceBondState(DeviceCache.hasDeviceAddress());
        updateConnectState();
        refreshControlState();
        MediaAdapter adapter = previewAdapterController;
        // The adapter is told to keep its header and footer and to show the home_media_empty
        // layout when the list has no items.
        adapter.headerWithEmpty = true;
        adapter.setUseEmpty(true);
        adapter.footerWithEmpty = true;
        adapter.setEmptyView(requireContext(), R.layout.home_media_empty);
        // Must follow setEmptyView, because bindMediaDownloadClick reads the adapter's emptyView
        // and returns without binding while it is null.
        bindMediaDownloadClick();
        // Posted, so it runs after mediaDownloadView has been attached and laid out.
        mediaDownloadView.post(new ActionTask(this, 0));

        // Each HomeClickListener gets its own index, one for each adapter: preview list 1, feature
        // cards 2, card list 0.
        adapter.clickListener = new HomeClickListener(this, 1);
        HomeClickListener cardClickListener = new HomeClickListener(this, 2);
        cardAdapter.clickListener = cardClickListener;
        HomeClickListener listClickListener = new HomeClickListener(this, 0);
        cardListAdapter.clickListener = listClickListener;
        mediaDownloadView.setOnMediaImportClickListener(new TaggedDelegate(this, 12));

        // Every observer is bound to the view lifecycle owner, so LiveData removes it when the
        // view is destroyed; the second argument selects the handler inside HomeFragmentObserver.
        BindingSession.instance.stateNotifier.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 10));
        BleSessionHolder.instance.connectionState.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 2));

        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        HomeFragmentObserver phoneStateObserver = new HomeFragmentObserver(this, 5);
        // The resync comes after observeState, so the current phone state reaches the observer
        // just registered.
        PhoneStateReceiver.observeState(viewLifecycleOwner, phoneStateObserver);
        PhoneStateReceiver.resyncIfObserved();

        BluetoothBondManager connectionMonitor = BtPairControllerRegistry.manager;
        // connectLiveData is observed here with handler 6 and again further down with handler 1,
        // so every change runs both.
        connectionMonitor.connectLiveData.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 6));
        deviceViewModel.store.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 7));
        mediaViewModel.folderItems.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 8));
        mediaViewModel.errorState.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 9));
        mediaViewModel.loadState.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 11));
        mediaViewModel.refreshState.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 12));
        mediaViewModel.emptyState.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 13));

        previewSettings.deviceConfigLiveData.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 14));
        previewSettings.deviceBannerLiveData.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 15));

        VersionedLiveData runningStatus = StatusHolder.instance.notifier;
        runningStatus.observe(getViewLifecycleOwner(), new MultiChangeObserver(this, 2));
        // The current running status is applied at once so the feature cards match the device
        // before the first observer delivery, and control state is recomputed right after.
        updateRecordingState((RunningStatus) runningStatus.getValue());
        refreshControlState();
        MediaDownloadSession session = DownloadHolder.session;
        // A download session already running at start-up marks the local refresh as pending, so
        // the scan waits until flushLocalMediaRefresh sees the session end.
        if (session.hasActiveSession()) {
            markLocalMediaPending("init_active_import");
        }

        session.eventChannel.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 16));
        session.statusChannel.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 17));
        MediaImportSessionState.instance.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 18));
        MediaFileChangeDefaults.DEFAULT_LISTENER.downloadStatus.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 19));
        // sessionStateFlow is watched by LiveDataObserver and also decides the keep-screen-on flag
        // below.
        VersionedLiveData importIdle = session.sessionStateFlow;
        importIdle.observe(getViewLifecycleOwner(), new LiveDataObserver(this, session, 1));
        if (Boolean.TRUE.equals(importIdle.getValue())) {
            MediaDownloadSession.logPendingResumeSkipped();
        }

        // The screen-on flag is cleared only while sessionStateFlow holds TRUE. A null or FALSE
        // value keeps the screen on; for example, null gives Boolean.TRUE.equals(null) == false,
        // so the flag is added.
        updateKeepScreenOn(Boolean.TRUE.equals(importIdle.getValue()));

        BatteryListenerHolder.listener.batteryRepository.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 20));

        // Cached items are published first, then a non-forced local scan is requested, and the
        // device config load starts.
        mediaViewModel.restoreFromCache();
        mediaViewModel.requestLocalScan(false);
        previewSettings.loadDeviceConfig();

        BtConnectionStateStore store = StoreHolder.store;
        store.state.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 0));
        connectionMonitor.connectLiveData.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 1));

        ((VersionedLiveData) SharedPools.POOL.store).observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 3));
        store.events.observe(getViewLifecycleOwner(), new HomeFragmentObserver(this, 4));

        // Computes the first Bluetooth prompt state from the store snapshot now, rather than
        // waiting for a store event.
        updateObdaVikAll();
        // Kept so onDestroyView can detach it.
        statusObserver = new HomeEntranceAnimator(
                binding.getRoot()
                , getViewLifecycleOwner()
                );
    }

    @Override
    public final void onDestroy() {
        // The connection store is told that its host is going away before the base class tears the
        // fragment down.
        StoreHolder.store.onHostDestroyed("home_fragment_destroyed");
        super.onDestroy();

        // All four handler tasks are removed so none of them runs against a destroyed fragment.
        uiHandler.removeCallbacks(photoCooldownTask);
        uiHandler.removeCallbacks(arCooldownTask);
        uiHandler.removeCallbacks(captureCooldownTask);
        uiHandler.removeCallbacks(hideDelayedTask);

        // A dialog still showing is dismissed before its host goes away, because Android reports a
        // leaked window otherwise.
        Dialog dialog = mediaImportDialog;
        if (dialog != null && dialog.isShowing()) {
            mediaImportDialog.dismiss();
        }
    }

    @Override
    public final void onDestroyView() {
        // Unregistering here pairs with the register call in initView, so a rebuilt view registers
        // again without throwing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Capture state is reset to idle; cancelCaptureCooldown also clears the AR screenshot flag
        // and its two timers, then writes the idle state into uiState, which outlives the view.
        uiHandler.removeCallbacks(captureCooldownTask);
        uiHandler.removeCallbacks(hideDelayedTask);
        captureAction = 1;
        videoStarting = false;
        audioStarting = false;
        cancelCaptureCooldown();
        if (statusObserver != null) {
            statusObserver.detach();
            statusObserver = null;
        }

        if (scrollView != null && scrollListener != null) {
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            // A view tree observer that is no longer alive throws on use, so the listener is
            // removed only when isAlive() is true.
            if (vto.isAlive()) {
                vto.removeOnScrollChangedListener(scrollListener);
            }
        }

        scrollListener = null;
        // Both tokens move forward, so a display-video result still in flight carries an older
        // token than the current one; the preview flags are cleared and the download is cancelled.
        refreshToken++;
        displayToken++;
        displayVideoVisible = false;
        uiState.previewVisible.set(false);
        uiState.videoPlaying.set(false);
        uiState.videoLoading.set(false);
        videoCacheHelper.cancel();

        if (displayVideoTask != null) {
            displayVideoTask.release();
            displayVideoTask = null;
        }

        // Mirrors the attach in initView: the frame metrics listener is removed, ignoring a
        // failure, and the monitor's handler thread is stopped.
        FrameJankMonitor monitor = frameMetricsMonitor;
        if (monitor != null) {
            try {
                monitor.activity.getWindow().removeOnFrameMetricsAvailableListener(monitor);
            } catch (RuntimeException ignored) {
            }
            monitor.handlerThread.quitSafely();
            frameMetricsMonitor = null;
        }

        // View references are dropped before super.onDestroyView so nothing here keeps the old
        // view tree alive.
        scrollView = null;
        playerView = null;
        mediaDownloadView = null;
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Picks up phone-state changes made while paused, then pulls in files that finished
        // downloading while the screen was away.
        PhoneStateReceiver.resyncIfObserved();
        consumeDownloadedMedia(null, "on_resume");
        // Sync is needed while a local refresh is pending, a download session is active, or
        // sessionStateFlow holds FALSE.
        boolean importVisibleSyncRequired = localRefreshPending
                || DownloadHolder.session.hasActiveSession()
                || Boolean.FALSE.equals(DownloadHolder.session.sessionStateFlow.getValue());

        List previewSnapshot = (List) mediaViewModel.folderItems.getValue();
        boolean previewEmpty = previewSnapshot == null || previewSnapshot.isEmpty();
        boolean cacheEmpty;
        boolean cacheHasData;
        // items is read under the MediaItemCache class lock.
        synchronized (MediaItemCache.class) {
            cacheEmpty = MediaItemCache.items.isEmpty();
            cacheHasData = !cacheEmpty;
        }
        // Example: no session running, an empty preview and a cache holding 3 items gives
        // previewEmpty true and cacheEmpty false, so the cache is republished and a scan is
        // requested.
        if (importVisibleSyncRequired || (previewEmpty && !cacheEmpty)) {
            LogFormatter.appendAndLog("HomeFragment",
                    new StringBuilder("event=local_media_visible_sync,importActive=").append(importVisibleSyncRequired)
                            .append(",previewEmpty=").append(previewEmpty).append(",cacheHasData="), cacheHasData);
            mediaViewModel.restoreFromCache();
            mediaViewModel.requestLocalScan(false);
        }

        // Runs a scan that refreshLocalMedia deferred while the fragment was not resumed.
        if (refreshPending) {
            refreshPending = false;
            refreshLocalMedia("on_resume");
        }

        // Config is reloaded when either the device config or the banner has no value yet.
        if (previewSettings.deviceConfigLiveData.getValue() == null || previewSettings.deviceBannerLiveData.getValue() == null) {
            previewSettings.loadDeviceConfig();
        }
        StoreHolder.store.refreshState();
        refreshControlState();

        MainActivity.MainViewModel vm = new ViewModelProvider(requireActivity()).get(MainActivity.MainViewModel.class);
        // The activity-wide flag is consumed once; while a download session is active, the
        // phone-state permission request is skipped but the flag is still cleared.
        if (vm.pendingPermissionCheck) {
            vm.pendingPermissionCheck = false;
            if (!DownloadHolder.session.hasActiveSession()) {
                requestPhoneStatePermission();
                return;
            }
        } else {
            // This pair of callbacks becomes the dismiss action of the camera-clean tip dialog.
            android.util.Pair task = new android.util.Pair(
                new FeatureFlags(1), new ActionDispatcher(18)
            );
            storage.KeyValueStore mp = PrefsHolder.prefs;
            // The tip is shown again only after the first-import flag is set and at least
            // 604800000 ms (seven days) have passed since the last show. A stored time of 0 means
            // no show was recorded, so nothing is shown; a last show eight days ago qualifies.
            if (mp.preferences.getBoolean("camera_clean_tip_first_import_shown", false)) {
                long lastTime = mp.preferences.getLong("camera_clean_tip_last_show_time", 0L);
                if (lastTime > 0L && System.currentTimeMillis() - lastTime >= 604800000L) {
                    showCameraCleanTip(task);
                }
            }
        }
    }

    public final void requestPhoneStatePermission() {
        AppUtils.requestPermissions(requireActivity(), new PermissionCallback(this, 11));
    }

    /**
     * Wraps the capture callback in a ValidationJob for the shared manager and returns its result;
     * every caller stops its capture when this returns true. onSuccess is stored as the job's
     * pending action.
     */
    public final boolean requestPermissionOrSkip(int permissionType, Runnable onSuccess) {
        CalroNexManager gate = ServiceHolder.sharedManager;
        FragmentActivity activity = requireActivity();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        DeviceCallbacks builder = new DeviceCallbacks("HomeFragment", permissionType);
        builder.pending = onSuccess;
        return gate.tryHandleLocalStatus(activity, viewLifecycleOwner, new ValidationJob(builder));
    }

    /**
     * Same job setup as requestPermissionOrSkip, but handed to deferOnDeviceBusy and with no
     * result for the caller to act on.
     */
    public final void requestPermission(int permissionType, Runnable onSuccess) {
        CalroNexManager gate = ServiceHolder.sharedManager;
        FragmentActivity activity = requireActivity();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        DeviceCallbacks builder = new DeviceCallbacks("HomeFragment", permissionType);
        builder.pending = onSuccess;
        gate.deferOnDeviceBusy(activity, viewLifecycleOwner, new ValidationJob(builder));
    }

    public final void bindMediaDownloadClick() {
        // Nothing is bound until the adapter has an empty view, which setEmptyView in initView
        // supplies.
        View downloadButton = previewAdapterController.emptyView;
        if (downloadButton == null) {
            return;
        }
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(new ViewClickHandler(this, 3));
    }

    /**
     * Once the preview list is empty only its empty view shows, so its download button is bound
     * again.
     */
    public final void clearMediaPreview() {
        bindMediaDownloadClick();
    }

    /** Runs after the layout pass: the home page scrolls back to the top of the preview. */
    public final void resetPreview() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /** Runs once the media permission is granted: the album opens. */
    public final void openMediaPicker() {
        startActivity(new Intent(requireContext(), MediaActivity.class));
    }

    /** Home's import (its download bar's Import, then Start): the download requirements, then the import starts here. */
    public final void startImport() {
        // Delegates to TaggedDelegate index 11, the same class whose index 12 is the import click
        // listener set in initView.
        new TaggedDelegate(this, 11).onComplete2();
    }

    public final void startArScreenshot() {
        // Gate order: no pending screenshot and no AR recording, a live connection, at least 10
        // percent battery, then device readiness. A device that is not ready gets a type-4
        // permission request with ActionTask 7 instead.
        if (arScreenshotPending || arRecordingBusy) {
            return;
        }
        if (!BleSessionHolder.instance.isConnected()) {
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
            return;
        }
        if (checkLowBattery(5, 10)) {
            return;
        }
        RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
        if (!AudioEngine.isReady(runningStatus)) {
            requestPermission(4, new ActionTask(this, 7));
            refreshControlState();
            return;
        }
        AppLog.logInfoDefault("[AR\u622a\u56fe] \u70b9\u51fb\u6309\u94ae\uff0c\u4e0b\u53d1AR\u622a\u56fe\u6307\u4ee4");
        // The screenshot command is queued by method name with a boolean argument; a false return
        // means it was not queued, which is reported as not connected.
        if (!BtConnectionRegistry.instance.enqueueCommand(
                "sendArScreenshotCtrl",
                new Class[]{boolean.class},
                Boolean.TRUE
        )) {
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
            return;
        }
        // After queuing, the controls belong to owner 5 for 4000 ms. Both AR timers are removed
        // and posted again, so only this screenshot's timers run.
        startCaptureCooldown(5, 4000L);
        arScreenshotPending = true;
        refreshControlState();
        uiHandler.removeCallbacks(photoCooldownTask);
        uiHandler.removeCallbacks(arCooldownTask);
        uiHandler.postDelayed(photoCooldownTask, 20000L);
        uiHandler.postDelayed(arCooldownTask, 2000L);
    }

    /**
     * Toggle: a running audio recording is stopped at once, without the battery or permission
     * gates, and then gets a 3000 ms cooldown with owner 4.
     */
    public final void startAudioRecording() {
        if (arRecordingBusy) {
            return;
        }
        if (!BleSessionHolder.instance.isConnected()) {
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
            return;
        }
        RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
        if (runningStatus != null && runningStatus.getAudioRecording()) {
            BtConnectionRegistry.instance.stopAudio();
            scheduleHideTask();
            startCaptureCooldown(4, 3000L);
            return;
        }
        // The audioStarting guard sits after the stop branch, so a recording can still be stopped
        // while a start is in flight.
        if (audioStarting) {
            return;
        }
        if (checkLowBattery(4, 10)) {
            return;
        }
        AiModule manager = BtConnectionRegistry.manager;
        // On an isBkDevice device that is recording video, the permission gate is skipped and the
        // conflict is left to the device; otherwise a true gate result ends the call.
        boolean bkVideoRecording = manager.isBkDevice()
                && runningStatus != null
                && runningStatus.getVideoRecording();
        if (bkVideoRecording) {
            AppLog.logDebug("HomeFragment", "startAudio video conflict delegated to BK device");
        } else if (requestPermissionOrSkip(1, new ActionTask(this, 8))) {
            return;
        }
        audioStarting = true;
        refreshControlState();
        // audioStarting is set before dispatch so refreshControlState shows audio as owner. A
        // false result undoes the flag and reports not connected.
        boolean dispatched = manager.startAudio(0,
                new CaptureCallback(this, 2)
        );
        if (!dispatched) {
            AppLog.logWarn("HomeFragment", "startAudio not dispatched: BLE session inactive");
            audioStarting = false;
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
        }
    }

    public final void takePhoto() {
        if (!BleSessionHolder.instance.isConnected()) {
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
            return;
        }
        // Photos need 15 percent battery; there is no busy or toggle check, so each tap that
        // passes the gates sends a normal-mode photo and restarts the 2000 ms cooldown with owner
        // 2.
        if (checkLowBattery(2, 15)) {
            return;
        }
        if (requestPermissionOrSkip(4, new ActionTask(this, 6))) {
            return;
        }
        BtConnectionRegistry.instance.takePhoto(TakePhoto.PhotoMode.ModeNormal, new CaptureCallback(this, 0));
        startCaptureCooldown(2, 2000L);
    }

    public final void startVideoRecording() {
        if (arRecordingBusy) {
            return;
        }
        AuthClock authClock = BleSessionHolder.instance;
        if (!authClock.isConnected()) {
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
            return;
        }
        // Same toggle as audio: a running video is stopped and gets a 3000 ms cooldown with owner
        // 3 before any start gate is checked.
        RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
        if (runningStatus != null && runningStatus.getVideoRecording()) {
            BtConnectionRegistry.instance.stopVideo();
            scheduleHideTask();
            startCaptureCooldown(3, 3000L);
            return;
        }
        if (videoStarting) {
            return;
        }
        // Video needs 15 percent battery and passes through permission gate type 2 with ActionTask
        // 5.
        if (checkLowBattery(3, 15)) {
            return;
        }
        if (requestPermissionOrSkip(2, new ActionTask(this, 5))) {
            return;
        }
        videoStarting = true;
        refreshControlState();
        AiModule manager = BtConnectionRegistry.manager;
        CaptureCallback callback = new CaptureCallback(this, 1);
        AppLog.logInfoDefault("DeviceCmdManager : startVideo");
        // Dispatch depends only on isSessionActive being true at this moment; when it is false,
        // startVideo is never called and videoStarting is rolled back.
        boolean dispatched = authClock.isSessionActive();
        if (dispatched) {
            manager.controller.startVideo(callback);
        }
        if (!dispatched) {
            AppLog.logWarn("HomeFragment", "startVideo not dispatched: BLE session inactive");
            videoStarting = false;
            ToastUtils.show(requireContext(), R.string.glasses_not_connected);
            refreshControlState();
        }
    }

    public final void scheduleHideTask() {
        // Removing the callback first makes this a debounce: calls within 300 ms push the hide
        // back each time.
        uiHandler.removeCallbacks(hideDelayedTask);
        uiHandler.postDelayed(hideDelayedTask, 300L);
    }

    public final void updatePreviewBackground(boolean hasValidVideo) {
        // Called after the view is destroyed, this does nothing because playerView is null then.
        if (playerView == null) {
            return;
        }
        // Black behind a valid video, transparent otherwise.
        int colorRes = hasValidVideo ? R.color.black_background : android.R.color.transparent;
        int color = ContextCompat.getColor(requireContext(), colorRes);
        playerView.setBackgroundColor(color);
    }

    /**
     * Battery placeholder for a known device without a reading: visible, level 0, text "--%".
     */
    public final void showBatteryPlaceholder() {
        uiState.batteryVisible.set(Boolean.TRUE);
        uiState.batteryCharging.set(Boolean.FALSE);
        uiState.batteryFull.set(Boolean.FALSE);
        uiState.batteryIcon.set(R.drawable.ic_battery_level);
        uiState.batteryLevel.set(0);
        uiState.batteryText.set("--%");
    }

    /**
     * Same fields as the placeholder, but hidden with empty text, for when no device address is
     * stored.
     */
    public final void clearBatteryUi() {
        uiState.batteryVisible.set(Boolean.FALSE);
        uiState.batteryCharging.set(Boolean.FALSE);
        uiState.batteryFull.set(Boolean.FALSE);
        uiState.batteryIcon.set(R.drawable.ic_battery_level);
        uiState.batteryLevel.set(0);
        uiState.batteryText.set("");
    }

    public final void showCameraCleanTip(android.util.Pair source) {
        // May run when the fragment is no longer attached, so it checks isAdded and the context
        // first.
        if (!isAdded() || getContext() == null) {
            return;
        }
        // A new dialog is created only when none is showing, so repeated onResume calls do not
        // stack tips.
        if (mediaImportDialog == null || !mediaImportDialog.isShowing()) {
            mediaImportDialog = new MediaProgressDialog(
                    requireContext());
            mediaImportDialog.onDismissAction = new MediaTaskRunner(source, 1);
            mediaImportDialog.show();
        }
    }

    /**
     * Blocks only after a battery reading has arrived; before that, every capture passes. Example:
     * battery 12 blocks a photo (minimum 15) but allows audio (minimum 10).
     */
    public final boolean checkLowBattery(int triggerSource, int minLevel) {
        if (BatteryListenerHolder.listener.hasReceivedBattery
                && DeviceCache.getDeviceBattery() < minLevel) {
            AppLog.logInfoDefault("capture action blocked by low battery, action="
                    + app.enhance.StateNames.getSourceName(triggerSource)
                    + ", battery=" + DeviceCache.getDeviceBattery()
                    + ", minimum=" + minLevel);
            MediaStabilizeUtils.showLowBatteryTip(requireContext());
            return true;
        }
        return false;
    }

    public final void showBtConnectionGuide() {
        // Logs the bt_connect event and opens an AppDialog whose adapter is TaskDispatcher index
        // 20, bound to this fragment and the dialog.
        ImageCropUtil.logAnalyticsEvent(null, "bt_connect");
        AppDialog dialog = new AppDialog(requireContext(), 2);
        dialog.adapter = new TaskDispatcher(20, this, dialog);
        dialog.show();
    }

    /**
     * Static entry point for prompt actions. While isImportActive is true, any action is ignored
     * and the prompt is recomputed, which hides it. Action 0 does nothing; other values are mapped
     * through ActionKind.ordinal.
     */
    public static void performObdaVikAction(HomeFragment fragment, int action) {
        if (HomeFragment.isImportActive()) {
            AppLog.logDebug("HomeFragment", "bt_prompt_action_ignored,reason=bk_media_import_active,action=".concat(StateNames.btActionName(action)));
            fragment.updateObdaVikAll();
            return;
        }

        AppLog.logDebug("HomeFragment", "performObdaVikAction, mode=" + StateNames.visibilityName(fragment.obdaVikState.mode) + ", action=" + StateNames.btActionName(action));
        if (action == 0) {
            return;
        }
        switch (ActionKind.ordinal(action)) {
            case 0:
                StoreHolder.store.requestConnect(3);
                return;

            // Non-BK devices get the connection guide. BK devices first try bonded-profile
            // recovery: result 4 leads to a connect request, result 5 opens the guide, and any
            // other result does nothing.
            case 1: {
                if (!BtConnectionRegistry.instance.isBkDevice()) {
                    fragment.showBtConnectionGuide();
                    return;
                }
                BtConnectionStateStore store = StoreHolder.store;
                int result = store.recoverBondedProfile("home_manual_prompt");
                AppLog.logDebug("HomeFragment", "manual bonded profile recovery result=".concat(StateNames.connectionStatusName(result)));
                if (result == 4) {
                    store.requestConnect(3);
                    return;
                }
                if (result == 5) {
                    fragment.showBtConnectionGuide();
                }
                return;
            }

            case 2:
                // Acts only while the view exists and the fragment is added; a false
                // requestConnect result is shown as already connected.
                if (fragment.getView() != null && fragment.isAdded()) {
                    Context context = fragment.requireContext();
                    if (!StoreHolder.store.requestConnect(3)) {
                        ToastUtils.show(context, R.string.device_already_connected);
                    }
                }
                return;

            case 3:
                fragment.showBtConnectionGuide();
                return;

            case 4:
                fragment.startActivity(new Intent(fragment.requireContext(), BtConnectionGuideActivity.class));
                return;

            default:
                return;
        }
    }

    public final void updateObdaVikAll() {
        BtConnectionStateStore store = StoreHolder.store;
        // The prompt is first derived from the store snapshot and the manual A2DP wait flag, then
        // forced back to the default state in several cases.
        ProfileSnapshot snapshot = store.getSnapshot();
        boolean manualPairingUiVisible = BtPairControllerRegistry.manager.a2dpProfileTimeoutWaiting;
        BtConnectionPromptState promptState = BtConnectionPromptState.forSnapshot(
                snapshot, manualPairingUiVisible);
        ProfileSnapshot currentSnapshot = store.getSnapshot();

        // The default state is forced during a BK media import, when BLE is not connected in
        // either the session or the snapshot, while pairing to the stored address, or when that
        // address is blocked in the store.
        if (HomeFragment.isImportActive()) {
            if (promptState.visible) {
                AppLog.logDebug("HomeFragment", "bt_prompt_suppressed,reason=bk_media_import_active");
            }
            promptState = BtConnectionPromptState.defaultState();
        } else if (!BleSessionHolder.instance.isConnected() || !currentSnapshot.bleConnected) {
            promptState = BtConnectionPromptState.defaultState();
        } else if (SharedPools.POOL.isPairingTo(DeviceCache.getPref("device_address"))) {
            promptState = BtConnectionPromptState.defaultState();
        }
        BtConnectionPromptState finalState = promptState;

        if (store.isDeviceBlocked(DeviceCache.getPref("device_address"))) {
            finalState = BtConnectionPromptState.defaultState();
        }

        // Shown only with a stored device address and a visible state; prompt mode 3 marks it
        // active.
        boolean show = !DeviceCache.hasDeviceAddress() || !finalState.visible
                ? false : true;
        boolean btActive = finalState.mode == 3;

        // When the state and both observables are unchanged, nothing is written or logged, which
        // keeps repeated store events cheap.
        if (Objects.equals(finalState, this.obdaVikState)
                && Objects.equals(show, uiState.promptVisible.mValue)
                && Objects.equals(btActive, uiState.promptActive.mValue)) {
            return;
        }

        this.obdaVikState = finalState;
        AppLog.logDebug("HomeFragment", "applyBtConnectionPrompt: " + finalState);

        uiState.promptActive.set(btActive);
        uiState.promptVisible.set(show);
    }

    public final void updateDeviceNameText() {
        // Example: bonded TRUE, deviceBondedCache true and deviceChangeFlag false show
        // previewText; any other combination shows "". The observable is written only when the
        // text differs.
        String text = Boolean.TRUE.equals(uiState.bonded.mValue)
            && deviceBondedCache && !deviceChangeFlag
            ? previewText : "";
        if (!TextUtils.equals((CharSequence) uiState.previewCaption.mValue, text)) {
            uiState.previewCaption.set(text);
        }
    }

    public final void markLocalMediaPending(String reason) {
        // Idempotent: only the first call after a clear sets the flag and logs its reason.
        if (localRefreshPending) {
            return;
        }
        localRefreshPending = true;
        AppLog.logDebug("HomeFragment", "event=local_media_refresh_pending,reason=" + reason);
    }

    public final void flushLocalMediaRefresh(String reason, boolean ready) {
        MediaDownloadSession session = DownloadHolder.session;
        // All three conditions must hold; otherwise the flag stays set for a later flush, onResume
        // or consumeDownloadedMedia.
        if (ready && localRefreshPending && !session.hasActiveSession()) {
            localRefreshPending = false;
            AppLog.logDebug("HomeFragment", "event=local_media_refresh_execute,reason=".concat(reason));
            refreshLocalMedia(reason);
        }
    }

    public final void refreshLocalMedia(String reason) {
        // A scan is deferred while not resumed and then runs from onResume; when resumed it runs
        // at once as a forced scan (requestLocalScan(true)).
        if (!isResumed()) {
            refreshPending = true;
            AppLog.logDebug("HomeFragment", "event=local_media_refresh_deferred,reason=" + reason);
            return;
        }
        refreshPending = false;
        AppLog.logDebug("HomeFragment", "event=local_media_refresh_execute,reason=" + reason);
        mediaViewModel.requestLocalScan(true);
    }

    public final void showRetryDialog() {
        // Cancelable alert with a single OK button, whose action is DialogAction index 1.
        AlertDialogBuilder dialog = new AlertDialogBuilder(requireContext());
        dialog.message = getString(R.string.connection_failed_retry);
        dialog.cancelable = true;
        dialog.setPositiveButton(R.string.action_ok, new DialogAction(1));
        dialog.show();
    }

    public final void updateCardVisibility() {
        ToggleItemDelegate adapter = cardAdapter;
        List list = adapter.getItems();
        if (list.isEmpty()) {
            return;
        }
        boolean connected = BleSessionHolder.instance.isConnected();
        // Each card's visibility comes from isCardVisible, and only rows whose value changed are
        // notified, so unchanged rows are not rebound.
        for (int index = 0; index < list.size(); index++) {
            FeatureInfo found = (FeatureInfo) list.get(index);
            boolean isVisible = isCardVisible(found, connected, arRecordingBusy);
            if (found.visible != isVisible) {
                found.visible = isVisible;
                adapter.notifyItemChanged(index);
            }
        }
    }

    public final void updateRecordingState(RunningStatus status) {
        if (status == null) {
            return;
        }
        ToggleItemDelegate adapter = cardAdapter;
        List list = adapter.getItems();
        if (list.isEmpty()) {
            return;
        }
        // Only two card kinds follow the running status: kind 0 uses audioRecording and kind 9
        // uses staLive; all other kinds are skipped.
        for (int index = 0; index < list.size(); index++) {
            FeatureInfo card = (FeatureInfo) list.get(index);
            int kind = ActionKind.ordinal(card.featureType);
            boolean active;
            if (kind != 0) {
                if (kind != 9) {
                    continue;
                }
                active = status.getStaLive();
            } else {
                active = status.getAudioRecording();
            }
            if (card.pending != active) {
                card.pending = active;
                adapter.notifyItemChanged(index);
            }
        }
    }

    public final void refreshControlState() {
        boolean deviceOnline = DeviceCache.hasDeviceAddress();
        boolean blePaired = BleSessionHolder.instance.isConnected();
        // audioActionEnabled and photoActionVisible also require that AR recording is not busy;
        // videoActionEnabled does not. Each is on while its container's capture owns the controls
        // (the home binding: video container 1 or 3, audio 1 or 4, photo 1 or 2), so a running
        // recording can be stopped from its own button.
        boolean controlsOwned = !this.arRecordingBusy && blePaired && deviceOnline;
        // Video only needs a live BLE session and a stored device address, while controlsOwned
        // also requires AR recording to be idle.
        boolean videoOwner = blePaired && deviceOnline;
        uiState.deviceActionsVisible.set(deviceOnline);
        // The AR action state mirrors arRecordingBusy directly.
        uiState.arActionEnabled.set(this.arRecordingBusy);

        RunningStatus status = (RunningStatus) StatusHolder.instance.notifier.getValue();
        // Recording flags count only while BLE is connected; a null status counts as not
        // recording.
        boolean videoRec = blePaired
                && status != null && status.getVideoRecording();
        boolean audioRec = blePaired
                && status != null && status.getAudioRecording();

        this.uiState.videoRecording.set(videoRec);
        this.uiState.audioRecording.set(audioRec);
        // 1 = idle, 2 = photo, 3 = video, 4 = audio, 5 = AR screenshot
        int owner;
        // Device-reported recordings outrank the local starting flags, which outrank the cooldown
        // owner. Example: videoStarting true with captureAction 2 gives owner 3, so video is off,
        // photo is hidden and audio is on if controlsOwned.
        if (videoRec) {
            owner = 3;
        } else if (audioRec) {
            owner = 4;
        } else if (videoStarting) {
            owner = 3;
        } else if (audioStarting) {
            owner = 4;
        } else {
            owner = captureAction;
        }
        this.uiState.videoActionEnabled.set(videoOwner
                && (owner == 1
                || owner == 2));
        this.uiState.audioActionEnabled.set(controlsOwned
                && (owner == 1
                || owner == 3));
        this.uiState.photoActionVisible.set(controlsOwned
                && (owner == 1
                || owner == 4));

        // The stored glasses_device_type must equal 1; when it is missing, the default -1 fails
        // the check and recording is marked unavailable.
        boolean homeControllable = DeviceCache.hasDeviceAddress()
                && PrefsHolder.prefs.preferences.getInt("glasses_device_type", -1) == 1;
        this.uiState.controlsEnabled.set(homeControllable);
        this.uiState.captureBusy.set(this.arScreenshotPending);
        if (!homeControllable) {
            this.uiState.recordingAvailable.set(Boolean.FALSE);
            return;
        }
        // Recording can start only when idle or owned by the AR screenshot, with no AR recording
        // or pending screenshot, and with a ready device status.
        boolean canStartRecording = !this.arRecordingBusy
                && !this.arScreenshotPending
                && (owner == 1
                || owner == 5)
                && AudioEngine.isReady(status);
        this.uiState.recordingAvailable.set(canStartRecording);
    }

    public final void updateBtStateUi(int state) {
        // During a BK media import, a raw state 1 is displayed as state 0.
        if (isImportActive() && state == 1) {
            AppLog.logDebug("HomeFragment", "bt_state_normalized,reason=bk_media_import_active,raw=1,display=0");
            state = 0;
        }
        // Only states 0, 1 and 2 change the UI; any other value leaves the current status as it
        // is.
        if (state == 0) {
            uiState.btStatusText.set(R.string.status_disconnected);
            uiState.btStatusColor.set(R.color.status_gray);
            uiState.btStatusIcon.set(R.drawable.ic_bt_disconnected);
            return;
        }
        if (state == 1) {
            uiState.btStatusText.set(R.string.status_connecting);
            uiState.btStatusColor.set(R.color.accent_blue);
            uiState.btStatusIcon.set(R.drawable.ic_bt_connected);
            return;
        }
        if (state == 2) {
            uiState.btStatusText.set(R.string.status_connected);
            uiState.btStatusColor.set(R.color.status_white);
            uiState.btStatusIcon.set(R.drawable.ic_bt_connecting);
        }
    }

    public final void onBatteryChanged(BatteryInfo info) {
        AppLog.logDebug("HomeFragment", "Home onBatteryChangeEvent: " + info);
        // Without a connection, a known device shows the placeholder and an unknown one hides the
        // battery.
        if (!BleSessionHolder.instance.isConnected()) {
            if (DeviceCache.hasDeviceAddress()) {
                showBatteryPlaceholder();
                return;
            }
            clearBatteryUi();
            return;
        }
        // A null info or no reading yet falls through to the placeholder at the end.
        if (info != null && BatteryListenerHolder.listener.hasReceivedBattery) {
            Boolean shown = Boolean.TRUE;
            uiState.batteryVisible.set(shown);
            if (info.getCharging()) {
                int level = info.getLvl();
                boolean full = false;
                // getChargeFull only exists in newer protocol versions, so it is looked up reflectively.
                try {
                    // When getChargeFull is absent or its call fails, the battery counts as full
                    // once the level reaches 100 while charging.
                    full = shown.equals(BatteryInfo.class.getMethod("getChargeFull", (Class<?>[]) null).invoke(info, (Object[]) null));
                } catch (NoSuchMethodException e) {
                    if (info.getCharging() && info.getLvl() >= 100) {
                        full = true;
                    }
                } catch (Exception e) {
                    AppLog.logTrace("query charge full failed: " + e.getMessage());
                    if (info.getCharging() && info.getLvl() >= 100) {
                        full = true;
                    }
                }
                // While charging, the text is the level only when full is true. Example: charging
                // at 80 with no getChargeFull method gives full false, so the charging string is
                // shown.
                uiState.batteryCharging.set(Boolean.TRUE);
                uiState.batteryFull.set(Boolean.TRUE);
                uiState.batteryIcon.set(R.drawable.ic_battery_charging);
                uiState.batteryLevel.set(level);
                uiState.batteryText.set(full ? level + "%" : getString(R.string.battery_charging));
                return;
            }
            // Not charging: the plain level is shown as text, for example 57 gives "57%".
            int level = info.getLvl();
            uiState.batteryCharging.set(shown);
            uiState.batteryFull.set(Boolean.FALSE);
            uiState.batteryIcon.set(R.drawable.ic_battery_level);
            uiState.batteryLevel.set(level);
            uiState.batteryText.set(level + "%");
            return;
        }
        showBatteryPlaceholder();
    }

    public final void updateDeviceBondState(boolean bonded) {
        AppLog.logDebug("HomeFragment", "updateDeviceBondState: " + bonded);
        Boolean trueValue = Boolean.TRUE;
        // The previous bond value is read before the new one is written, so a real change can
        // reset the display-video fields and the device-name flags.
        boolean wasBonded = trueValue.equals(uiState.bonded.mValue);
        uiState.bonded.set(bonded);
        // The card list is cleared on every call, whether the bond state changed or not.
        cardListAdapter.submitList(null, null);
        if (wasBonded != bonded) {
            deviceBondedCache = false;
            deviceChangeFlag = false;
            displayVideoPath = "";
            displayVideoName = "";
            displayVideoKey = "";
            displayVideoVisible = false;
        }
        uiState.bondStateLoaded.set(trueValue);
        updateDeviceNameText();
        // Preview URL choice: no stored address gives ""; otherwise the device type is appended to
        // the firmware base URL, else the device name to the name base URL, else "". postValue
        // delivers the value on the main thread.
        boolean isBonded = DeviceCache.hasDeviceAddress();
        androidx.lifecycle.MutableLiveData previewUrl = deviceViewModel.store;
        if (!isBonded) {
            previewUrl.postValue("");
        } else {
            String firmware = DeviceCache.getDeviceType();
            if (!TextUtils.isEmpty(firmware)) {
                previewUrl.postValue(ConfigApiStores.DEVICE_FIRMWARE_PREVIEW_URL + firmware);
            } else {
                String deviceName = DeviceCache.getPref("device_name");
                if (!TextUtils.isEmpty(deviceName)) {
                    previewUrl.postValue(ConfigApiStores.DEVICE_NAME_PREVIEW_URL + deviceName);
                } else {
                    previewUrl.postValue("");
                }
            }
        }
        if (bonded) {
            uiState.deviceName.set(DeviceCache.getPref("device_name"));
            if (!BleSessionHolder.instance.isConnected()) {
                showBatteryPlaceholder();
            }
        } else {
            updateDisplayVideo("");
            uiState.deviceName.set("");
            Boolean hidden = Boolean.FALSE;
            uiState.promptShown.set(hidden);
            uiState.promptVisible.set(hidden);
            clearBatteryUi();
            DeviceConfigViewModel settings = previewSettings;
            settings.resetDeviceConfig();
            settings.releaseRequests();
            settings.deviceBannerLiveData.setValue(null);
            storage.KeyValueStore store = PrefsHolder.prefs;
            store.remove("device_config_update_time");
            store.remove("device_banner_update_time");
        }
        refreshControlState();
    }

    public final void updateDisplayVideo(String url) {
        String trimmed;
        // The URL is trimmed; null and blank input both become "", which takes the clear path.
        if (TextUtils.isEmpty(url)) {
            trimmed = "";
        } else {
            trimmed = url.trim();
        }
        boolean empty = TextUtils.isEmpty(trimmed);
        boolean cached = false;
        // Clearing bumps both tokens, hides the preview flags, and deletes every file in the
        // display-video directory under the cache lock, so it cannot interleave with a download
        // step.
        if (empty) {
            displayVideoPath = "";
            displayVideoName = "";
            displayVideoKey = "";
            displayVideoVisible = false;
            refreshToken++;
            displayToken++;
            Boolean hidden = Boolean.FALSE;
            uiState.previewVisible.set(hidden);
            uiState.videoPlaying.set(hidden);
            uiState.videoLoading.set(hidden);
            updatePreviewBackground(true);
            DisplayVideoCache cache = videoCacheHelper;
            Context context = requireContext();
            synchronized (cache) {
                cache.cancel();
                File[] files = DisplayVideoCache.getDisplayVideoDir(context.getApplicationContext()).listFiles();
                if (files != null) {
                    for (File file : files) {
                        DisplayVideoCache.deleteQuietly(file);
                    }
                }
            }
            VideoPlayer player = displayVideoTask;
            if (player != null) {
                player.release();
                displayVideoTask = null;
            }
            return;
        }
        // The same path that is already visible is a no-op.
        if (TextUtils.equals(displayVideoPath, trimmed) && displayVideoVisible) {
            return;
        }
        if (TextUtils.equals(displayVideoName, trimmed) && TextUtils.equals(displayVideoKey, trimmed)
                && Boolean.TRUE.equals(uiState.videoPlaying.mValue) && displayVideoTask != null) {
            // The same video is already playing; only the pending download is dropped.
            if (!TextUtils.equals(displayVideoPath, trimmed)) {
                displayVideoPath = trimmed;
                displayVideoVisible = false;
                refreshToken++;
                videoCacheHelper.cancel();
            }
            return;
        }
        displayVideoPath = trimmed;
        displayVideoVisible = true;
        // A new load takes a fresh token for its PreviewLoader. If nothing is playing yet, the
        // preview is hidden until the load reports back.
        int token = ++refreshToken;
        boolean playing = Boolean.TRUE.equals(uiState.videoPlaying.mValue);
        if (!playing) {
            Boolean hidden = Boolean.FALSE;
            uiState.previewVisible.set(hidden);
            uiState.videoPlaying.set(hidden);
        }
        DisplayVideoCache cache = videoCacheHelper;
        Context context = requireContext();
        PreviewLoader callback = new PreviewLoader(this, token, trimmed);
        load:
        {
            // Under the cache lock, the previous download is cancelled and the generation is
            // bumped, so the new DownloadTask carries its own generation number.
            synchronized (cache) {
                cache.cancel();
                int generation = ++cache.generation;
                Context appContext = context.getApplicationContext();
                if (TextUtils.isEmpty(trimmed)) {
                    File[] files = DisplayVideoCache.getDisplayVideoDir(appContext).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            DisplayVideoCache.deleteQuietly(file);
                        }
                    }
                } else {
                    String normalized;
                    File dir;
                    File target;
                    try {
                        normalized = AppUtils.normalizeUrl(trimmed);
                        dir = DisplayVideoCache.getDisplayVideoDir(appContext);
                        // The cache file name is the SHA-256 hex of the normalized URL plus
                        // ".mp4", so the same URL always maps to the same file.
                        target = new File(dir, DisplayVideoCache.sha256Hex(normalized) + ".mp4");
                    } catch (Exception e) {
                        AppLog.logError("HomeDisplayVideo", "resolve display video cache failed: " + e.getMessage());
                        callback.finishPending();
                        break load;
                    }
                    // A non-empty cached file is played at once, and a download still starts. It
                    // runs on the io scheduler and reports on the main thread; its observer is
                    // stored so cancel() can dispose it.
                    cached = target.isFile() && target.length() > 0L;
                    if (cached) {
                        callback.loadFile(target, false);
                    }
                    DownloadTask loader = new DownloadTask(cache, normalized, dir, target, generation);
                    Single task = Single.fromCallable(loader).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    DisplayVideoResultConsumer onSuccess = new DisplayVideoResultConsumer(callback, 0);
                    DisplayVideoResultConsumer onError = new DisplayVideoResultConsumer(callback, 1);
                    CallbackObserver observer = new CallbackObserver(onSuccess, onError, 1);
                    task.subscribe(observer);
                    cache.disposable = observer;
                }
            }
        }
        // The loading indicator shows only when nothing was cached and nothing is playing yet.
        if (!cached && !playing) {
            Boolean shown = Boolean.TRUE;
            uiState.videoLoading.set(shown);
            updatePreviewBackground(true);
            uiState.previewVisible.set(shown);
        }
    }

    public final void consumeDownloadedMedia(MediaDownloadEvent result, String reason) {
        List list = DownloadHolder.session.collectDownloadableFiles(result);
        // With nothing to consume, the method returns before localRefreshPending is touched.
        if (list.isEmpty()) {
            return;
        }
        // Downloaded files are added straight to the view model, so a pending full refresh is
        // dropped.
        if (localRefreshPending) {
            localRefreshPending = false;
            AppLog.logDebug("HomeFragment", "event=local_media_refresh_pending_cleared,reason=".concat(reason));
        }
        AppLog.logDebug("HomeFragment",
                new StringBuilder("event=downloaded_media_consumed,reason=").append(reason).append(",fileCount=").append(list.size()).toString());
        HomeViewModel viewModel = mediaViewModel;
        if (!list.isEmpty()) {
            ArrayList files = new ArrayList<>(list);
            LinkedHashMap map = new LinkedHashMap<>();
            int size = files.size();
            int index = 0;
            // Files without a path are skipped. The others are grouped by unique key in first-seen
            // order; for example A(k1), B(k2), C(k1) gives k1:[A,C] and k2:[B], and so two
            // pipelines.
            while (index < size) {
                Object item = files.get(index);
                index++;
                PendingMediaFile file = (PendingMediaFile) item;
                if (file != null && !TextUtils.isEmpty(file.getPath())) {
                    ((List) map.computeIfAbsent(file.getUniqueKey(), key -> new ArrayList())).add(file);
                }
            }
            for (List group : (Collection<List>) map.values()) {
                // Every group holds at least one file because groups are created only when adding.
                // The first file decides whether the whole group is cropped to portrait.
                PendingMediaFile first = (PendingMediaFile) group.get(0);
                ArrayList paths = new ArrayList<>(group.size());
                for (PendingMediaFile member : (List<PendingMediaFile>) group) {
                    paths.add(member.getPath());
                }
                // Paths are added to pendingPaths under the view model's monitor, because other
                // threads may touch that set.
                synchronized (viewModel) {
                    viewModel.pendingPaths.addAll(paths);
                }
                AppLog.logDebug(viewModel.tag, "updateMediaFiles: " + paths);
                boolean cropToPortrait = first.isPhotoPortrait();
                AtomicReference stateRef = new AtomicReference<>(ImmutableStringSet.EMPTY);
                AtomicReference pathsRef = new AtomicReference<>(paths);
                AtomicReference resultRef = new AtomicReference<>();
                MediaPathsTask task = new MediaPathsTask(paths, cropToPortrait, resultRef, stateRef, 0);
                Observable stream = Observable.fromCallable(task).flatMapIterable(new DialogAction(17));
                AudioDispatcher filter = new AudioDispatcher(viewModel, 0);
                // Each group runs on the io scheduler: MediaPathsTask builds the items, then they
                // are filtered, mapped into resultRef, collected into a list, and handed to
                // MediaBatchProcessor.
                stream.filter(filter).map(new TaskDispatcher(21, viewModel, resultRef)).toList()
                        .subscribeOn(Schedulers.io())
                        .subscribe(new MediaBatchProcessor(viewModel, resultRef, paths, pathsRef, cropToPortrait, first, 4));
            }
        }
        // The NamedFlag named HomeFragment reaches onLocalMediaRefreshEvent, which skips it as a
        // self refresh.
        EventBus.getDefault().post(new NamedFlag("HomeFragment", false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBondStateChangeEvent(BondStateChangeEvent event) {
        // Delivered on the main thread, so the uiState writes in updateDeviceBondState happen
        // there.
        updateDeviceBondState(event.bonded);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteMediaFileEvent(DeleteMediaFileEvent event) {
        StringBuilder builder = new StringBuilder("onDeleteMediaFileEvent: deleteCount=");
        List list = Collections.unmodifiableList(event.paths);
        List paths = event.paths;
        StateNames.logIntWithBuilder(list == null ? -1 : Collections.unmodifiableList(paths).size(), "HomeFragment", builder);
        HomeViewModel viewModel = mediaViewModel;
        List deleted = Collections.unmodifiableList(paths);
        // Deleted paths are collected into a set, removed from the current list with the event's
        // deleteSource, and then a forced scan confirms the result.
        Set set = new HashSet<>();
        for (Object item : deleted) {
            set.add(((MediaItem) item).getPath());
        }
        List current = (List) viewModel.mediaItems.getValue();
        if (current != null) {
            viewModel.publishItems(MediaItemCache.withoutPaths(current, set, event.deleteSource));
        }
        viewModel.requestLocalScan(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalMediaRefreshEvent(NamedFlag event) {
        // An enabled flag republishes the cached items; a disabled flag named HomeFragment is the
        // echo from consumeDownloadedMedia and is skipped.
        if (event != null && event.enabled) {
            mediaViewModel.publishItems(MediaItemCache.getItems());
            return;
        }
        if (event != null && Objects.equals(event.name, "HomeFragment")) {
            AppLog.logDebug("HomeFragment", "onLocalMediaRefreshEvent: skip self refresh");
            return;
        }
        // Any other flag, or a null event, triggers a refresh; a null event gives the reason
        // "event_null".
        refreshLocalMedia(new StringBuilder("event_").append(event == null ? null : event.name).toString());
    }

    public final void updateConnectState() {
        AuthClock authClock = BleSessionHolder.instance;
        boolean bleConnected = authClock.isConnected();
        AppLog.logDebug("HomeFragment", "updateDeviceConnectState: " + bleConnected);
        // When connected, the last battery reading is applied (or the placeholder until one
        // arrives), and the Bluetooth status follows connectLiveData.
        if (bleConnected) {
            uiState.promptShown.set(Boolean.FALSE);
            uiState.statusText.set(R.string.status_connected);
            uiState.statusColor.set(R.color.status_white);
            uiState.statusIconRes.set(R.drawable.ic_status_connecting);
            BatteryChangeListener batteryListener = BatteryListenerHolder.listener;
            if (batteryListener.hasReceivedBattery) {
                onBatteryChanged((BatteryInfo) batteryListener.batteryRepository.getValue());
            } else {
                showBatteryPlaceholder();
            }
            updateBtStateUi((Integer) BtPairControllerRegistry.manager.connectLiveData.getValue());
            return;
        }
        if (DeviceCache.hasDeviceAddress()) {
            showBatteryPlaceholder();
        } else {
            clearBatteryUi();
        }
        // When not connected, the connecting flag chooses between the connecting and disconnected
        // status, and the prompt is hidden in both cases.
        if (authClock.connecting) {
            uiState.promptShown.set(Boolean.TRUE);
            uiState.statusText.set(R.string.status_connecting);
            uiState.statusColor.set(R.color.accent_blue);
            uiState.statusIconRes.set(R.drawable.ic_status_connected);
        } else {
            uiState.promptShown.set(Boolean.FALSE);
            uiState.statusText.set(R.string.status_disconnected);
            uiState.statusColor.set(R.color.status_gray);
            uiState.statusIconRes.set(R.drawable.ic_status_disconnected);
        }
        uiState.promptVisible.set(Boolean.FALSE);
    }

    public static boolean isImportActive() {
        MediaDownloadSession session = DownloadHolder.session;
        // Only isBkDevice devices count. Example: a BK device with no active session but
        // sessionStateFlow FALSE gives true, while any other device gives false.
        return BtConnectionRegistry.instance.isBkDevice() && (session.hasActiveSession()
                || Boolean.FALSE.equals(session.sessionStateFlow.getValue()));
    }

    public static boolean isCardVisible(FeatureInfo card, boolean connected, boolean recordingBusy) {
        // Kinds 5, 9 and 10 need a connection, and kinds 5, 7, 9 and 10 hide while AR recording is
        // busy. Example: kind 7 while connected and busy gives false, and true when not busy.
        int kind = ActionKind.ordinal(card.featureType);
        if ((kind == 5
                || kind == 9
                || kind == 10) && !connected) {
            return false;
        }
        return !recordingBusy
                || (kind != 5
                && kind != 7
                && kind != 9
                && kind != 10);
    }

    public final void updateKeepScreenOn(boolean allowScreenOff) {
        // Does nothing when the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        if (allowScreenOff) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Binding state that outlives the view; it starts disconnected with everything off, except
     * bondStateLoaded, which starts TRUE.
     */
    public static class HomeUiState extends ActivityViewModel {
        public final ObservableValue bonded;
        public final ObservableValue deviceName;
        public final ObservableValue previewCaption;
        public final ObservableValue bondStateLoaded;
        public final ObservableValue previewVisible;
        public final ObservableValue videoPlaying;
        public final ObservableValue videoLoading;
        public final ObservableValue playerVisible;
        public final ObservableValue galleryButtonVisible;
        public final ObservableValue statusText;
        public final ObservableValue statusColor;
        public final ObservableValue statusIconRes;
        public final ObservableValue promptShown;
        public final ObservableValue btStatusText;
        public final ObservableValue btStatusColor;
        public final ObservableValue btStatusIcon;
        public final ObservableValue batteryVisible;
        public final ObservableValue batteryCharging;
        public final ObservableValue batteryFull;
        public final ObservableValue batteryText;
        public final ObservableValue batteryIcon;
        public final ObservableValue batteryLevel;
        public final ObservableValue batteryLow;
        public final ObservableValue promptVisible;
        public final ObservableValue promptActive;
        public final ObservableValue controlsEnabled;
        public final ObservableValue recordingAvailable;
        public final ObservableValue captureBusy;
        public final ObservableValue videoActionEnabled;
        public final ObservableValue audioActionEnabled;
        public final ObservableValue videoRecording;
        public final ObservableValue photoActionVisible;
        public final ObservableValue audioRecording;
        public final ObservableValue arActionEnabled;
        public final ObservableValue deviceActionsVisible;
        public final ObservableValue hint;

        public HomeUiState() {
            Boolean off = Boolean.FALSE;
            bonded = new ObservableValue(off);
            deviceName = new ObservableValue("");
            previewCaption = new ObservableValue("");
            bondStateLoaded = new ObservableValue(Boolean.TRUE);
            previewVisible = new ObservableValue(off);
            videoPlaying = new ObservableValue(off);
            videoLoading = new ObservableValue(off);
            playerVisible = new ObservableValue(off);
            galleryButtonVisible = new ObservableValue(off);
            Integer disconnectedText = R.string.status_disconnected;
            statusText = new ObservableValue(disconnectedText);
            Integer disconnectedColor = R.color.status_gray;
            statusColor = new ObservableValue(disconnectedColor);
            statusIconRes = new ObservableValue(R.drawable.ic_status_disconnected);
            promptShown = new ObservableValue(off);
            btStatusText = new ObservableValue(disconnectedText);
            btStatusColor = new ObservableValue(disconnectedColor);
            btStatusIcon = new ObservableValue(R.drawable.ic_bt_disconnected);
            batteryVisible = new ObservableValue(off);
            batteryCharging = new ObservableValue(off);
            batteryFull = new ObservableValue(off);
            batteryText = new ObservableValue("");
            batteryIcon = new ObservableValue(R.drawable.ic_battery_level);
            batteryLevel = new ObservableValue(0);
            batteryLow = new ObservableValue(off);
            promptVisible = new ObservableValue(off);
            promptActive = new ObservableValue(off);
            controlsEnabled = new ObservableValue(off);
            recordingAvailable = new ObservableValue(off);
            captureBusy = new ObservableValue(off);
            videoActionEnabled = new ObservableValue(off);
            audioActionEnabled = new ObservableValue(off);
            videoRecording = new ObservableValue(off);
            photoActionVisible = new ObservableValue(off);
            audioRecording = new ObservableValue(off);
            arActionEnabled = new ObservableValue(off);
            deviceActionsVisible = new ObservableValue(off);
            hint = new ObservableValue(off);
        }
    }

    public final void startCaptureCooldown(int action, long durationMs) {
        // Example: takePhoto sets owner 2 for 2000 ms, so refreshControlState keeps video on,
        // disables audio and hides photo until the cooldown task runs.
        this.captureAction = action;
        uiHandler.removeCallbacks(captureCooldownTask);
        uiHandler.postDelayed(captureCooldownTask, durationMs);
        AppLog.logDebug("HomeFragment", "capture action cooldown start, action="
                + app.enhance.StateNames.getSourceName(action) + ", durationMs=" + durationMs);
        refreshControlState();
    }

    public final void cancelCaptureCooldown() {
        // Clears only the AR screenshot state and its two timers; captureAction and
        // captureCooldownTask are left for their own cooldown.
        arScreenshotPending = false;
        uiHandler.removeCallbacks(photoCooldownTask);
        uiHandler.removeCallbacks(arCooldownTask);
        refreshControlState();
    }
}
