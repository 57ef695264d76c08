/*
 * Guides binding to a glasses device chosen on a scan screen. onSetupContent reads a
 * ScanDeviceBean from the intent and clears stored per-device settings when its address differs
 * from the cached one. It then saves the new device's identity and subscribes to several session
 * and adapter LiveData sources. After that it either starts a scan (bind state 1) or shows failure
 * (state 0) when the adapter state is 13 or 10. updateBindState drives the icon, footer and guide
 * video for states 1, 2 and 0. showDisconnectToast reports a failed connect or reconnect at most
 * once per activity instance, and onDestroy reverts the scan settings and releases the player.
 */
package com.dravelio.glasses.users.guide;

import androidx.media3.exoplayer.ExoPlayer;

import app.auth.AuthManager;
import app.auth.AuthManagerHolder;
import app.auth.AuthResetTask;
import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.binding.AiConfigHelper;
import app.binding.AiConfigHolder;
import app.binding.AuthClock;
import app.binding.BindStatus;
import app.binding.BindingSession;
import app.binding.BindingStateHolder;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.state.StoreHolder;

import app.databinding.DeviceBindGuideBinding;
import app.device.bk.PhotoBatchTask;
import app.format.LogFormatter;
import app.keepalive.KeepAliveManager;
import app.keepalive.PlayerStateListener;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.listeners.ViewClickHandler;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;

import gallalin.MemoryUtils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

import java.util.Locale;

public class DeviceBindActivity extends LoaderBaseActivity {
    /**
     * Taken from loaderManager in onSetupContent; updateBindState and onResume use it, so they
     * must not run before that assignment.
     */
    public DeviceBindGuideBinding binding;
    /**
     * Built in onSetupContent from the bound address, the session's last event time and 9.
     */
    public PhotoBatchTask deviceInfoCache;
    /**
     * Session timestamp taken when this screen was set up. showDisconnectToast ignores statuses
     * whose time is not later, so failures from before this screen stay silent.
     */
    public long sessionStartTime;
    public DeviceBindViewModel viewModel;
    public static final int DEFAULT_BIND_STATE = 0;
    /**
     * In this class it is only read for the state-change log line.
     */
    public int failureCount = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides the toast 2 seconds after it is shown; onDestroy removes it so it cannot run on a
     * destroyed activity.
     */
    public final DeviceBindTask hideToastTask = new DeviceBindTask(this, 1);
    /**
     * Once set, no further toast is shown; nothing in this class resets it.
     */
    public boolean toastShown;

    /**
     * Shows a toast only if all of these hold: the status is non-null, its state is 11 or 12, the
     * activity is resumed, the address matches the view model's ignoring case, and its time is
     * after sessionStartTime. For example, state 12 at time 5000 for the same address, with
     * sessionStartTime 4000, shows the reconnect-failed text once.
     */
    public final void showDisconnectToast(BindStatus bindStatus) {
        if (bindStatus == null) {
            return;
        }
        int state = bindStatus.state;
        // RESUMED is the highest lifecycle state, so ">= 0" means the screen is currently resumed.
        if ((state == 11 || state == 12) && getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
            if (((String) this.viewModel.deviceAddress.mValue).equalsIgnoreCase(bindStatus.address) && bindStatus.time > this.sessionStartTime) {
                int messageRes = R.string.bind_connect_failed;
                if (state == 12) {
                    messageRes = R.string.bind_reconnect_failed;
                }
                if (this.toastShown) {
                    return;
                }
                this.toastShown = true;
                // Automatic reconnect is switched off on the shared BLE session before the user is
                // told the attempt failed.
                BleSessionHolder.manager.reconnectEnabled = false;
                View inflate = LayoutInflater.from(this).inflate(R.layout.text_only, null, false);
                ((TextView) inflate.findViewById(R.id.device_bind_activity_text_view)).setText(messageRes);
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(0);
                toast.setGravity(81, 0, getResources().getDimensionPixelSize(R.dimen.toast_bottom_offset));
                toast.setView(inflate);
                toast.show();
                this.mainHandler.postDelayed(this.hideToastTask, 2000L);
            }
        }
    }

