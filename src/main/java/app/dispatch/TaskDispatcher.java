package app.dispatch;

import ai.assistant.AiDialogueSession;
import app.ai.history.AuthDialogController;
import app.auth.AuthEvent;
import app.bluetooth.AiModule;
import app.bluetooth.Callable2;
import app.command.CommandId;
import app.db.dao.CalendarTtsHelper;
import app.db.dao.DbCallable;
import app.db.dao.InspirationDaoImpl;
import app.db.dao.MemoryReminderHandler;
import app.home.HomeViewModel;
import app.log.AppLog;
import app.util2.FileListResolver;
import app.viewmodel.InspirationViewModel;
import audio.AudioDuration;
import app.reminder.StateListener;
import app.task.PendingReminder;
import audio.QueueDrainListener;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import db.migrations.MigrationConstants;
import gallalin.GallaLinChangeListener;
import device.config.DeviceConfigViewModel;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import ui.dialog.ClickHandler;

/**
 * A step run for a target, chosen by kind, with one argument. Kind 1: the auth network-error
 * dialog's retry (target the AuthDialogController, argument the failed AuthEvent). Kind 4: the AI
 * dialogue's 18 s wait after a user turn with an attachment (target the AiDialogueSession,
 * argument that turn's history event). Kind 6: when the calendar permission prompt's audio queue
 * has played out, the memory prompt is completed once (target the prompt's CalendarTtsHelper,
 * argument its prompt flag). Kind 9: the result of a BK reminder trigger, which is the app's
 * decision for that reminder (target the MemoryReminderHandler, argument the PendingReminder).
 * Kinds 12 and 13 are an options sheet's listener, which the sheet's
 * row binding reads (target the SettingAIActivity or the language names, argument the sheet).
 * Kind 24 ends the device config load's polling once the glasses' firmware version for the
 * device type (argument) is known (target the DeviceConfigViewModel). Kind 21 maps each downloaded
 * file of the home screen's batch to the file it stands for (target the HomeViewModel, argument
 * the batch's FileListResolver reference). Kind 17 reads a recording row's duration from its file
 * (target the list's adapter, argument the Record). Kind 15 sends the glasses' factory reset, once
 * the link allows it (target the AiModule, argument the command's callback).
 */
public final class TaskDispatcher implements QueueDrainListener, ClickHandler, Consumer<Object>, StateListener, Predicate<Object>, Function<Object, Object>, ObservableOnSubscribe<Object>, Callable2 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onQueueDrained() {
        CalendarTtsHelper helper = (CalendarTtsHelper) this.target;
        GallaLinChangeListener.notifyPromptCompleteOnce((GallaLinChangeListener) helper.third, (AtomicBoolean) this.argument, "calendar_tts_play_complete");
    }

    /**
     * Kind 26: the inspiration image's delete is confirmed: its row (by task id) and its file go, off
     * the main thread, and the list is read again. Kind 1: the dialog closes by its button and the
     * failed sign-in is tried again.
     */
    @Override
    public void onClick() {
        if (this.kind == 26) {
            InspirationItemInfo info = (InspirationItemInfo) this.argument;
            InspirationViewModel viewModel = ((InspirationListActivity) this.target).inspirationViewModel;
            InspirationDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao();
            viewModel.disposables.add(Single.fromCallable(new DbCallable(6, dao, info.taskId)).subscribeOn(Schedulers.io())
                    .subscribe(count -> {
                        new File(info.imageUrl).delete();
                        viewModel.loadTaskList();
                    }, error -> AppLog.logMessage("inspiration delete failed: " + ((Throwable) error).getMessage())));
            return;
        }
        AuthDialogController controller = (AuthDialogController) this.target;
        controller.dialogDismissed = true;
        controller.authStore.retryAfterNetworkError((AuthEvent) this.argument);
    }

    /** Kind 24: a poll tick; true once the firmware is ready for the device type. */
    @Override
    public boolean test(Object tick) {
        return DeviceConfigViewModel.isFirmwareReady((String) this.argument);
    }

    /**
     * Kind 21: a "video-" download is swapped for its recovered file when one comes back (split
     * parts or the renamed video); the resolver keeps the downloaded path as the recovered file's
     * alias, so the batch still answers for the path it was given. Any other file stays itself.
     */
    @Override
    public Object apply(Object value) {
        File file = (File) value;
        if (!file.getName().startsWith("video-")) {
            return file;
        }
        File recovered = MediaFileHelper.recoverVideoFile(file);
        if (recovered == null) {
            return file;
        }
        FileListResolver resolver = (FileListResolver) ((AtomicReference) this.argument).get();
        synchronized (resolver) {
            resolver.aliases.put(recovered.getAbsolutePath(), file.getAbsolutePath());
        }
        AppLog.logDebug(((HomeViewModel) this.target).tag, "recovered video " + file.getName() + " -> " + recovered.getAbsolutePath());
        return recovered;
    }

    /** Kind 15: the reset command; its callback tells the reset page the outcome. */
    @Override
    public void call() {
        ((AiModule) this.target).send(CommandId.RESET_DEVICE, null, (CRPCommandCallback) this.argument);
    }

    /** Kind 17: the record's file length, as the recording list shows it. */
    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        Record record = (Record) this.argument;
        emitter.onNext(AudioDuration.format(AudioDuration.roundToSecond(AudioDuration.ofPath(record.getFilePath()))));
        emitter.onComplete();
    }

    /**
     * Kind 4: no answer came within the wait, so the turn's waiting indicator ends and the list is
     * shown again.
     */
    @Override
    public void accept(Object tick) {
        AiDialogueSession session = (AiDialogueSession) this.target;
        AiHistoryEvent event = (AiHistoryEvent) this.argument;
        session.clearActiveEvent(event);
        if (session.indexOfEvent(event) >= 0) {
            session.historyLiveData.postValue(session.historyEvents);
        }
    }

    /** Kind 9: the trigger's result goes to the glasses as the reminder's decision. */
    @Override
    public void onStateChanged(int result) {
        ((MemoryReminderHandler) this.target).handleReminderDecision((PendingReminder) this.argument, result, "device_trigger_result");
    }
}
