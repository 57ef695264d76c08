/*
 * Defers one of ten UI, auth, download, prompter, dialogue or voice actions as a single Runnable
 * that carries a kind code, a target object, a payload object and an int. run() switches on the
 * kind, casts target and payload to the types that case expects, and reads the int as a row
 * position, request id, progress value, error code or generation number. Callers must pair each
 * kind with matching objects, or the casts throw ClassCastException. A kind outside 0 to 9 does
 * nothing.
 */
package app.ai.history;

import app.binding2.WriteOwner;
import app.databinding.LottieListBinding;
import app.auth.AuthManager;
import app.prefs2.PrefsHolder;
import app.log.AppLog;
import app.galroza.PrompterSessionState;
import media.download.MediaFileDownloader;
import media.download.BatchNormalizeLogTask;
import media.download.MediaDownloadEvent;
import media.download.MediaFileChangeDefaults;
import media.download.MediaFileChangeHandler;
import media.download.MediaFileChangeTask;
import media.download.MediaDownloadSession;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

import prompter.PrompterVm;
import translation.dialogue.DialogueRequester;
import session.SessionState;
import tts.TtsSession;
import app.voice.VoiceGuidanceController;
import avi.normalize.MediaIndexer;
import paths.PathUtils;
import dispatch.ResultDispatcher;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeferredTask implements Runnable {
    /**
     * Selects the switch case in run(); it also fixes how target, payload and x are interpreted.
     */
    public final int type;
    public final Object payload;
    public final Object target;
    public final int x;

    /**
     * Stores the first object as target and the second as payload, with the int between them.
     */
    public DeferredTask(Object target, int x, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.x = x;
        this.payload = payload;
    }

    /**
     * Also stores the first object as target and the second as payload, despite the parameter
     * names; only the position of the int differs from the other constructor.
     */
    public DeferredTask(Object payload, Object target, int x, int type) {
        this.type = type;
        this.target = payload;
        this.payload = target;
        this.x = x;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.type;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                AiHistoryFragment aiHistoryFragment = (AiHistoryFragment) target;
                LottieListBinding lottieListBinding = aiHistoryFragment.binding;
                // The highlight runs only if a binding still exists and still holds the same
                // RecyclerView the task was created with, so a task left over from a replaced view
                // is dropped.
                if (lottieListBinding != null && lottieListBinding.recyclerView == ((RecyclerView) payload)) {
                    // Returns null when the item at position x is not currently laid out, and then
                    // nothing is animated.
                    RecyclerView.ViewHolder holder = ((RecyclerView) payload).findViewHolderForAdapterPosition(this.x);
                    if (holder != null) {
                        aiHistoryFragment.animateHighlight(holder.itemView);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ((ResultDispatcher) target).listener.onResult(this.x, (Serializable) payload);
                return;
            case 2:
                AuthManager authManager = (AuthManager) target;
                int requestId = this.x;
                // The request id in x must still match a valid session and a listener must be
                // waiting; otherwise the device id result is discarded.
                if (authManager.isSessionValid(requestId) && authManager.pendingListener != null) {
                    String str = (String) payload;
                    // A null or empty id fails initialisation for this request instead of starting
                    // auth.
                    if (TextUtils.isEmpty(str)) {
                        authManager.failInit(requestId);
                        return;
                    } else {
                        // The id is persisted under "device_id" before auth starts, so it is
                        // stored even if startAuth later fails.
                        PrefsHolder.prefs.putString("device_id", str);
                        authManager.startAuth(requestId, str);
                        return;
                    }
                }
                return;
            case 3:
                PlayRecordActivity playRecordActivity = (PlayRecordActivity) target;
                // Clears the stored pending scroll first, so the activity treats it as consumed
                // even when the row view is not found.
                playRecordActivity.scrollRunnable = null;
                View view = ((LinearLayoutManager) payload).findViewByPosition(this.x);
                if (view != null) {
                    playRecordActivity.scrollToView(view);
                    return;
                }
                return;
            case 4:
                WriteOwner photoStreamSession = (WriteOwner) target;
                CRPDeviceLogResult.Stage stage = (CRPDeviceLogResult.Stage) payload;
                int progress = this.x;
                // Progress for a cancelled session is dropped rather than forwarded to the
                // callback.
                if (!photoStreamSession.cancelled) {
                    photoStreamSession.callback.onProgress(stage, progress, 32768);
                    return;
                }
                return;
            case 5:
                MediaFileDownloader downloader = (MediaFileDownloader) target;
                MediaDownloadSession session = downloader.session;
                int errorCode = this.x;
                List files = (List) payload;
                // When the session no longer accepts the event, none of the failure handling below
                // runs.
                if (session.acceptSessionEvent("download_failed_finalize", downloader.sessionId, false)) {
                    // Removes any pending post of the delayed finish so it cannot run after this
                    // failure path has finished the session.
                    session.mainHandler.removeCallbacks(downloader.delayedFinish);
                    AppLog.logError("MediaFileDownloader", "event=download_failed,errorCode=" + errorCode + ",partialFileCount=" + files.size());
                    MediaFileChangeHandler changeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
                    changeHandler.runOnMainThread(new MediaFileChangeTask(changeHandler, 2));
                    changeHandler.runOnMainThread(new MediaFileChangeTask(changeHandler, "download_fail"));
                    // Files are indexed only for a background session and only if they contain
                    // media.
                    if (session.isBackgroundSession(downloader.sessionId) && MediaDownloadSession.hasAviFile(files)) {
                        MediaIndexer.instance.indexFiles(files);
                    }
                    // The request is read and cleared before it runs, so this path invokes it at
                    // most once and leaves no stale reference in the session.
                    BatchNormalizeLogTask callback = session.downloadRequest;
                    session.downloadRequest = null;
                    if (callback != null) {
                        callback.run();
                    }
                    // Only paths that exist on disk are reported, logged and added as pending
                    // paths.
                    List existing = PathUtils.filterExisting(files);
                    File file = null;
                    if (!existing.isEmpty()) {
                        // The folder comes from the first existing file, for example
                        // "/data/rec/a.avi" gives "/data/rec"; with no existing file, or a file
                        // without a parent, the folder is the empty string.
                        file = new File((String) existing.get(0)).getParentFile();
                    }
                    String directory;
                    if (file == null) {
                        directory = "";
                    } else {
                        directory = file.getAbsolutePath();
                    }
                    if (!existing.isEmpty()) {
                        AppLog.logDebug("MediaFileDownloader", "event=partial_download_files_ready,sessionId=" + downloader.sessionId + ",fileCount=" + existing.size());
                    }
                    // The session is finished before the failure event is built and dispatched.
                    session.finishSession("download_failed");
                    MediaDownloadEvent event;
                    // Error code 6 gets error code 4 from failure source 3 (the home screen's
                    // failure tip). Other codes get failure source 4 and leave the error code
                    // unset. Both events carry an unmodifiable copy of the list.
                    if (errorCode == 6) {
                        event = new MediaDownloadEvent(8);
                        event.wifiEnableErrorCode = 4;
                        event.failureSource = 3;
                        event.downloadFolderPath = directory;
                        event.downloadSuccessPathList = Collections.unmodifiableList(new ArrayList<>(existing));
                    } else {
                        event = new MediaDownloadEvent(8);
                        event.failureSource = 4;
                        event.downloadFolderPath = directory;
                        event.downloadSuccessPathList = Collections.unmodifiableList(new ArrayList<>(existing));
                    }
                    // Pending paths are added while holding the session's lock, so this update
                    // cannot interleave with other code that locks the session.
                    synchronized (session) {
                        MediaDownloadSession.addPendingPaths(session, existing, downloader.pendingFile);
                    }
                    // The event is dispatched before the file sync is cleaned up and the
                    // downloader's idle cleanup is scheduled.
                    session.applyTaskEvent(event);
                    session.cleanupFileSyncSession();
                    downloader.scheduleCleanup("download_failed");
                }
                return;
            case 6:
                PrompterActivity prompterActivity = (PrompterActivity) target;
                int row = this.x;
                // Restores the prompter to row x; the log line then reports the view model's
                // session state and the elapsed time of the payload's session state.
                prompterActivity.restoreRow(Integer.valueOf(row));
                AppLog.logDebug("PrompterActivity", "restoreUiFromColdStartRecovery: row=" + row + ", state=" + prompterActivity.viewModel.session.state.get() + ", playMs=" + ((PrompterSessionState) payload).getElapsedMs());
                return;
            case 7:
                PrompterVm prompterVm = (PrompterVm) target;
                // Writes the payload string into row x of the view model.
                prompterVm.updateRow(this.x, (String) payload);
                return;
            case 8:
                DialogueRequester dialogueRequester = (DialogueRequester) target;
                // Runs only while the dialogue gate still has this device active; a CLOSED requester
                // drops the runnable.
                if (this.x == dialogueRequester.translationHelper.dialogueGate.generation && dialogueRequester.state != SessionState.CLOSED) {
                    ((Runnable) payload).run();
                    return;
                }
                return;
            case 9:
                VoiceGuidanceController voiceGuidanceController = (VoiceGuidanceController) target;
                // The session is cleared only if it is still the one that failed; a newer session
                // installed since then is left untouched and nothing is logged.
                if (voiceGuidanceController.ttsSession == ((TtsSession) payload)) {
                    voiceGuidanceController.ttsSession = null;
                    AppLog.logWarnDefault("navVoice, TTS failed, code=" + this.x);
                    return;
                }
                return;
        }
    }
}
