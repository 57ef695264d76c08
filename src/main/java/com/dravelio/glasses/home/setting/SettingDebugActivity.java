/*
 * Debug settings screen. Switches are backed by preferences, AI config and Wi-Fi connector flags,
 * and each button reaches DebugClickListener2 with its own id. Battery voltage and wear state are
 * shown at once, then kept current through DebugObserver. A device log download (logTask) and a
 * Wi-Fi log transfer are tracked by the logInProgress, logTask and wifiTransferActive fields.
 * onDestroy sets destroyed first, cancels any running download and Wi-Fi transfer, then disposes
 * the scheduler. showStatusText and updateNavigationButton return early once destroyed is set, so
 * late callbacks leave the views alone.
 */
package com.dravelio.glasses.home.setting;

import app.background.FailureNotifier;
import app.binding.AiConfigHelper;
import app.bluetooth.BtConnectionRegistry;
import app.databinding.ActivitySettingDebugBinding;
import app.debug.actions.DebugClickListener;
import app.debug.actions.DebugClickListener2;
import app.debug.actions.DebugObserver;
import app.glasses.BaseLifecycleActivity;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.media2.TaggedDelegate;
import app.model.types.SourceType;
import app.navigation.callback.DebugSwitchListener;
import app.pool.NineEntryPoolHolder;
import app.prefs2.PrefsHolder;
import app.battery.BatteryListenerHolder;
import app.ui.chip.CheckChangeListener;
import com.dravelio.glasses.R;
import wifi.WifiConnector;
import wifi.WifiConnectors;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.ble.BleGatt;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.protos.BatteryInfo;

import java.io.File;

