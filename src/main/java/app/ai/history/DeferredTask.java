package app.ai.history;

import app.binding2.WriteOwner;
import app.databinding.LottieListBinding;
import app.auth.AuthManager;
import app.prefs2.PrefsHolder;
import app.log.AppLog;
import app.galroza.PrompterSessionState;
import media.download.MediaFileDownloader;
import app.media.DownloadController;
import app.media.DownloadStats;
import media.download.MediaDownloadEvent;
import app.media.PendingCallback;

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

/**
 * Runnable whose type picks the action. Target and payload are cast for that action, and x is its
 * int argument: a position, request id, progress, error code, rotation or flag.
 */
public final class DeferredTask implements Runnable {
    public final int type;
    public final Object payload;
    public final Object target;
    public final int x;

    public DeferredTask(Object target, int x, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.x = x;
        this.payload = payload;
    }

    /**
     * Argument order differs from the constructor above: the first argument is stored as target
     * and the second as payload, whatever the parameter names say.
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
                // Acts only while the fragment's binding exists and still holds this RecyclerView.
                // Otherwise the task does nothing.
                if (lottieListBinding != null && lottieListBinding.recyclerView == ((RecyclerView) payload)) {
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
                // Results for requests that are no longer active, or with no listener, are
                // dropped. An empty id fails. Otherwise the id is written to prefs before the
                // success callback.
                if (authManager.isSessionValid(requestId) && authManager.pendingListener != null) {
                    String str = (String) payload;
                    if (TextUtils.isEmpty(str)) {
                        authManager.failInit(requestId);
                        return;
                    } else {
                        PrefsHolder.prefs.putString("device_id", str);
                        authManager.startAuth(requestId, str);
                        return;
                    }
                }
                return;
            case 3:
                PlayRecordActivity playRecordActivity = (PlayRecordActivity) target;
                // Cleared first, so the pending reference is gone even when no view is found.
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
                // After cancel, no progress is delivered.
                if (!photoStreamSession.cancelled) {
                    photoStreamSession.callback.onProgress(stage, progress, 32768);
                    return;
                }
                return;
            case 5:
                MediaFileDownloader downloader = (MediaFileDownloader) target;
                int errorCode = this.x;
                List files = (List) payload;
                // When beginFinalize returns false, none of the failure handling below runs.
                if (downloader.controller.beginFinalize("download_failed_finalize", downloader.sessionId, false)) {
                    downloader.controller.handler.removeCallbacks(downloader.timeoutTask);
                    AppLog.logError("MediaFileDownloader", "event=download_failed,errorCode=" + errorCode + ",partialFileCount=" + files.size());
                    downloader.controller.reportEvent("download_fail");
                    DownloadStats.instance.record("download_fail");
                    // Files are indexed only for the current session and only if they contain
                    // media.
                    if (downloader.controller.isCurrentSession(downloader.sessionId) && DownloadController.containsMedia(files)) {
                        MediaIndexer.instance.indexFiles(files);
                    }
                    DownloadController controller = downloader.controller;
                    // Taken and cleared before it runs, so this path calls it at most once.
                    PendingCallback callback = controller.onFinished;
                    controller.onFinished = null;
                    if (callback != null) {
                        callback.run();
                    }
                    // Only files that still exist are reported. The directory is the first
                    // existing file's parent, or "" when none exist.
                    List existing = PathUtils.filterExisting(files);
                    File file = null;
                    if (!existing.isEmpty()) {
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
                    downloader.controller.setState("download_failed");
                    MediaDownloadEvent event;
                    // Error code 6 gets errorType 4 and status 3. Other codes get status 4 and
                    // leave errorType unset. Both events carry an unmodifiable copy of the list.
                    if (errorCode == 6) {
                        event = new MediaDownloadEvent(8);
                        event.errorType = 4;
                        event.status = 3;
                        event.directory = directory;
                        event.files = Collections.unmodifiableList(new ArrayList<>(existing));
                    } else {
                        event = new MediaDownloadEvent(8);
                        event.status = 4;
                        event.directory = directory;
                        event.files = Collections.unmodifiableList(new ArrayList<>(existing));
                    }
                    synchronized (downloader.controller) {
                        DownloadController.recordPartialFiles(downloader.controller, existing, downloader.partialRecords);
                    }
                    // The event is dispatched before the controller is reset and the downloader
                    // finishes.
                    downloader.controller.dispatchEvent(event);
                    downloader.controller.reset();
                    downloader.finish("download_failed");
                }
                return;
            case 6:
                PrompterActivity prompterActivity = (PrompterActivity) target;
                int row = this.x;
                prompterActivity.restoreRow(Integer.valueOf(row));
                AppLog.logDebug("PrompterActivity", "restoreUiFromColdStartRecovery: row=" + row + ", state=" + prompterActivity.viewModel.session.state.get() + ", playMs=" + ((PrompterSessionState) payload).getElapsedMs());
                return;
            case 7:
                PrompterVm prompterVm = (PrompterVm) target;
                prompterVm.updateRow(this.x, (String) payload);
                return;
            case 8:
                DialogueRequester dialogueRequester = (DialogueRequester) target;
                // Stale request ids and a CLOSED requester drop the runnable.
                if (this.x == dialogueRequester.requestId && dialogueRequester.state != SessionState.CLOSED) {
                    ((Runnable) payload).run();
                    return;
                }
                return;
            case 9:
                VoiceGuidanceController voiceGuidanceController = (VoiceGuidanceController) target;
                // Clears only if the failed TTS is still the current one, so a newer session
                // stays.
                if ((TtsSession) voiceGuidanceController.ttsSession == ((TtsSession) payload)) {
                    voiceGuidanceController.ttsSession = null;
                    AppLog.logWarnDefault("navVoice, TTS failed, code=" + this.x);
                    return;
                }
                return;
        }
    }
}
