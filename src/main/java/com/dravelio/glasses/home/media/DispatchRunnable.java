/*
 * Runs one of many unrelated deferred tasks, chosen by an integer case id, using two untyped slots
 * that each case casts to the types it expects. The tasks include sizing a dialog and the video
 * controls, publishing a downloaded photo, loading and saving images in the editor, and running an
 * ffmpeg command that replies through a Messenger. Others finish a download session, reconcile the
 * prompter list, drive voice guidance and navigation search, handle simultaneous translation
 * callbacks, refresh network state and run a gated Runnable. The creator must pair each case id
 * with matching objects, or run() throws ClassCastException. Ids with no case (7, 15, 16, 22 and
 * any other) do nothing.
 */
package com.dravelio.glasses.home.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Network;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;


import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.R;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.device.navigation.data.bean.NavigationHistoryBean;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchHolder;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchRef;
import com.dravelio.glasses.home.media.imageeditor.FilterOption;
import com.dravelio.glasses.home.media.imageeditor.ImageEditor;
import com.dravelio.glasses.home.media.imageeditor.ImageEditorViewModel;
import com.dravelio.glasses.home.media.imageeditor.ImageFilterProcessor;
import com.dravelio.glasses.home.media.stabilize.process.FfmpegWorkerService;
import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;
import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.adapter.BitmapLoadTarget;
import com.google.gson.Gson;
import app.reminder.StateNames;
import app.delegate.DelegateHolder;
import app.delegate.NavCoordinator;
import app.delegate.NavViewModel;
import media.download.DownloadHolder;
import media.download.MediaDownloadSession;
import editing.EditParams;
import app.enhance.ImageEnhanceRouter;
import media.ffmpeg.Job;
import ftp.download.DownloadSession;
import ftp.download.MediaFileDownloader;
import ftp.download.SessionCallback;
import app.voice.VoiceGuidanceController;
import json.JsonUtils;
import app.log.AppLog;
import app.avi.util.CommonHelpers;
import app.navigation2.LocationUpdate;
import app.navigation2.MapProvider;
import app.navigation2.Waypoint;
import prompter.PrompterListVm;
import media.runtime.ColorStops;
import app.simultaneous.PendingChunk;
import app.simultaneous.SimultaneousPresenter;
import app.state3.PendingState;
import app.state3.QueuedItemsState;
import app.network.DeviceNetworkStateSync;
import app.task.CallbackAdapter;
import app.lorromex.ChangeResult;
import app.device.ToastUtils;
import app.util4.ImageBackupUtils;

