package app.dispatch;

import ai.assistant.AiDialogueSession;
import app.ai.history.AuthDialogController;
import app.auth.AuthEvent;
import app.db.dao.CalendarTtsHelper;
import app.db.dao.MemoryReminderHandler;
import app.reminder.StateListener;
import app.task.PendingReminder;
import audio.QueueDrainListener;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import gallalin.GallaLinChangeListener;
import device.config.DeviceConfigViewModel;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;
import java.util.concurrent.atomic.AtomicBoolean;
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
 * device type (argument) is known (target the DeviceConfigViewModel).
 */
public final class TaskDispatcher implements QueueDrainListener, ClickHandler, Consumer<Object>, StateListener, Predicate<Object> {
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

    /** Kind 1: the dialog closes by its button and the failed sign-in is tried again. */
    @Override
    public void onClick() {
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
