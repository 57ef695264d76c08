/*
 * Routes LiveData updates for many screens and managers through one Observer class. The kind
 * number picks a branch in onChanged, and target is cast to the type that branch expects, so a
 * mismatched pair fails with ClassCastException on its first update. Most branches copy the value
 * into an adapter, a view model or a LiveData. Kind 0 feeds AuthDialogController.handleAuthState,
 * kind 2 advances a vision OTA as Wi-Fi events arrive, kind 11 pauses or resumes navigation, and
 * kinds 1 and 15 react to BLE link changes. Branches 1, 2, 10 and 15 read or write their target's
 * state under that object's lock or monitor.
 */
package app.ai.history;

import time.DateFormatUtils;

import androidx.core.content.ContextCompat;

import app.auth.AuthEvent;

import app.background.MediaBatchProcessor;

import app.binding.BindStatus;
import app.binding.BleSessionHolder;

import app.reminder.ReminderAudioController;
import app.reminder.TimestampSyncManager;
import app.reminder.DispatchTask;


import app.util4.ImageBackupUtils;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import app.firmware.ota.OtaListener;
import app.firmware.ota.OtaState;
import app.firmware.ota.VisionOtaListener;
import app.firmware.ota.VisionOtaManager;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

import app.model.types.SourceType;

import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;

import enums.ActionKind;

import language.LanguageUtils;

import app.bridge3.CallbackHub;
import app.bridge3.NavBleSender;

import app.navigation2.LocationUpdate;

import app.delegate.NavCoordinator;

import app.config.ConfigHolder;

import app.state3.PausedState;
import app.state3.StoppedState;

import app.live.VersionedLiveData;

import app.ui.settings.CameraDurationAdapter;

import app.db.dao.BondFlowManager;

import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;

import app.network.DeviceNetworkStateSync;

import wifi.StateEvent;
import wifi.WifiConnectors;

import wifi2.WifiListAdapter;

import media.adapter.MediaSelectAdapter;