public class SettingDebugActivity extends BaseLifecycleActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Disposed and set to null in onDestroy, so nothing may be added to it after that.
     */
    public CompositeDisposable scheduler = new CompositeDisposable();
    public ActivitySettingDebugBinding binding;
    /**
     * onDestroy cancels a download only when this is true and logTask is non-null. onLogFinished
     * clears both.
     */
    public boolean logInProgress;
    /** Whether a cancel of the device log download is under way (the log button stays on then). */
    public boolean logCancelling;
    public boolean destroyed;
    /**
     * True only after connect accepted a transfer. It lets cancelWifiTransfer disconnect at most
     * once per accepted connect.
     */
    public boolean wifiTransferActive;
    /**
     * Cleared by requestLogViaWifi whether or not the connection is accepted.
     */
    public boolean pendingLogRequest;
    public boolean pendingAction;
    public BleGatt logTask;
    public File logFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingDebugBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.titleText.setTextSize(16.0f);
        binding.toolbar.titleText.setText(R.string.debug_title);
        // Both sections start hidden; debugSection still gets click id 12 below.
        binding.logSection.setVisibility(View.GONE);
        binding.debugSection.setVisibility(View.GONE);
        binding.voiceSwitch.setChecked(AiConfigHelper.getConfig().enabled);
        binding.voiceSwitch.setOnCheckedChangeListener(new DebugSwitchListener(1));
        binding.imageSwitch.setChecked(PrefsHolder.prefs.preferences.getBoolean("debug_save_imported_original_image", false));
        binding.imageSwitch.setOnCheckedChangeListener(new DebugSwitchListener(2));
        binding.videoSwitch.setChecked(PrefsHolder.prefs.preferences.getBoolean("debug_save_imported_original_video_data", false));
        binding.videoSwitch.setOnCheckedChangeListener(new DebugSwitchListener(3));
        // Each button is told apart by its id, from 0 to 12. Note that cancelButton is 5 while
        // wearStateButton is 6 and connectButton is 7.
        binding.toolbar.confirmButton.setOnClickListener(new DebugClickListener2(this, 0));
        binding.requestLogButton.setOnClickListener(new DebugClickListener2(this, 1));
        binding.navButton.setOnClickListener(new DebugClickListener2(this, 2));
        binding.shareButton.setOnClickListener(new DebugClickListener2(this, 3));
        binding.deviceLogButton.setOnClickListener(new DebugClickListener2(this, 4));
        binding.wearStateButton.setOnClickListener(new DebugClickListener2(this, 6));
        binding.connectButton.setOnClickListener(new DebugClickListener2(this, 7));
        binding.cancelButton.setOnClickListener(new DebugClickListener2(this, 5));
        binding.refreshButton.setOnClickListener(new DebugClickListener2(this, 8));
        binding.copyButton.setOnClickListener(new DebugClickListener2(this, 9));
        binding.resetButton.setOnClickListener(new DebugClickListener2(this, 10));
        binding.wifiSwitch.setChecked(WifiConnectors.connector.sdkFlag);
        binding.wifiSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
        binding.navigationSection.setVisibility(
            PrefsHolder.prefs.preferences.getBoolean("device_support_navigation", false) ? View.VISIBLE : View.GONE);
        binding.navigationSection.setOnClickListener(new DebugClickListener2(this, 11));
        // The Wi-Fi transfer section is the inverse of sdkFlag: hidden when the SDK path is on,
        // shown otherwise.
        binding.wifiTransferSection.setVisibility(WifiConnectors.connector.sdkFlag ? View.GONE : View.VISIBLE);
        binding.keepAliveSwitch.setChecked(WifiConnectors.connector.keepAlive);
        binding.keepAliveSwitch.setOnCheckedChangeListener(new DebugSwitchListener(4));
        binding.debugSection.setOnClickListener(new DebugClickListener2(this, 12));
        // The current value is shown before observing, so the text is filled even if no new value
        // arrives. A null value shows as 0 volts.
        showBatteryInfo((BatteryInfo) BatteryListenerHolder.listener.batteryRepository.getValue());
        BatteryListenerHolder.listener.batteryRepository.observe(this, new DebugObserver(this, 2));
        // The pool target is cast to VersionedLiveData. A null value reads as not worn.
        showWearStatus((Boolean) ((VersionedLiveData) NineEntryPoolHolder.pool.target).getValue());
        ((VersionedLiveData) NineEntryPoolHolder.pool.target).observe(this, new DebugObserver(this, 0));
        binding.shareLogButton.setOnClickListener(new DebugClickListener(this, 0));
        binding.clearLogButton.setOnClickListener(new DebugClickListener(this, 1));
        BtConnectionRegistry.manager.requestRunningStatus();
    }

    @Override
    public final void onDestroy() {
        // Set before any teardown, so status and button updates from callbacks fired during or
        // after destroy return early.
        destroyed = true;
        if (logInProgress && logTask != null) {
            // A failed cancel is only logged by exception class name. The log state is cleared
            // either way, so a second cancel is never tried.
            try {
                logTask.getCommander().cancelLogDownload();
            } catch (RuntimeException cancelError) {
                AppLog.logTrace("Device log cancellation on destroy failed: " + cancelError.getClass().getSimpleName());
            }
            logInProgress = false;
            logTask = null;
        }
        cancelWifiTransfer();
        super.onDestroy();
        // Runs after super.onDestroy. Setting the field to null makes any later use fail rather
        // than add to a disposed container.
        if (!scheduler.isDisposed()) {
            scheduler.dispose();
            scheduler = null;
        }
    }

    /**
     * Runs FailureNotifier for the command on the io scheduler and hands its single result to
     * TaggedDelegate id 25 on the main thread.
     */
    public final void requestDeviceLog(String command) {
        Single.fromCallable(new FailureNotifier(command))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new TaggedDelegate(this, 25));
    }

    /**
     * Does nothing without an active transfer. The flag is cleared before disconnecting, so a
     * repeated call is a no-op.
     */
    public final void cancelWifiTransfer() {
        if (!wifiTransferActive) {
            return;
        }
        wifiTransferActive = false;
        WifiConnectors.connector.disconnect();
    }

    /**
     * Resets all log download state and sets the navigation button back to its start label. A null
     * message leaves the status text unchanged.
     */
    public final void onLogFinished(String message) {
        logInProgress = false;
        logTask = null;
        logFile = null;
        updateNavigationButton(false);
        if (message != null) {
            showStatusText(message);
        }
    }

    /**
     * The observer is registered before connect so no state change from it is missed. When connect
     * refuses because the link is busy, the observer is removed again and wifiTransferActive stays
     * false.
     */
    public final void requestLogViaWifi() {
        Toast.makeText(this, "等待连接眼镜wifi", Toast.LENGTH_SHORT).show();
        DebugObserver observer = new DebugObserver(this, 1);
        WifiConnector connector = WifiConnectors.connector;
        connector.stateLiveData.observe(this, observer);
        if (!connector.connect(SourceType.FILE)) {
            connector.stateLiveData.removeObserver(observer);
            AppLog.logMessage("requestAllwinnerLog ignored: Wi-Fi transfer connection is busy");
            Toast.makeText(this, "Wi-Fi连接忙", Toast.LENGTH_SHORT).show();
        } else {
            wifiTransferActive = true;
        }
        pendingLogRequest = false;
    }

    public final void showStatusText(String text) {
        if (destroyed || binding == null) {
            return;
        }
        binding.statusText.setText(text);
    }

    public final void showBatteryInfo(BatteryInfo batteryInfo) {
        AppLog.logInfoDefault("SettingDebugActivity, batteryInfo = " + batteryInfo);
        // A null battery info shows 0 volts instead of failing.
        int volt = batteryInfo != null ? batteryInfo.getVolt() : 0;
        binding.batteryText.setText(getString(R.string.debug_battery_volt, volt));
    }

    public final void showWearStatus(Boolean isWorn) {
        // Boolean.TRUE.equals maps both false and null to the not-worn text.
        int text = Boolean.TRUE.equals(isWorn) ? R.string.debug_worn : R.string.debug_not_worn;
        binding.wearStatusText.setText(getString(R.string.debug_wear_status, getString(text)));
    }

    public final void updateNavigationButton(boolean active) {
        if (destroyed || binding == null) {
            return;
        }
        binding.navButton.setText(active ? R.string.debug_nav_stop : R.string.debug_nav_start);
        // The button is re-enabled on every call, whichever label it gets.
        binding.navButton.setEnabled(true);
    }

    public final void shareFile(File file, String action) {
        // The authority is the package name plus ".fileprovider". FileProvider throws
        // IllegalArgumentException when no provider is declared under it or the file lies outside
        // its configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent("android.intent.action.SEND");
        // The MIME type is always zip, whatever file is passed.
        intent.setType("application/zip");
        intent.putExtra("android.intent.extra.STREAM", uri);
        // Setting the URI as ClipData as well lets the read grant from
        // FLAG_GRANT_READ_URI_PERMISSION reach the app picked in the chooser.
        intent.setClipData(ClipData.newRawUri("shared_file", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, action));
    }

    /**
     * Gives "null" for a missing error; otherwise one line like "stage=X, reason=Y,
     * deviceStatus=Z" from the error's three getters.
     */
    public static String describeError(SettingDebugActivity activity, CRPDeviceLogResult.Error error) {
        if (error == null) {
            return "null";
        }
        return "stage=" + error.getStage() + ", reason=" + error.getReason() + ", deviceStatus=" + error.getDeviceStatus();
    }

    /**
     * Gives "null" for no file; otherwise the absolute path with the byte length in brackets, e.g.
     * "/x/log.zip(2048)". File.length is 0 for a file that does not exist.
     */
    public static String describeFile(SettingDebugActivity activity, File file) {
        if (file == null) {
            return "null";
        }
        return file.getAbsolutePath() + "(" + file.length() + ")";
    }

}