public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch of run(). The value is fixed at construction, so one instance always
     * repeats the same task each time it is run.
     */
    public final int caseId;
    /**
     * The first object of the task; its type depends on caseId (a dialog, a view model, a
     * presenter, a Bundle, and so on).
     */
    public final Object payload;
    /**
     * The second object of the task, often the value delivered to the payload (a bitmap, a
     * response, a session id) or the place to send a reply.
     */
    public final Object argument;

    public DispatchRunnable(int caseId, Object payload, Object argument) {
        this.caseId = caseId;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Shortcut for the ffmpeg worker task: it fixes caseId at 8 and stores the request Bundle and
     * reply Messenger. The service parameter is not stored.
     */
    public DispatchRunnable(com.dravelio.glasses.home.media.stabilize.process.FfmpegWorkerService service, android.os.Bundle dataX, android.os.Messenger replyTo) {
        this.caseId = 8;
        this.payload = dataX;
        this.argument = replyTo;
    }

    @Override
    public final void run() {
        switch (caseId) {
            case 0: {
                HighlightTipDialog dialog = (HighlightTipDialog) this.payload;
                int screenHeight = dialog.getContext().getResources().getDisplayMetrics().heightPixels;
                // Case 0 caps the dialog at half the screen height. On a 2400 px display the limit
                // is 1200, so a root view measured at 1500 makes the window full width (-1,
                // MATCH_PARENT) and 1200 tall. A root of 1000 leaves the window as it is.
                int maxLayoutHeight = screenHeight / 2;
                if (dialog.binding.root.getHeight() > maxLayoutHeight) {
                    ((Window) this.argument).setLayout(-1, maxLayoutHeight);
                }
                break;
            }
            case 1: {
                PendingMediaItem item = (PendingMediaItem) this.payload;
                // Case 1 publishes one downloaded photo. A missing or non-regular file ends the
                // run with no log and no acknowledgement.
                if (!item.file.isFile()) {
                    return;
                }
                long startedAt = SystemClock.elapsedRealtime();
                String filePath = item.file.getAbsolutePath();
                MediaGalleryPublisher publisher = (MediaGalleryPublisher) this.argument;
                boolean saveOk = publisher.saveImageToGalleryByPath(filePath);
                // A failed save is double-checked against the gallery, so a photo that is already
                // there still counts as success.
                boolean exists = !saveOk;
                if (exists) {
                    saveOk = publisher.isFileInGallery(item.file);
                }
                StateNames.logLongWithBuilder(
                        new StringBuilder("event=photo_gallery_saved,file=")
                                .append(item.file.getName())
                                .append(",success=")
                                .append(saveOk)
                                .append(",elapsedMs="),
                        SystemClock.elapsedRealtime() - startedAt,
                        "ImportedPhotoBatch");
                // Nothing further happens on failure, so the pending file stays unacknowledged. On
                // success, imported items first go through the enhance import, and then the file's
                // pending path is acknowledged to the download session.
                if (!saveOk) return;
                boolean imported = item.imported;
                PendingMediaFile pendingFile = item.pending;
                if (imported) {
                    Context context = ImageBackupUtils.appContext.getApplicationContext();
                    ImageEnhanceRouter.importImages(context, Collections.singletonList(item.file), pendingFile);
                }
                Gson config = MediaDownloadSession.gson;
                DownloadHolder.session.acknowledgePendingFiles(Collections.singletonList(pendingFile.getPath()));
                break;
            }
            case 2: {
                VideoFragment snapshot = (VideoFragment) this.payload;
                // Case 2 resizes the player around an anchor view. It exits while the fragment is
                // detached or its binding is gone, and while either view still has zero height
                // because layout has not happened yet.
                if (snapshot.binding == null || !snapshot.isAdded()) {
                    return;
                }
                View anchorView = (View) this.argument;
                if (anchorView.getHeight() <= 0) {
                    return;
                }
                View root = snapshot.binding.getRoot();
                int rootHeight = root.getHeight();
                if (rootHeight <= 0) {
                    return;
                }
                int[] rootLocation = new int[2];
                int[] stepsLocation = new int[2];
                root.getLocationInWindow(rootLocation);
                anchorView.getLocationInWindow(stepsLocation);
                // This is the height from the root's top to the anchor's top, clamped to the root
                // height and never below the controls' height. Example: root at y=100 with height
                // 1000 and anchor at y=800 gives 700, which stays 700 with controls 300 tall. With
                // the anchor at y=250 the value is 150, raised to 300.
                int visibleContentHeight = Math.max(snapshot.binding.controlsLayout.getHeight(), Math.min(rootHeight, stepsLocation[1] - rootLocation[1]));
                View videoContainer = snapshot.binding.playerView;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
                int bottomMargin = rootHeight - visibleContentHeight;
                // Layout params are only reassigned when the margin changes, which avoids
                // requesting a new layout on every run.
                if (lp.bottomMargin != bottomMargin) {
                    lp.bottomMargin = bottomMargin;
                    snapshot.binding.playerView.setLayoutParams(lp);
                }
                // Shifts the controls up by the same amount that the player's bottom margin
                // reserves, so they sit just above the anchor. In the 700 example the margin is
                // 300 and the translation is -300.
                snapshot.binding.controlsLayout.setTranslationY(visibleContentHeight - rootHeight);
                break;
            }
            case 3: {
                ImageEditorViewModel editor = (ImageEditorViewModel) this.payload;
                String sourcePath = (String) this.argument;
                try {
                    // Case 3 loads the editor image with 1080 as the decode size argument, then
                    // derives 480 and 160 scaled copies from the same bitmap. postValue is used so
                    // the LiveData updates can come from a background thread.
                    Bitmap oriented = ImageEditor.decodeOrientedBitmap(1080, sourcePath);
                    editor.originalBitmap = oriented;
                    editor.previewBitmap = ImageEditorViewModel.scaleBitmap(oriented, 480);
                    editor.miniThumbnail = ImageEditorViewModel.scaleBitmap(oriented, 160);
                    editor.previewImage.postValue(oriented);
                    HashMap filters = ImageFilterProcessor.lutCache;
                    JsonUtils.prepare();
                    // The first render of a loaded image is a full one; it clears the loading flag.
                    editor.requestFullRender();
                } catch (Exception e) {
                    // On any failure the processing flag is cleared and the message is posted.
                    // Bitmap fields assigned before the failure keep their values.
                    editor.processing.postValue(false);
                    editor.errorMessage.postValue(e.getMessage());
                }
                break;
            }
            case 4: {
                ImageEditorViewModel editor = (ImageEditorViewModel) this.payload;
                EditParams params = (EditParams) this.argument;
                String filePath_1 = null;
                try {
                    // Case 4 writes the edited image and then publishes it. A publish failure is
                    // turned into an exception so that it takes the same rollback path as a failed
                    // write.
                    filePath_1 = ImageEditor.saveEditedImage(editor.imagePath, params);
                    if (!editor.mediaPublisher.saveImageToGalleryByPath(filePath_1)) {
                        throw new IllegalStateException("Unable to publish edited image to gallery");
                    }
                    editor.saveResult.postValue(new FilterOption(true, filePath_1));
                } catch (Exception e_1) {
                    // A null path means the write itself failed, so there is nothing to delete.
                    // Otherwise the written copy is removed so that an unpublished file does not
                    // linger, and a failed delete is only logged.
                    if (filePath_1 != null) {
                        File savedFile = new File(filePath_1);
                        if (savedFile.exists() && !savedFile.delete()) {
                            AppLog.logWarn(editor.tag, "Failed to rollback edited image: " + filePath_1);
                        }
                    }
                    e_1.getMessage();
                    editor.saveResult.postValue(new FilterOption(false, null));
                } finally {
                    // Runs on both success and failure, so the editor never stays in the saving or
                    // processing state.
                    editor.saving = false;
                    editor.processing.postValue(false);
                }
                break;
            }
            case 5:
                // Case 5 hands the same bitmap to every target, in list order.
                for (BitmapLoadTarget target : (List<BitmapLoadTarget>) this.payload) {
                    target.deliver((Bitmap) this.argument);
                }
                break;
            case 6: {
                CacheStamp stamp = (CacheStamp) this.payload;
                String cachePath = (String) this.argument;
                // Case 6 deletes the cached file only when the stamp is up to date. Holding
                // ImageStampCache.writeLock keeps the check and the delete together with respect
                // to other code that synchronizes on the same lock.
                synchronized (ImageStampCache.writeLock) {
                    if (stamp.isUpToDate()) {
                        ImageInterpolationHelper.deleteSourceFile(cachePath);
                    }
                }
                break;
            }
            case 8: {
                Bundle dataX = (Bundle) this.payload;
                // Case 8 runs an ffmpeg command for a remote caller. The "" defaults cover absent
                // keys, but a key mapped to null still yields null, which the check below also
                // rejects.
                String taskId = dataX.getString("task_id", "");
                String command = dataX.getString("command", "");
                Messenger replyTo = (Messenger) this.argument;
                if (command == null || command.isEmpty()) {
                    // An empty command gets a failure reply without running ffmpeg.
                    FfmpegWorkerService.sendFailure(replyTo, "empty_ffmpeg_command");
                    return;
                }
                try {
                    Job ffmpegSession = com.bumptech.glide.MediaExportHelpers.executeFfmpeg(command);
                    ColorStops jobState = ffmpegSession.result;
                    // An empty result state is treated as success, and the reply Bundle carries
                    // success=true under code 3. Otherwise the failure text is built from the
                    // session and its state.
                    if (ColorStops.isEmpty(jobState)) {
                        AppLog.logDebug(
                                "FfmpegWorker",
                                "ffmpeg worker success, taskId="
                                        + taskId
                                        + ", pid="
                                        + android.os.Process.myPid());
                        Bundle reply = new Bundle();
                        reply.putBoolean("success", true);
                        FfmpegWorkerService.sendResult(replyTo, 3, reply);
                    } else {
                        String message = FfmpegWorkerService.buildFailureMessage(ffmpegSession, jobState);
                        FfmpegWorkerService.sendFailure(replyTo, message);
                    }
                } catch (Throwable t) {
                    AppLog.logError(
                            "FfmpegWorker",
                            "ffmpeg worker failed, taskId=" + taskId + ", error=" + t.getClass().getSimpleName() + ":" + t.getMessage());
                    FfmpegWorkerService.sendFailure(replyTo, t.getClass().getSimpleName() + ":" + t.getMessage());
                }
                break;
            }
            case 9: {
                SessionCallback downloadCallback = (SessionCallback) this.payload;
                // Case 9 finishes a successful download session and logs how long that took. The
                // finally block logs the duration even if finishSuccess throws, and the exception
                // still propagates.
                long startedAt_1 = SystemClock.elapsedRealtime();
                DownloadSession downloadSession = (DownloadSession) this.argument;
                MediaFileDownloader downloader = downloadCallback.downloader;
                String sessionId = MediaFileDownloader.sessionId(downloadSession);
                String info = MediaFileDownloader.threadInfo();
                CommonHelpers.logVerbose("MediaFileDownloader onSuccess callback dispatched after files callback, session=" + sessionId + ", thread=" + info);
                try {
                    MediaFileDownloader.finishSuccess(downloader, downloadSession);
                } finally {
                    String sessionId_1 = MediaFileDownloader.sessionId(downloadSession);
                    long durationMs = SystemClock.elapsedRealtime() - startedAt_1;
                    String info_1 = MediaFileDownloader.threadInfo();
                    CommonHelpers.logVerbose("MediaFileDownloader onSuccess callback completed, session=" + sessionId_1 + ", durationMs=" + durationMs + ", thread=" + info_1);
                }
                break;
            }
            case 10: {
                PrompterListVm backup = (PrompterListVm) this.payload;
                ChangeResult change = (ChangeResult) this.argument;
                // Case 10: a change with action 3 finishes the reconcile when no uploads are
                // queued. Any other action, or a non-empty queue, reconciles and syncs again.
                if (change.action == 3 && backup.uploadQueue.isEmpty()) {
                    backup.finishReconcile();
                } else {
                    backup.reconcileAndSync();
                }
                break;
            }
            case 11: {
                VoiceGuidanceController controller = (VoiceGuidanceController) this.payload;
                LocationUpdate update = (LocationUpdate) this.argument;
                // Cases 11 and 12 only forward a location update or an announcement text to the
                // voice guidance controller.
                controller.onLocationUpdate(update);
                break;
            }
            case 12: {
                VoiceGuidanceController ctrl = (VoiceGuidanceController) this.payload;
                String announcement = (String) this.argument;
                ctrl.announce(announcement);
                break;
            }
            case 13: {
                NavigationSearchRef ref = (NavigationSearchRef) this.payload;
                final NavigationHistoryBean item_1 = (NavigationHistoryBean) this.argument;
                // Case 13 applies a history entry picked in navigation search to whichever field
                // has focus: the origin when originFocused is set, otherwise the destination.
                final NavigationSearchActivity activity = ref.activity;
                NavViewModel model = activity.navViewModel;
                NavigationSearchActivity.SearchCallbacks search = activity.viewModel;
                final boolean origin = activity.originFocused;
                NavCoordinator controller_1 = (NavCoordinator) DelegateHolder.getInstance().delegate;
                if (origin) {
                    search.primaryInput.set(item_1.getName());
                    if (item_1.hasLocation()) {
                        // The origin only passes coordinates to the delegate coordinator. A
                        // destination with a location becomes a Waypoint with the id as text, a
                        // null address, 0 and the GOOGLE provider.
                        controller_1.setOrigin(item_1.getLat(), item_1.getLng());
                    }
                } else {
                    search.secondaryInput.set(item_1.getName());
                    if (item_1.hasLocation()) {
                        Waypoint poi = new Waypoint(
                                String.valueOf(item_1.getId()),
                                item_1.getName(),
                                null,
                                item_1.getLat(),
                                item_1.getLng(),
                                0,
                                MapProvider.GOOGLE);
                        controller_1.selectedWaypoint = poi;
                    }
                }
                NavigationSearchActivity searchActivity = ref.activity;
                // Route search starts only when the activity's coordinator has a selected waypoint
                // and the destination text is not blank. That is also the case after an origin
                // pick if a destination was chosen earlier.
                if (searchActivity.coordinator.selectedWaypoint != null) {
                    String destination = (String) searchActivity.viewModel.secondaryInput.mValue;
                    if (destination != null && !destination.trim().isEmpty()) {
                        searchActivity.showingRoutes = true;
                        searchActivity.viewModel.progressVisible.set(true);
                        NavCoordinator coordinator = searchActivity.coordinator;
                        if (coordinator.selectedWaypoint != null) {
                            String text = coordinator.selectedWaypoint.address;
                            String address = coordinator.selectedWaypoint.address;
                            // Order matters here: a pending state goes first, then a one-item POI
                            // list is queued, and then selectRoute(0) picks that only entry.
                            coordinator.dispatch(new PendingState());
                            coordinator.poiList = Collections.singletonList(coordinator.selectedWaypoint);
                            coordinator.dispatch(new QueuedItemsState(coordinator.poiList));
                            coordinator.selectRoute(0);
                        }
                    }
                }
                break;
            }
            case 14: {
                NavigationSearchHolder holder = (NavigationSearchHolder) this.payload;
                String text = (String) this.argument;
                NavigationSearchActivity activity_1 = holder.activity;
                // Case 14 puts the text into the focused field: the destination (secondary) when
                // destinationFocused is set, otherwise the origin (primary). Text that
                // isSameNormalized judges equal to the other field is rejected with a toast, so
                // origin and destination cannot match.
                if (activity_1.destinationFocused) {
                    String current = (String) activity_1.viewModel.primaryInput.mValue;
                    if (NavigationSearchActivity.isSameNormalized(text, current)) {
                        ToastUtils.show(activity_1, R.string.navigation_same_place);
                    } else {
                        activity_1.viewModel.secondaryInput.set(text);
                    }
                } else {
                    String current_1 = (String) activity_1.viewModel.secondaryInput.mValue;
                    if (NavigationSearchActivity.isSameNormalized(text, current_1)) {
                        ToastUtils.show(activity_1, R.string.navigation_same_place);
                    } else {
                        activity_1.viewModel.primaryInput.set(text);
                    }
                }
                break;
            }
            case 17: {
                SimultaneousPresenter presenter = (SimultaneousPresenter) this.payload;
                Throwable error = (Throwable) this.argument;
                // Case 17 forwards the error's message, which may be null, to the presenter.
                presenter.handleError(error.getMessage());
                break;
            }
            case 18: {
                SimultaneousPresenter presenter_1 = (SimultaneousPresenter) this.payload;
                // Case 18 ends session creation. The flag is cleared before validation, so both
                // outcomes leave the creating state.
                presenter_1.creatingSession = false;
                Long sessionId_2 = (Long) this.argument;
                // A null, zero or negative id is reported as an error, and the queued chunks are
                // not sent.
                if (sessionId_2 == null || sessionId_2 <= 0L) {
                    presenter_1.handleError("invalid session id");
                } else {
                    PendingChunk piece;
                    presenter_1.session.id = sessionId_2.intValue();
                    // Chunks queued while the session was being created are marked as no longer
                    // deferred and sent now, before any stop requested in the meantime is applied.
                    while ((piece = presenter_1.pendingChunks.poll()) != null) {
                        piece.deferred = false;
                        presenter_1.send(piece);
                    }
                    // A stop requested during creation runs only if the presenter has not already
                    // stopped. The request flag is cleared first.
                    if (presenter_1.stopRequested && !presenter_1.stopped) {
                        presenter_1.stopRequested = false;
                        presenter_1.stop(false);
                    }
                    presenter_1.onSessionReady();
                }
                break;
            }
            case 19: {
                CallbackAdapter adapter = (CallbackAdapter) this.payload;
                SimultaneousPresenter presenter = (SimultaneousPresenter) adapter.target;
                // Case 19 ignores responses once the presenter is inactive, and ignores null
                // responses. A response that is neither a transcription nor a translation only
                // marks the presenter as started.
                if (presenter.active) {
                    TranslationChunkResponse response = (TranslationChunkResponse) this.argument;
                    if (response != null) {
                        presenter.started = true;
                        AppLog.logDebug(presenter.tag, "onTranslationResult: " + response);
                        if (response.isTranscription()) {
                            String con = response.getContent();
                            if (con == null) {
                                con = "";
                            }
                            presenter.lastTranscription = con;
                            // At a sentence end the piece and a line separator are stored in the
                            // buffer, and the whole buffer is emitted. A partial piece is emitted
                            // after the buffer but not stored, so the next partial replaces it.
                            // Example: with buffer "Hello.\n", the partial "How ar" emits
                            // "Hello.\nHow ar", and the final "How are you?" leaves the buffer as
                            // "Hello.\nHow are you?\n".
                            String out = response.isSentenceEnd()
                                    ? presenter.transcriptionBuffer.append(presenter.lastTranscription).append(System.lineSeparator()).toString()
                                    : presenter.transcriptionBuffer + presenter.lastTranscription;
                            presenter.textUpdates.onNext(out);
                        } else if (response.isTranslation()) {
                            String con = response.getContent();
                            if (con == null) {
                                con = "";
                            }
                            presenter.lastTranslation = con;
                            boolean sentenceEnd = response.isSentenceEnd();
                            // Translations are accumulated in the same way in their own buffer and
                            // go out on stateUpdates. A completed sentence also triggers
                            // onSentenceTranslated.
                            String cumulative = sentenceEnd
                                    ? presenter.translationBuffer.append(presenter.lastTranslation).append(System.lineSeparator()).toString()
                                    : presenter.translationBuffer + presenter.lastTranslation;
                            presenter.stateUpdates.onNext(cumulative);
                            if (sentenceEnd) {
                                presenter.onSentenceTranslated();
                            }
                        }
                    }
                }
                break;
            }
            case 20: {
                CallbackAdapter adapter_1 = (CallbackAdapter) this.payload;
                SimultaneousPresenter presenter = (SimultaneousPresenter) adapter_1.target;
                // Case 20: only the first error while active is handled, because it clears active
                // and the task, and later callbacks in cases 19 and 20 are then ignored.
                if (presenter.active) {
                    presenter.active = false;
                    presenter.activeTask = null;
                    TranslationErrorResponse errResp_1 = (TranslationErrorResponse) this.argument;
                    // TASK_BUSY stops the translation and posts true to connectionState. Every
                    // other error, including a null response, stops it and posts -3 to errorCode.
                    if (errResp_1 != null && "TASK_BUSY".equals(errResp_1.getErrorCode())) {
                        AppLog.logDebug(presenter.tag, "translation task busy: errorCode=" + errResp_1.getErrorCode() + ", message=" + errResp_1.getErrorMessage() + ", started=" + presenter.started);
                        presenter.translation.stopTranslation();
                        presenter.connectionState.postValue(true);
                    } else {
                        presenter.translation.stopTranslation();
                        AppLog.logError(presenter.tag, "translation error: " + errResp_1);
                        presenter.errorCode.postValue(-3);
                    }
                }
                break;
            }
            case 21: {
                NetworkStateCallback callback = (NetworkStateCallback) this.payload;
                Network network = (Network) this.argument;
                DeviceNetworkStateSync sync = (DeviceNetworkStateSync) callback.target;
                AppLog.logMessage("DeviceNetworkStateSync, delayed refresh after onLost network=" + network);
                // Case 21 refreshes the device network state with the reason "lost" for the given
                // network.
                sync.refresh("lost");
                break;
            }
            case 23: {
                BooleanSupplier canRecord = (BooleanSupplier) this.payload;
                Runnable run = (Runnable) this.argument;
                // Case 23 evaluates the supplier when the task runs, not when it is created, and
                // runs the Runnable only if the supplier returns true.
                boolean bl = canRecord.getAsBoolean();
                if (bl) {
                    run.run();
                }
                break;
            }
            default:
                break;
        }
    }
}
