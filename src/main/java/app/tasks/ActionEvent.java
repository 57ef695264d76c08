package app.tasks;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.inspiration.InspirationClient;
import app.media.inspiration.InspirationListObserver;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.graphics.Bitmap;

import app.audio.convert.TranscriptionRequester;
import app.command.Condition;
import app.databinding.RecordItemBinding;
import app.func.Callback;
import app.galroza.TeleDeleteCoordinator;
import app.lorromex.PlaybackStateHolder;
import app.lorromex.PrompterRequester;
import app.lorromex.PrompterSessionRuntime;
import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.audio.zalvalix.data.bean.MatchResult;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.conn.callback.CRPTeleDeleteFileInfoCallback;
import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;
import com.dravelio.glasses.home.media.imageeditor.ImageEditStep;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import holder.ItemViewHolder;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import prompter.PrompterVm;
import ui.dialog.ClickHandler;

/**
 * A small action on target, chosen by type. Type 3 is a recording row's loaded duration (target
 * the row's holder). Type 17 is a parked prompter session's speech match (target the
 * PrompterSessionRuntime). Type 6 is a command condition (the target's
 * BooleanSupplier), 14 and 15 are the live-stream dialog's payloads (the dialog reads type and
 * target), 21 the image editor slider's listener, 22 the stabilize worker's extracted output for
 * its task, 24 an AVI cover's decoded frame (stored in the target's one-slot Bitmap array), 27 the glasses' tele-delete acknowledgements for TeleDeleteCoordinator.
 * 18 and 19 are the teleprompter's confirm buttons (the play page's edit, the editor's failed
 * import). 13 is the inspiration list's result of its image selection. 2 loads the summary scenes
 * for a recording's TranscriptionRequester.
 */
public final class ActionEvent implements Condition, Callback, CRPTeleDeleteFileInfoCallback, ImageEditStep, ClickHandler, ActivityResultCallback, ObservableOnSubscribe {
    public final Object target;
    public final int type;

    public ActionEvent(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public boolean isSatisfied() {
        return ((BooleanSupplier) this.target).getAsBoolean();
    }

    private static void followMatch(PrompterSessionRuntime runtime, MatchResult result) {
        PrompterRequester requester = runtime.sessionController;
        if (!requester.isSessionActive() || result == null) {
            return;
        }
        int start = result.findHighlightWordStart(requester.matchingEngine.fullText);
        if (start < 0 || start < requester.currentOffset) {
            return;
        }
        int previousOffset = requester.currentOffset;
        requester.currentOffset = start;
        requester.scheduleGlassSync(!result.isSentenceEnd());
        if (start > previousOffset) {
            if (runtime.glassLink != null) {
                int itemCount = ((ArrayList) runtime.glassLink.rows).size();
                if (itemCount > 0) {
                    requester.setViewportRow(Math.max(0, Math.min(requester.glassRowAt(start), itemCount - 1)));
                }
            }
            PlaybackStateHolder.INSTANCE.updateRow(requester.nextCharOffset());
        }
    }

    /**
     * Type 18: the play page's edit is confirmed: the prompting stops and the script opens in the
     * editor in place of the play page. Type 19: a failed import's notice leaves the draft page.
     */
    @Override
    public void onClick() {
        if (this.type == 19) {
            ((PrompterEditActivity) this.target).finish();
            return;
        }
        PrompterActivity activity = (PrompterActivity) this.target;
        activity.stopSync();
        PrompterActivity.finishSession();
        PrompterVm vm = activity.viewModel;
        Intent intent = new Intent(activity, PrompterEditActivity.class);
        intent.putExtra("extra_content_id", vm.session.position.get());
        intent.putExtra("extra_title", (String) vm.session.title.get());
        intent.putExtra("extra_content", (String) vm.session.content.get());
        intent.putExtra("extra_language_code", (String) vm.session.languageTag.get());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Type 22: the output path of a still-current stabilize task completes it. Type 24: the frame
     * CommonHelpers.countFrames decoded is kept for the AVI cover loader. Type 3: the row's record
     * takes the duration read from its file and is bound again. Type 17: as on the play page, the
     * reading position only moves forward; the glasses follow it and the shared playback state
     * keeps its row while no page shows the session.
     */
    @Override
    public void accept(Object arg) {
        if (this.type == 17) {
            followMatch((PrompterSessionRuntime) this.target, (MatchResult) arg);
            return;
        }
        if (this.type == 3) {
            RecordItemBinding binding = (RecordItemBinding) ((ItemViewHolder) this.target).binding;
            Record record = binding.record;
            if (record != null) {
                record.setTimeDuration((String) arg);
                binding.setRecord(record);
            }
            return;
        }
        if (this.type == 24) {
            ((Bitmap[]) this.target)[0] = (Bitmap) arg;
            return;
        }
        StabilizeTask task = (StabilizeTask) this.target;
        StabilizeManager manager = StabilizeManager.getInstance();
        if (manager.currentTask == task) {
            manager.onTaskSuccess(task, (String) arg);
        }
    }

    /**
     * Type 13: the images chosen on the selection screen start a style-transfer task; its id is
     * stored as the list's task, which then shows the generation and polls it. A refused start
     * shows the failure (a 429 the too-many-requests dialog).
     */
    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("image_path");
        if (activityResult.getResultCode() != Activity.RESULT_OK || paths == null || paths.isEmpty()) {
            return;
        }
        InspirationListActivity activity = (InspirationListActivity) this.target;
        InspirationClient client = InspirationClient.getInstance();
        activity.listViewModel.isLoading.set(true);
        activity.inspirationViewModel.disposables.add(Maybe.fromCallable(() -> client.createTask(paths))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskId -> {
                    PrefsHolder.prefs.putString("inspiration_task_id", taskId);
                    new InspirationListObserver(activity, 0).onChanged(Boolean.TRUE);
                }, error -> {
                    activity.listViewModel.isLoading.set(false);
                    activity.showTaskFailure();
                }, () -> {
                    activity.listViewModel.isLoading.set(false);
                    activity.inspirationViewModel.taskList.setValue(client.lastErrorCode);
                    activity.showTaskFailure();
                }));
    }

    /**
     * Type 27: an acknowledged plain delete is recorded with its time; any other acknowledged
     * stamp ends its overwrite tracking.
     */
    @Override
    public void onTeleDeleteFileInfoState(TeleDeleteFileInfo response) {
        TeleDeleteCoordinator coordinator = (TeleDeleteCoordinator) this.target;
        int stampId = response.getFileStampId();
        if (coordinator.deletingStampIds.remove(Integer.valueOf(stampId))) {
            coordinator.pruneDeleteAcks();
            coordinator.deleteAckTimes.put(Integer.valueOf(stampId), System.currentTimeMillis());
            return;
        }
        coordinator.clearOverwriteTracking(stampId);
    }

    /** Type 2: the scenes, or an error when they can't be read. */
    @Override
    public void subscribe(ObservableEmitter emitter) {
        SummaryScenesInfo scenesInfo = ((TranscriptionRequester) this.target).subscriptions.getScenesInfo();
        if (scenesInfo == null) {
            emitter.onError(new Throwable("queryScenes failed"));
            return;
        }
        emitter.onNext(scenesInfo);
        emitter.onComplete();
    }
}
