/*
 * Runs one of several deferred jobs chosen by kind, each reading a target object, a payload and a
 * long token that the branch interprets on its own terms. Most branches compare the token with a
 * generation, session counter, session token or request id held by the target and do nothing when
 * they differ, so work posted for an older request is dropped. The branches cover scrolling and
 * highlighting the history list, storing or clearing auth tokens, completing a binding, restarting
 * authentication after a device session change, reconciling audio-recording state, running or
 * applying download work, and importing a photo batch before a media rescan. The first constructor
 * fixes kind 8, which like any kind without its own case runs the default photo-batch branch.
 */
package app.ai.history;

import app.util4.ImageBackupUtils;

import app.callback.DelayedCallback;

import app.binding.AiConfigHelper;
import app.task.AiRuntime;
import app.task.TtsCallback;

import app.binding.AuthClock;
import app.binding.BindingCommandCallback;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.databinding.LottieListBinding;

import app.prefs2.PrefsHolder;
import app.scroll.ScrollHelper;
import auth.AuthManager;
import auth.AuthParams;
import auth.SharedHolder;

import storage.StorageDirs;

import app.util4.ImageCropUtil;
import app.avi.util.CommonHelpers;
import app.device.net.TaggedHandler;
import lut.AuthExecutor;

import app.auth.AuthDeviceIdHandler;
import app.auth.AuthSession;
import app.auth.AuthStateHandler;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import app.log.AppLog;
import app.calronex.CalroNexManager;
import app.status.RunningStatusCache;
import app.status.StatusHolder;
import app.reminder.DispatchTask;
import app.reminder.StateNames;
import app.inspiration.ImageDownloadHandler;
import app.inspiration.InspirationClient;
import app.task.TaskRunnable;
import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.MediaDownloadSession;
import app.device.bk.PhotoBatchTask;