    /**
     * Logs the old and new state with failureCount, stores the state, and then updates the UI from
     * the stored value. State 1 means binding, 2 means bound, and 0 means failed. Any other value
     * is only logged and stored.
     */
    public final void updateBindState(int state) {
        StringBuilder sb = new StringBuilder("DeviceBind state=");
        sb.append(this.viewModel.bindState.mValue);
        sb.append("->");
        sb.append(state);
        sb.append(", failureCount=");
        LogFormatter.appendAndLog(this.failureCount, sb);
        this.viewModel.bindState.set(Integer.valueOf(state));
        if (((Integer) this.viewModel.bindState.mValue).intValue() == 1) {
            this.binding.closeIcon.setImageDrawable(null);
            this.binding.footerView.setText(R.string.bind_footer_binding);
        } else if (((Integer) this.viewModel.bindState.mValue).intValue() == 2) {
            KeepAliveManager keepAliveManager = KeepAliveManager.getInstance();
            DeviceBindGuideBinding deviceBindGuideBinding = this.binding;
            PlayerView playerView = deviceBindGuideBinding.videoView;
            DeviceBindViewModel bindViewModel = this.viewModel;
            String videoUrl = (String) bindViewModel.videoUrl.mValue;
            String imageUrl = (String) bindViewModel.imageUrl.mValue;
            // State 2 hands this screen's PlayerView to the shared KeepAliveManager. preparePlayer
            // runs only when it has no player yet, so an existing player is reused.
            keepAliveManager.playerView = playerView;
            if ((ExoPlayer) keepAliveManager.player == null) {
                keepAliveManager.preparePlayer(playerView, videoUrl);
            }
            ImageView imageView = deviceBindGuideBinding.imageView;
            ConnectivityManager connectivityManager = (ConnectivityManager) keepAliveManager.connectivityManager;
            NetworkInfo activeNetworkInfo;
            // play the video when online, otherwise fall back to the still image
            if (connectivityManager != null && (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null && activeNetworkInfo.isConnected()) {
                ((ExoPlayer) keepAliveManager.player).setPlayWhenReady(true);
                ExoPlayer player = (ExoPlayer) keepAliveManager.player;
                // The listener gets the image view, image URL and player view along with the
                // manager.
                PlayerStateListener playerStateListener = new PlayerStateListener(keepAliveManager, imageView, imageUrl, playerView);
                player.addListener(playerStateListener);
            } else {
                keepAliveManager.showPreviewImage(imageView, imageUrl);
            }
            // On success the toolbar confirm button is hidden.
            this.binding.toolbarBinding.confirmButton.setVisibility(View.GONE);
            this.binding.closeIcon.setImageResource(R.drawable.ic_bind_success);
            this.binding.footerView.setText(R.string.bind_footer_done);
        } else if (((Integer) this.viewModel.bindState.mValue).intValue() == 0) {
            this.binding.closeIcon.setImageResource(R.drawable.ic_bind_failed);
            this.binding.footerView.setText(R.string.bind_footer_retry);
        }
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.device_bind_guide), this.viewModel);
        DeviceBindResultClickHandler clickHandler = new DeviceBindResultClickHandler(this);
        // binding variable 7 is registered only once
        SparseArray params = layoutSpec.bindingParams;
        if (params.get(7) == null) {
            params.put(7, clickHandler);
        }
        return layoutSpec;
    }

    @Override
    public final void onSetupContent() {
        ScanDeviceBean scanDeviceBean = (ScanDeviceBean) getIntent().getParcelableExtra("device");
        // Without a device extra there is nothing to bind, so the screen closes.
        if (scanDeviceBean == null) {
            finish();
            return;
        }
        this.viewModel.deviceName.set(scanDeviceBean.getName());
        this.viewModel.deviceAddress.set(scanDeviceBean.getAddress());
        this.viewModel.imageUrl.set(scanDeviceBean.getPreviewUrl());
        this.viewModel.videoUrl.set(scanDeviceBean.getPreviewVideoUrl());
        String name = scanDeviceBean.getName();
        String address = scanDeviceBean.getAddress();
        String firmwareType = scanDeviceBean.getFirmwareType();
        // The cached address is read before it is overwritten below. For example, cached
        // "aa:bb:cc" and scanned "AA-BB-CC" both become "AABBCC", so settings are kept. If both
        // are null, both sides are "" and nothing is cleared.
        String deviceAddressCached = DeviceCache.getPref("device_address");
        DeviceCache.migratePairingCode();
        // addresses are compared without separators and case
        if (!(deviceAddressCached == null ? "" : deviceAddressCached.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US)).equals(address != null ? address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US) : "")) {
            // Reached only for a different device. It clears guidance flags and the pending
            // pairing code, posts an auth reset on the auth handler, marks the AI server config as
            // not configured, and removes device-specific settings.
            storage.KeyValueStore prefs = PrefsHolder.prefs;
            prefs.remove("use_guidance_page");
            prefs.remove("use_guidance_has_shown");
            DeviceCache.clearPendingPairingCode();
            AuthManager authManager = AuthManagerHolder.manager;
            authManager.handler.post(new AuthResetTask(authManager, 0));
            String[] configKeys = AiConfigHelper.localVoiceFirmwares;
            AiConfigHelper aiConfigHelper = AiConfigHolder.instance;
            AppLog.logInfoDefault("AIConfigHelper, ai_loading_voice event = SERVER_CONFIG_CLEARED");
            aiConfigHelper.serverConfigured = false;
            prefs.remove("device_id");
            prefs.remove("glasses_device_type");
            prefs.remove("setting_video_stabilization_enabled");
            prefs.remove("server_show_video_stabilization_switch");
            prefs.remove("server_video_type");
            prefs.remove("device_camera_led_level");
            prefs.remove("setting_video_duration_index");
            DeviceCache.clearOtherSettings();
        }
        // Runs on every bind. It stores the new address, name and firmware type, drops cached
        // camera and diff values, updates the store with the address, and sets device_bound to
        // false.
        storage.KeyValueStore prefs = PrefsHolder.prefs;
        prefs.putString("device_address", address);
        prefs.putString("device_name", name);
        String[] configKeys = AiConfigHelper.localVoiceFirmwares;
        AiConfigHolder.instance.onVoiceLoadingResult(firmwareType);
        prefs.putString("device_type", firmwareType);
        DeviceCache.cacheDeviceAddress(address);
        prefs.remove("device_camera_1200w");
        prefs.remove("device_camera_value");
        prefs.remove("device_camera_pixels");
        prefs.remove("device_camera_size");
        prefs.remove("server_bk_video_diff");
        prefs.remove("server_bk_video_diff_portrait");
        prefs.remove("server_picture_diff_portrait");
        StoreHolder.store.update(scanDeviceBean.getAddress());
        prefs.putBoolean("device_bound", false);
        DeviceBindGuideBinding deviceBindGuideBinding = (DeviceBindGuideBinding) this.loaderManager;
        this.binding = deviceBindGuideBinding;
        deviceBindGuideBinding.toolbarBinding.messageText.setVisibility(View.INVISIBLE);
        this.binding.titleView.setText("\"" + (String) this.viewModel.deviceName.mValue + "\"");
        String boundAddress = (String) this.viewModel.deviceAddress.mValue;
        AuthClock session = BleSessionHolder.manager;
        long lastEventTime;
        // lastEventTime is read while holding the session's monitor.
        synchronized (session) {
            lastEventTime = session.lastEventTime;
        }
        this.deviceInfoCache = new PhotoBatchTask(boundAddress, lastEventTime, 9);
        this.sessionStartTime = session.getTimestamp();
        getOnBackPressedDispatcher().addCallback(this, new DeviceBindBackCallback(this));
        this.binding.toolbarBinding.confirmButton.setOnClickListener(new ViewClickHandler(this, 13));
        // Four DeviceBindObserver variants, 0 to 3, watch the session state, the binding status,
        // the session events and the adapter state, all tied to this lifecycle.
        session.stateData.observe(this, new DeviceBindObserver(this, 0));
        BindingSession.instance.stateNotifier.observe(this, new DeviceBindObserver(this, 1));
        session.eventData.observe(this, new DeviceBindObserver(this, 2));
        VersionedLiveData adapterState = BindingStateHolder.adapterState;
        adapterState.observe(this, new DeviceBindObserver(this, 3));
        MemoryUtils.registerListener();
        // With the adapter state at 13 or 10, reconnect is disabled and the failure state is shown
        // without scanning. Any other value, including null, starts a scan in mode 20 with
        // bindingActive set and shows state 1.
        Integer num = (Integer) adapterState.getValue();
        if (num != null && (num.intValue() == 13 || num.intValue() == 10)) {
            session.reconnectEnabled = false;
            updateBindState(0);
        } else {
            session.scanMode = 20;
            session.bindingActive = true;
            session.startScan();
            updateBindState(1);
        }
    }

    @Override
    public final void onPreCreate() {
        this.viewModel = this.taskQueue.getViewModel(this, DeviceBindViewModel.class);
    }

    /**
     * Reverses onSetupContent's scan settings (mode 40, binding inactive), cancels a pending toast
     * hide, and releases the shared player.
     */
    @Override
    public final void onDestroy() {
        AuthClock session = BleSessionHolder.manager;
        session.scanMode = 40;
        session.bindingActive = false;
        this.mainHandler.removeCallbacks(this.hideToastTask);
        KeepAliveManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // DeviceBindTask variant 0 is posted to the main thread on every resume.
        this.mainHandler.post(new DeviceBindTask(this, 0));
        // While still binding, the guide video is prepared again on each resume.
        if (((Integer) this.viewModel.bindState.mValue).intValue() == 1) {
            KeepAliveManager.getInstance().preparePlayer(this.binding.videoView, (String) this.viewModel.videoUrl.mValue);
        }
    }

    /**
     * bindState starts at 1 (binding), and the string fields start empty rather than null, so they
     * can be cast and compared safely.
     */
    public static class DeviceBindViewModel extends ActivityViewModel {
        public final ObservableValue deviceName = new ObservableValue("");
        public final ObservableValue deviceAddress = new ObservableValue("");
        public final ObservableValue imageUrl = new ObservableValue("");
        public final ObservableValue videoUrl = new ObservableValue("");
        public final ObservableValue bindState = new ObservableValue(1);
    }
}