import view.BaseListAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryDetailFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryFragment;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryDetailFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryFragment;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareFragment;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;
import com.dravelio.glasses.users.guide.DeviceBindStateHandler;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;
import com.dravelio.glasses.users.guide.GuideScanningActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ObserverDispatcher implements Observer {
    /**
     * Fixed at construction together with target. Any value outside 0 to 18 runs the default
     * branch, which casts target to FirmwareFragment.
     */
    public final int kind;
    public final Object target;

    public ObserverDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Kind 10. Nothing happens until the activity's location is ready, and while its preflight is
     * still waiting it only logs. Otherwise it asks the shared bond-flow pool, under the pool's
     * own monitor, whether a user-remove cleanup is still running. It closes the bond flow,
     * letting the scan go on, only once no cleanup is running.
     */
    private final void resumeGuideScan(Object value) {
        GuideScanningActivity activity = (GuideScanningActivity) this.target;
        BindingStatus status = (BindingStatus) value;
        if (activity.locationReady) {
            if (activity.preflightWaiting) {
                AppLog.logMessage("BtBondFlow localSystemUnbond guide scan waits local cleanup");
                return;
            }
            BondFlowManager pool;
            BondFlowManager manager = pool = SharedPools.POOL;
            boolean cleanupRunning;
            synchronized (pool) {
                cleanupRunning = manager.isUserRemoveCleanup();
            }
            if (!cleanupRunning) {
                AppLog.logMessage("BtBondFlow cleanup terminal, continue guide scan");
                activity.closeBondFlow();
            }
        }
    }

    /**
     * Kind 15. A null value counts as disconnected. The compare-and-set under sync.lock turns
     * repeats into no-ops: a second true after true only logs "unchanged". Each real change drops
     * pendingSync, and only a change to connected calls notifyState, which runs outside the lock.
     */
    private final void onBleStateChanged(Object value) {
        DeviceNetworkStateSync sync = (DeviceNetworkStateSync) this.target;
        Boolean state = (Boolean) value;
        sync.getClass();
        boolean equals = Boolean.TRUE.equals(state);
        synchronized (sync.lock) {
            if (sync.connected == equals) {
                AppLog.logMessage("DeviceNetworkStateSync, BLE state unchanged=" + equals);
                return;
            }
            sync.connected = equals;
            sync.pendingSync = null;
        }
        AppLog.logInfoDefault("DeviceNetworkStateSync, BLE state changed=" + equals);
        if (equals) {
            sync.notifyState("ble_connected");
        }
    }

    /**
     * Each branch casts value to the type its source emits. How null is treated differs from
     * branch to branch.
     */
    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                AuthEvent authEvent = (AuthEvent) value;
                ((AuthDialogController) this.target).handleAuthState(authEvent);
                return;
            }
            case 1: {
                MediaBatchProcessor processor = (MediaBatchProcessor) this.target;
                Boolean state = (Boolean) value;
                processor.getClass();
                // Kind 1. On a BLE connect, a timestamp sync is requested with the reason
                // ble_connected. On false or null, every in-flight, requested and pending-decision
                // flag goes back to false, the three session ids go to 0 and the address goes to
                // null, all under the sync's lock. The reminder audio is cancelled after that.
                if (Boolean.TRUE.equals(state)) {
                    ((TimestampSyncManager) processor.pending).requestSync("ble_connected");
                } else {
                    TimestampSyncManager sync = (TimestampSyncManager) processor.pending;
                    synchronized (sync.lock) {
                        sync.inFlight = false;
                        sync.syncRequested = false;
                        sync.decisionPending = false;
                        sync.retrySessionId = 0L;
                        sync.unsupportedSessionId = 0L;
                        sync.inFlightSessionId = 0L;
                        sync.inFlightAddress = null;
                    }
                    ((ReminderAudioController) processor.buffer).cancel();
                }
                return;
            }
            case 2: {
                VisionOtaManager vision = (VisionOtaManager) this.target;
                StateEvent event = (StateEvent) value;
                vision.getClass();
                // Only OTA Wi-Fi events are handled. Even those need the vision OTA to be started
                // but not active, with reconnectPending set. The fragment listener is read under the
                // manager's monitor and used after it.
                if (event != null && event.wifiType == SourceType.OTA) {
                    com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener fragmentListener;
                    synchronized (vision) {
                        if (!vision.state.isStarted() || vision.state.isActive() || !vision.reconnectPending) {
                            return;
                        }
                        fragmentListener = vision.fragment;
                    }
                    // A null fragment listener leaves the event unhandled. ActionKind.fromState
                    // maps the Wi-Fi state to the numbered steps listed below.
                    if (fragmentListener != null) {
                        // 0 start enable, 1 enable success, 2 start connect, 3 connect success, 4 connect failed
                        int code = ActionKind.fromState(event.state);
                        if (code != 0) {
                            if (code != 1) {
                                if (code != 2) {
                                    if (code != 3) {
                                        // Connect failed. The download watch, the current
                                        // listener, the upgrading flag and the connector are all
                                        // released before any callback runs. An extra of 1 or 3 is
                                        // reported as onWifiEnableFailed. Any other extra fails
                                        // the upgrade on that listener's fragment, if it still
                                        // runs a vision OTA: the stage, the preference and
                                        // wifiEnabled are reset, then the fragment pauses and
                                        // marks UPGRADE_FAILED.
                                        if (code == 4) {
                                            int extra = event.extra;
                                            vision.stopDownloadWatch();
                                            OtaListener current = vision.resetCurrent(false);
                                            VisionOtaManager.clearUpgradingFlag();
                                            WifiConnectors.connector.releaseVisionOta();
                                            if (current != null) {
                                                if (extra != 3 && extra != 1) {
                                                    com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener visionListener = (com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) current;
                                                    WifiManager manager = FirmwareUpdateFragment.wifiManager;
                                                    FirmwareUpdateFragment fragment = visionListener.fragment;
                                                    if (fragment.isVisionOtaRunning()) {
                                                        AppLog.logTrace("visionOtaListener, onWifiConnectFailed !");
                                                        fragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                                                        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
                                                        fragment.viewModel.wifiEnabled.set(FirmwareUpdateFragment.wifiManager.isWifiEnabled());
                                                        fragment.pauseVisionOta();
                                                        fragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);
                                                    }
                                                } else {
                                                    ((com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) current).onWifiEnableFailed();
                                                }
                                            }
                                        }
                                    } else {
                                        vision.stopDownloadWatch();
                                        WifiManager manager = FirmwareUpdateFragment.wifiManager;
                                        FirmwareUpdateFragment fragment = fragmentListener.fragment;
                                        if (fragment.isVisionOtaRunning()) {
                                            AppLog.logMessage("visionOtaListener, onWifiConnectSuccess !");
                                            // Start connect stores its 60 s task in
                                            // pendingCallback; this cancelPendingCallback call
                                            // comes on connect success.
                                            fragment.cancelPendingCallback();
                                        }
                                        File firmwareFile;
                                        long generation;
                                        // Started/not-active is checked again under the monitor
                                        // because it may have changed since the first check.
                                        // Setting active and clearing reconnectPending makes the guard
                                        // above drop any later Wi-Fi events for this run. File and
                                        // generation are captured here so they can be used outside
                                        // the lock.
                                        synchronized (vision) {
                                            if (!vision.state.isStarted() || vision.state.isActive()) {
                                                return;
                                            }
                                            OtaState state = vision.state;
                                            // The state's own lock is held only for the flag flip.
                                            // active and finished change only while started is
                                            // still set.
                                            synchronized (state) {
                                                if (state.started) {
                                                    state.active = true;
                                                    state.finished = false;
                                                }
                                            }
                                            vision.reconnectPending = false;
                                            firmwareFile = vision.firmwareFile;
                                            OtaState snapshot;
                                            OtaState latest = snapshot = vision.state;
                                            synchronized (snapshot) {
                                                // The generation is handed to VisionOtaListener
                                                // along with the manager.
                                                generation = latest.generation;
                                            }
                                        }
                                        // The upload needs the BLE link as well as Wi-Fi. Without
                                        // it the run ends through resetCurrent(true) with the
                                        // network error text, and the upgrading flag and connector
                                        // are released, as on a connect failure.
                                        if (!BleSessionHolder.manager.isConnected()) {
                                            String message = ContextCompat.getString(ImageBackupUtils.appContext.getApplicationContext(), R.string.base_error_network_notification);
                                            OtaListener current = vision.resetCurrent(true);
                                            VisionOtaManager.clearUpgradingFlag();
                                            WifiConnectors.connector.releaseVisionOta();
                                            if (current != null) {
                                                ((com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) current).onError(message);
                                            }
                                        } else {
                                            AiModule module = BtConnectionRegistry.manager;
                                            VisionOtaListener otaListener = new VisionOtaListener(vision, generation);
                                            module.getClass();
                                            // isReady is read once. When it is false, the same
                                            // network-error path as the disconnected case runs
                                            // instead of the upload.
                                            boolean ready = BleSessionHolder.manager.isReady();
                                            if (ready) {
                                                AppLog.logMessage("DeviceCmdManager : startVisionOta");
                                                module.controller.uploadFile(firmwareFile, otaListener);
                                            }
                                            if (!ready) {
                                                String message = ContextCompat.getString(ImageBackupUtils.appContext.getApplicationContext(), R.string.base_error_network_notification);
                                                OtaListener current = vision.resetCurrent(true);
                                                VisionOtaManager.clearUpgradingFlag();
                                                WifiConnectors.connector.releaseVisionOta();
                                                if (current != null) {
                                                    ((com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) current).onError(message);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Start connect arms a 60000 ms (60 s) timeout, but only while
                                    // the fragment still runs a vision OTA. Any earlier pending
                                    // callback is cancelled. A DispatchTask carrying the
                                    // fragment's current vision OTA generation is then stored in
                                    // pendingCallback and posted on the main handler.
                                    WifiManager manager = FirmwareUpdateFragment.wifiManager;
                                    FirmwareUpdateFragment fragment = fragmentListener.fragment;
                                    if (fragment.isVisionOtaRunning()) {
                                        AppLog.logMessage("visionOtaListener, onWifiStartConnect !");
                                        fragment.cancelPendingCallback();
                                        long generation = fragment.visionOtaGeneration;
                                        DispatchTask task = fragment.pendingCallback = new DispatchTask(fragment, generation, 6);
                                        fragment.mainHandler.postDelayed(task, 60000L);
                                    }
                                }
                            } else {
                                // Enable success and start enable are only logged.
                                AppLog.logMessage("visionOtaListener, onWifiEnableSuccess !");
                            }
                        } else {
                            AppLog.logMessage("visionOtaListener, onWifiStartEnable !");
                        }
                    }
                }
                return;
            }
            case 3: {
                VersionedLiveData versioned = (VersionedLiveData) this.target;
                StaLiveState.LiveState liveState = (StaLiveState.LiveState) value;
                versioned.postValue(liveState);
                return;
            }
            case 4: {
                List list = (List) value;
                WifiListAdapter adapter = (WifiListAdapter) this.target;
                // Kind 4 submits the list with no commit callback.
                adapter.submitList(list, null);
                return;
            }
            case 5: {
                Boolean connected = (Boolean) value;
                ((LiveWifiActivity) this.target).viewModel.connected.setValue(connected);
                return;
            }
            case 6: {
                Boolean enabled = (Boolean) value;
                CallbackHub hub = (CallbackHub) this.target;
                hub.getClass();
                // Kind 6. Only a TRUE value opens navigation; false or null does nothing.
                if (Boolean.TRUE.equals(enabled)) {
                    int index = NavigationMainActivity.DEFAULT_INDEX;
                    Context context;
                    Intent intent = new Intent(context = (Context) hub.target, NavigationMainActivity.class);
                    // The context is hub.target and need not be an Activity.
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from any Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return;
            }
            case 7: {
                List list = (List) value;
                int defaultIndex = VideoBuilderSelectActivity.DEFAULT_INDEX;
                VideoBuilderSelectActivity activity = (VideoBuilderSelectActivity) this.target;
                activity.getClass();
                ArrayList filtered = new ArrayList<>();
                // A null list gives an empty selection.
                if (list != null) {
                    for (MediaItem item : (List<MediaItem>) list) {
                        // Items of type 0 are left out. The rest get their selected flag from
                        // whether the activity already holds their path. For example, [type 0,
                        // type 1 at path a] becomes one item, selected only if a was chosen
                        // before.
                        if (item.getType() == 0) {
                            continue;
                        }
                        item.setSelected(activity.containsItem(item.getPath()));
                        filtered.add(item);
                    }
                }
                // The same filtered list replaces both processedItems and the adapter's items. A
                // full notifyDataSetChanged then redraws the list.
                ArrayList processed = activity.processedItems;
                processed.clear();
                processed.addAll(filtered);
                MediaSelectAdapter adapter = activity.mediaAdapter;
                ArrayList items = adapter.items;
                items.clear();
                items.addAll(filtered);
                adapter.notifyDataSetChanged();
                // The included empty layout's root is the empty view.
                activity.binding.toolbar.root.setVisibility(View.GONE);
                activity.refreshList();
                return;
            }
            case 8: {
                BindStatus status = (BindStatus) value;
                ((DeviceBindStateHandler) this.target).handleBindState(status);
                return;
            }
            case 9: {
                List list = (List) value;
                int index = GuideOperatingActivity.DEFAULT_INDEX;
                GuideOperatingActivity activity = (GuideOperatingActivity) this.target;
                AppLog.logMessage("GuideOperatingActivity, deviceBanners onChanged: " + list.size());
                // The banner list is replaced wholesale rather than merged. list.size() is read
                // for the log before the copy.
                ArrayList banners = activity.banners;
                banners.clear();
                banners.addAll(list);
                return;
            }
            case 10: {
                resumeGuideScan(value);
                return;
            }
            case 11: {
                ConfigHolder holder = (ConfigHolder) this.target;
                Boolean state = (Boolean) value;
                holder.getClass();
                boolean equals = Boolean.TRUE.equals(state);
                // Kind 11 acts only on a change, with null counted as false. A repeated true sends
                // nothing.
                if (equals != holder.enabled) {
                    holder.enabled = equals;
                    if (equals) {
                        NavCoordinator coordinator = holder.source;
                        // On enable the coordinator first moves to StoppedState. It then resends
                        // the stored route plans when originType is 2 and routes is non-empty, and
                        // after that sends the guidance for routeInfo if one is set. Route plans
                        // always go before guidance.
                        coordinator.dispatch(StoppedState.INSTANCE);
                        if (coordinator.originType == 2 && coordinator.routes != null && !coordinator.routes.isEmpty()) {
                            NavBleSender sender = coordinator.sender;
                            List routes = coordinator.routes;
                            sender.getClass();
                            NavBleSender.sendRoutePlans(routes, null);
                        }
                        if (coordinator.routeInfo != null) {
                            NavBleSender sender = coordinator.sender;
                            LocationUpdate routeInfo = coordinator.routeInfo;
                            sender.getClass();
                            NavBleSender.sendGuidance(routeInfo);
                        }
                    } else {
                        // On disable the coordinator is moved to PausedState and nothing is sent.
                        holder.source.dispatch(PausedState.INSTANCE);
                    }
                }
                return;
            }
            case 12: {
                List list = (List) value;
                DialogueHistoryDetailFragment fragment = (DialogueHistoryDetailFragment) this.target;
                fragment.getClass();
                // Kind 12. An empty list only switches on the empty view. A non-empty list is
                // submitted, and the first message's time, formatted yyyy-MM-dd HH:mm, goes into
                // viewModel.messages.
                boolean empty = list.isEmpty();
                BaseListAdapter adapter = fragment.detailAdapter;
                if (empty) {
                    adapter.setUseEmpty(true);
                } else {
                    adapter.submitList(list, null);
                    fragment.viewModel.messages.set(DateFormatUtils.format(((DialogueMessage) list.get(0)).time, "yyyy-MM-dd HH:mm"));
                }
                return;
            }
            case 13: {
                List list = (List) value;
                DialogueHistoryFragment fragment = (DialogueHistoryFragment) this.target;
                BaseListAdapter adapter = fragment.historyAdapter;
                // Null or empty shows the empty state, over an emptied list (after a deletion of
                // every session the deleted rows go too). resetState runs in both cases.
                if (list != null && !list.isEmpty()) {
                    adapter.submitList(list, null);
                } else {
                    adapter.submitList(null, null);
                    adapter.setUseEmpty(true);
                }
                fragment.resetState();
                return;
            }
            case 14: {
                List list = (List) value;
                ((CameraDurationAdapter) this.target).submitList(list, null);
                return;
            }
            case 15: {
                onBleStateChanged(value);
                return;
            }
            case 16: {
                List list = (List) value;
                TranslationHistoryDetailFragment fragment = (TranslationHistoryDetailFragment) this.target;
                fragment.getClass();
                // Kind 16 works like kind 12. An empty list turns on the empty view. Otherwise the
                // list is submitted, and the first message supplies the formatted time for
                // isLoading and the display names of its source and target languages.
                boolean empty = list.isEmpty();
                BaseListAdapter loadingDialog = fragment.adapter;
                if (empty) {
                    loadingDialog.setUseEmpty(true);
                } else {
                    loadingDialog.submitList(list, null);
                    TranslationMessage message = (TranslationMessage) list.get(0);
                    fragment.viewModel.isLoading.set(DateFormatUtils.format(message.time, "yyyy-MM-dd HH:mm"));
                    fragment.viewModel.sourceLanguage.set(LanguageUtils.getDisplayName(message.sourceLanguage));
                    fragment.viewModel.targetLanguage.set(LanguageUtils.getDisplayName(message.targetLanguage));
                }
                return;
            }
            case 17: {
                List list = (List) value;
                TranslationHistoryFragment fragment = (TranslationHistoryFragment) this.target;
                BaseListAdapter adapter = fragment.adapter;
                // Null or empty shows the empty state, over an emptied list (as the dialogue
                // history's). refreshState runs in both cases.
                if (list != null && !list.isEmpty()) {
                    adapter.submitList(list, null);
                } else {
                    adapter.submitList(null, null);
                    adapter.setUseEmpty(true);
                }
                fragment.refreshState();
                return;
            }
            case 18: {
                List list = (List) value;
                int defaultValue = NotificationActivity.DEFAULT_VALUE;
                NotificationActivity activity = (NotificationActivity) this.target;
                activity.getClass();
                // A null list logs "null" as its size and is still passed to submitList.
                AppLog.logMessage(new StringBuilder("NotificationActivity: received list update, size = ").append(list == null ? "null" : (Object) Integer.valueOf(list.size())).toString());
                activity.adapter.submitList(list, null);
                return;
            }
            default: {
                Boolean state = (Boolean) value;
                // The glasses' link state: the firmware page's rows work while they are connected.
                ((FirmwareFragment) this.target).viewModel.hasFirmwareUpdate.set(state);
                return;
            }
        }
    }
}