import com.dravelio.glasses.home.media.LocalMediaScanController;
import com.dravelio.glasses.home.media.MediaImporter;
import com.dravelio.glasses.home.media.MediaRefreshListener;
import com.dravelio.glasses.home.media.PendingMediaItem;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.protos.RunningStatus;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public final class DelayedTask implements Runnable {
    /**
     * Selects the branch in run, and so also fixes which types target and payload must be cast to;
     * a mismatched pair throws ClassCastException when run.
     */
    public final int kind;
    /**
     * Meaning depends on the branch: a generation, an expiration time, a session token, a request
     * id, a session counter, or a batch id that the photo-batch branch also treats as an
     * elapsedRealtime start time.
     */
    public final long token;
    public final Object target;
    public final Object payload;

    /**
     * Builds a photo-batch job: target must be a list of PendingMediaItem and payload the scan
     * controller whose suspension the job ends.
     */
    public DelayedTask(long token, ArrayList target, LocalMediaScanController payload) {
        this.kind = 8;
        this.token = token;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same four fields as the other general constructor, only with a different argument order.
     */
    public DelayedTask(Object target, long token, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
        this.payload = payload;
    }

    public DelayedTask(Object target, Object payload, long token, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AiHistoryFragment aiHistoryFragment = (AiHistoryFragment) this.target;
                // Case 0: token is the fragment generation captured when the job was posted.
                long expectedGeneration = aiHistoryFragment.generation;
                // Only the most recent request is applied.
                if (this.token == expectedGeneration) {
                    // Both indices are copied to locals and reset to -1 before anything else, so a
                    // later request starts from a clean state even if this one does not scroll.
                    aiHistoryFragment.decorationPending = false;
                    int maxVisibleIndex = aiHistoryFragment.maxVisibleIndex;
                    int pendingIndex = aiHistoryFragment.pendingIndex;
                    aiHistoryFragment.maxVisibleIndex = -1;
                    aiHistoryFragment.pendingIndex = -1;
                    LottieListBinding lottieListBinding = aiHistoryFragment.binding;
                    RecyclerView recyclerView = (RecyclerView) this.payload;
                    // Scrolls only while the binding still holds this same RecyclerView, the
                    // cosplay view model has updated, the list is at the bottom and an index was
                    // recorded.
                    if (lottieListBinding != null && lottieListBinding.recyclerView == recyclerView && aiHistoryFragment.cosplayViewModel.updated && aiHistoryFragment.selectionHelper.atBottom && maxVisibleIndex >= 0) {
                        // A positive maxVisibleIndex is also passed to smoothScrollBy as the
                        // scroll duration; zero jumps straight to the bottom.
                        if (maxVisibleIndex > 0 && recyclerView.getAdapter() != null) {
                            int itemCount = recyclerView.getAdapter().getItemCount() - 1;
                            // If the last adapter item is not laid out, its distance is unknown,
                            // so the list jumps to the bottom.
                            View view = aiHistoryFragment.layoutManager.findViewByPosition(itemCount);
                            if (view == null) {
                                ScrollHelper.scrollToBottom(recyclerView);
                            } else {
                                // overflow is how far the last item's decorated bottom lies below
                                // the visible area, the view height minus bottom padding.
                                int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                                int overflow = aiHistoryFragment.layoutManager.getDecoratedBottom(view) - height;
                                if (overflow > 0) {
                                    // Example: height 2000, padding 100, item bottom 2300 gives
                                    // overflow 400; the limit is the larger of 240dp in pixels and
                                    // 1000, so a 400 px overflow animates while an item bottom of
                                    // 3500 (overflow 1600) jumps.
                                    int threshold = StorageDirs.dpToPx(aiHistoryFragment.requireContext(), 240);
                                    // Jump instead of animating when the distance is large.
                                    if (overflow > Math.max(threshold, recyclerView.getHeight() / 2)) {
                                        ScrollHelper.scrollToBottom(recyclerView);
                                    } else {
                                        recyclerView.smoothScrollBy(0, overflow, aiHistoryFragment.decelerateInterpolator, maxVisibleIndex);
                                    }
                                }
                            }
                        } else {
                            ScrollHelper.scrollToBottom(recyclerView);
                        }
                    }
                    // A pending highlight whose holder is not bound yet is retried through a
                    // DeferredTask posted to the RecyclerView's queue, which runs after the
                    // current work.
                    if (pendingIndex != -1) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pendingIndex);
                        if (viewHolder == null) {
                            recyclerView.post(new DeferredTask(aiHistoryFragment, recyclerView, pendingIndex, 0));
                        } else {
                            aiHistoryFragment.animateHighlight(viewHolder.itemView);
                        }
                    }
                }
                break;
            case 1:
                // Case 1: token is the expiration time to store alongside a new bearer token.
                long expirationTime = this.token;
                AuthExecutor authExecutor = (AuthExecutor) this.target;
                TaggedHandler taggedHandler;
                try {
                    // The storage handler is created on first use; if that fails the job logs and
                    // returns without touching any preference.
                    if (((TaggedHandler) authExecutor.storage) == null) {
                        authExecutor.storage = new TaggedHandler(ImageBackupUtils.appContext);
                    }
                    taggedHandler = (TaggedHandler) authExecutor.storage;
                } catch (Exception unused) {
                    CommonHelpers.logError("auth storage failed");
                    return;
                }
                TtsCallback callback = (TtsCallback) this.payload;
                try {
                    // A null callback clears all three keys; otherwise the bearer token from
                    // callback.target is stored, the refresh token removed and the expiration time
                    // stored.
                    if (callback == null) {
                        taggedHandler.removePref("bearer_token");
                        taggedHandler.removePref("refresh_token");
                        taggedHandler.removePref("expiration_time");
                    } else {
                        String bearerToken = (String) callback.target;
                        SharedPreferences.Editor editor = ((SharedPreferences) taggedHandler.target).edit();
                        editor.putString("bearer_token", bearerToken);
                        editor.apply();
                        taggedHandler.removePref("refresh_token");
                        // The token and expiration are written with two separate apply calls, so
                        // they are not committed as one atomic edit.
                        SharedPreferences.Editor expirationEditor = ((SharedPreferences) taggedHandler.target).edit();
                        expirationEditor.putLong("expiration_time", expirationTime);
                        expirationEditor.apply();
                    }
                } catch (Exception unused2) {
                    CommonHelpers.logError("auth storage failed");
                }
                break;
            case 2:
                // Case 2: the binding completes only if the session is still current for this
                // token and address and is in state 9.
                BindingCommandCallback bindingCommandCallback = (BindingCommandCallback) this.target;
                String commandAddress = (String) this.payload;
                long commandToken = this.token;
                BindingSession bindingSession = bindingCommandCallback.session;
                boolean isCurrentSession = BindingSession.isCurrentSession(bindingSession, commandToken, commandAddress);
                if (isCurrentSession && bindingSession.state == 9) {
                    // A factory-reset session clears the pending pairing code before completing.
                    if (bindingSession.factoryReset) {
                        DeviceCache.clearPendingPairingCode();
                    }
                    bindingSession.complete();
                }
                break;
            case 4:
                // Case 4: token is the BLE session token and payload the device address.
                app.auth.AuthManager authManager = (app.auth.AuthManager) this.target;
                AuthClock authClock = BleSessionHolder.manager;
                String deviceAddress = (String) this.payload;
                long sessionToken = this.token;
                // Acts only when the BLE session is active for this token and address and the
                // address matches the stored device_address.
                if (authClock.isSessionActive(sessionToken, deviceAddress) && TextUtils.equals(deviceAddress, DeviceCache.getPref("device_address"))) {
                    AuthSession authSession = authManager.session;
                    // Restart authentication only when the session actually changed.
                    if (sessionToken > 0 && deviceAddress != null && !deviceAddress.isEmpty()
                            && (authSession.startTime != sessionToken || !Objects.equals(authSession.sessionAddress, deviceAddress))) {
                        // Bumping the generation before resetting the session means every handler
                        // and timeout created below carries the new generation; expiresAt becomes
                        // Long.MIN_VALUE and the token is dropped.
                        authSession.generation++;
                        authSession.expiresAt = Long.MIN_VALUE;
                        authSession.token = null;
                        authSession.oauthFailed = false;
                        authSession.sessionAddress = deviceAddress;
                        authSession.startTime = sessionToken;
                        authManager.cancelTimeout();
                        authManager.sessionStart = sessionToken;
                        authManager.productId = deviceAddress;
                        int authGeneration = authSession.generation;
                        // The old listener is removed from the shared registry under
                        // AuthParams.lock before the new one is added, so only one pending
                        // listener stays registered by this manager.
                        AuthStateHandler previousHandler = authManager.pendingListener;
                        if (previousHandler != null) {
                            app.task.AiSessionController runtime = AiRuntime.controller;
                            AuthManager registry = SharedHolder.instance;
                            synchronized (AuthParams.lock) {
                                registry.listeners.remove(previousHandler);
                            }
                        }
                        authManager.pendingListener = null;
                        authManager.authenticating = false;
                        authManager.authStateLive.setValue(null);
                        AuthStateHandler authStateHandler = new AuthStateHandler(authManager, authGeneration);
                        authManager.pendingListener = authStateHandler;
                        app.task.AiSessionController runtime = AiRuntime.controller;
                        SharedHolder.instance.addListener(authStateHandler);
                        runtime.setConfig(AiConfigHelper.getConfig());
                        // With no stored device_id, a 30-second timeout is posted first, then the
                        // id is requested from the connected device; with one, authentication
                        // starts at once.
                        String deviceId = PrefsHolder.prefs.preferences.getString("device_id", "");
                        if (TextUtils.isEmpty(deviceId)) {
                            authManager.timeoutTask = new DelayedCallback(authGeneration, 7, authManager);
                            authManager.handler.postDelayed(authManager.timeoutTask, 30000L);
                            AiModule aiModule = BtConnectionRegistry.manager;
                            AuthDeviceIdHandler authDeviceIdHandler = new AuthDeviceIdHandler(authManager, authGeneration);
                            // When the device is not connected, initialisation fails immediately
                            // for this generation, while the 30-second timeout posted above stays
                            // queued.
                            boolean connected = authClock.isConnected();
                            if (connected) {
                                aiModule.controller.setSensorListener(authDeviceIdHandler);
                            }
                            if (!connected) {
                                authManager.failInit(authGeneration);
                                break;
                            }
                        } else {
                            authManager.startAuth(authGeneration, deviceId);
                            break;
                        }
                    }
                }
                break;
            case 5:
                // Case 5: token is the request id of an audio-state check.
                CalroNexManager calroNexManager = (CalroNexManager) this.target;
                long requestId = this.token;
                CRPAudioStateInfo cRPAudioStateInfo = (CRPAudioStateInfo) this.payload;
                // The active flag and request id are checked and audioVerifying cleared under the
                // manager's lock; the logging and follow-up below run after the lock is released.
                synchronized (calroNexManager) {
                    if (!calroNexManager.active || calroNexManager.requestId != requestId) {
                        return;
                    }
                    calroNexManager.audioVerifying = false;
                }
                // An empty result is only logged; no status is changed.
                if (cRPAudioStateInfo == null) {
                    AppLog.logTrace("CalroNex event=audio_state_verify_empty," + calroNexManager.describeSession());
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("CalroNex event=audio_state_verify_result,");
                    sb.append(calroNexManager.describeSession());
                    sb.append(",recording=");
                    sb.append(cRPAudioStateInfo.isRecording());
                    sb.append(",duration=");
                    sb.append(cRPAudioStateInfo.getDuration());
                    AppLog.logMessage(sb.toString());
                    // Still recording: the same request id is checked again in 500 ms through a
                    // DispatchTask.
                    if (cRPAudioStateInfo.isRecording()) {
                        calroNexManager.handler.postDelayed(new DispatchTask(calroNexManager, requestId, 1), 500L);
                    } else {
                        RunningStatusCache statusHolder = StatusHolder.instance;
                        MutableLiveData liveStatus = statusHolder.notifier;
                        RunningStatus runningStatus = (RunningStatus) liveStatus.getValue();
                        // A missing or uninitialized cached status is replaced by the default
                        // status before it is inspected.
                        if (runningStatus == null || !runningStatus.isInitialized()) {
                            runningStatus = RunningStatusCache.buildDefaultStatus();
                        }
                        // The status is republished only when it still claims audio recording,
                        // with that flag set to false; postValue lets this run off the main
                        // thread.
                        if (runningStatus.getAudioRecording()) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("FeatureState event=audio_recording_reconciled,from=");
                            sb2.append(runningStatus.getAudioRecording());
                            sb2.append(",to=false");
                            AppLog.logMessage(sb2.toString());
                            liveStatus.postValue(runningStatus.toBuilder().setAudioRecording(false).build());
                        }
                    }
                }
                break;
            case 6:
                // Case 6: token is the request generation of an image download.
                ImageDownloadHandler imageDownloadHandler = (ImageDownloadHandler) this.target;
                long requestGeneration = this.token;
                TaskRunnable taskRunnable = (TaskRunnable) this.payload;
                InspirationClient inspirationClient = imageDownloadHandler.client;
                // The client's lock is held across both the generation check and the task, so the
                // task runs inside that lock.
                synchronized (inspirationClient) {
                    if (imageDownloadHandler.client.isCurrentGeneration(requestGeneration)) {
                        taskRunnable.run();
                    }
                }
                break;
            case 7:
                // Case 7: the event is applied only if the session counter has not moved on since
                // it was posted.
                MediaDownloadSession mediaFileDownloader2 = (MediaDownloadSession) this.target;
                long sessionCounter = mediaFileDownloader2.sessionCounter;
                long eventToken = this.token;
                MediaDownloadEvent mediaDownloadEvent = (MediaDownloadEvent) this.payload;
                if (eventToken == sessionCounter) {
                    mediaFileDownloader2.applyTaskEvent(mediaDownloadEvent);
                }
                break;
            default:
                // Default branch: imports a batch of photos. queueMs is startedAt minus token, so
                // the token must be the elapsedRealtime at which the batch was queued; for example
                // a token of 100000 and a start of 100250 logs queueMs 250, with the id shown as
                // the token in hex.
                LocalMediaScanController localMediaScanController = (LocalMediaScanController) this.payload;
                long startedAt = SystemClock.elapsedRealtime();
                StringBuilder sb3 = new StringBuilder();
                sb3.append("event=photo_batch_started,id=");
                sb3.append(Long.toHexString(this.token));
                sb3.append(",count=");
                ArrayList items = (ArrayList) this.target;
                sb3.append(items.size());
                sb3.append(",queueMs=");
                StateNames.logLongWithBuilder(sb3, startedAt - this.token, "ImportedPhotoBatch");
                try {
                    try {
                        MediaImporter.importInBatches(items, new PhotoBatchTask(this.token));
                    } finally {
                        // Runs even if the import throws, so every item's pending path is
                        // acknowledged to the download session whatever the import outcome.
                        ArrayList taskIds = new ArrayList();
                        int count = items.size();
                        int index = 0;
                        while (index < count) {
                            Object item = items.get(index);
                            index++;
                            taskIds.add(((PendingMediaItem) item).pending.getPath());
                        }
                        Gson gson = MediaDownloadSession.gson;
                        DownloadHolder.session.acknowledgePendingFiles(taskIds);
                    }
                } finally {
                    // A rescan tagged with the batch id is requested after the import; endSuspend
                    // sits in its own finally so the controller's suspension always ends, even if
                    // requestScan throws.
                    try {
                        String scanTag = "ImportedPhotoBatch#" + this.token;
                        MediaRefreshListener refreshCallback = new MediaRefreshListener(localMediaScanController, scanTag);
                        localMediaScanController.requestScan(scanTag, refreshCallback, false);
                    } finally {
                        localMediaScanController.endSuspend();
                    }
                    // Logged after the scan request and suspension end; an exception from the
                    // import or acknowledgement still propagates after this runs.
                    AppLog.logDebug("ImportedPhotoBatch", "event=photo_batch_finished,id=" + Long.toHexString(this.token) + ",count=" + items.size() + ",elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt));
                }
                break;
        }
    }
}
