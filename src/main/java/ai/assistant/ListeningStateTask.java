/*
 * Applies a listening-state change to an AiDialogueSession: mode 0 handles listening ending, and
 * any other mode handles it starting. Each branch first asks the SDK again through isUserListening
 * and ignores the change if the current state disagrees, so a late task cannot undo a newer one.
 * The end branch may show the assistant-waiting mark on the user's last question with a
 * five-second timer; the start branch removes that mark. Both branches share activeEvent,
 * pendingTimer and version with the session's clearActiveEvent.
 */
package ai.assistant;

import app.format.LogFormatter;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;

import app.util4.ImageCropUtil;

public final class ListeningStateTask implements Runnable {
    public final int mode;
    public final AiDialogueSession session;
    public final int sentenceId;

    public ListeningStateTask(AiDialogueSession session, int sentenceId, int mode) {
        this.mode = mode;
        this.session = session;
        this.sentenceId = sentenceId;
    }

    @Override
    public final void run() {
        int sentenceIdValue = sentenceId;
        switch (mode) {
            case 0:
                AiDialogueSession dialogue = session;
                if (dialogue.isUserListening()) {
                    LogFormatter.logWithId(sentenceIdValue, "ignore stale AI listening end, sentenceId = ");
                    break;
                } else {
                    LogFormatter.logWithId(sentenceIdValue, "AI listening end, sentenceId = ");
                    Boolean listening = Boolean.FALSE;
                    dialogue.listeningState.setValue(listening);
                    AiHistoryEvent userEvent = dialogue.userEvent;
                    // Only an unanswered, unfinished plain-text question whose last update was
                    // STAGE_UPDATE_USER gets the waiting mark; attachment questions already show a
                    // placeholder answer.
                    if (userEvent != null && !android.text.TextUtils.isEmpty(userEvent.getUser())
                            && android.text.TextUtils.isEmpty(userEvent.getAssistant())
                            && android.text.TextUtils.isEmpty(userEvent.getAttachment()) && !userEvent.isCompleted()
                            && userEvent.getStage() == com.dravelio.glasses.home.ai.data.bean.AiNewEventStage.STAGE_UPDATE_USER) {
                        // Re-arming is skipped when isAssistantWaitingExpired reports true, or
                        // when this entry is already active and showing the mark, so repeated end
                        // events do not restart the timer.
                        if (!userEvent.isAssistantWaitingExpired()
                                && (dialogue.activeEvent != userEvent || !userEvent.isShowAssistantWaiting())) {
                            AiHistoryEvent previous = dialogue.activeEvent;
                            // Switching entries goes through clearActiveEvent, which also bumps
                            // version and disposes the old timer; for the same entry only its
                            // timer is disposed. For example, version 4 becomes 5 in
                            // clearActiveEvent and 6 below, and the new timer task gets 6.
                            if (previous != userEvent) {
                                dialogue.clearActiveEvent(previous);
                            } else {
                                app.rx.ConsumerObserver pending = dialogue.pendingTimer;
                                if (pending != null && !pending.isDisposed()) {
                                    app.rx.ConsumerObserver pending1 = dialogue.pendingTimer;
                                    DisposableHelper.dispose(pending1);
                                }
                                dialogue.pendingTimer = null;
                            }
                            dialogue.activeEvent = userEvent;
                            userEvent.setShowAssistantWaiting(true);
                            long version = dialogue.version = 1L + dialogue.version;
                            io.reactivex.rxjava3.core.Observable timer = io.reactivex.rxjava3.core.Observable.timer(5L, java.util.concurrent.TimeUnit.SECONDS)
                                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
                            app.task.AudioTaskDispatcher dispatcher = new app.task.AudioTaskDispatcher(dialogue, version, userEvent, 2);
                            app.device.DeviceCallback failureHandler = new app.device.DeviceCallback(3);
                            io.reactivex.rxjava3.functions.Action emptyAction = io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION;
                            // Timer errors go to the DeviceCallback; storing the observer as
                            // pendingTimer lets clearActiveEvent or a later end event cancel it.
                            app.rx.ConsumerObserver observer = new app.rx.ConsumerObserver(dispatcher, failureHandler, emptyAction);
                            timer.subscribe(observer);
                            dialogue.pendingTimer = observer;
                        }
                        // Scrolls to the question even when the timer was not re-armed.
                        int index = dialogue.indexOfEvent(userEvent);
                        if (index >= 0) {
                            Integer scroll = index;
                            dialogue.scrollIndex.postValue(scroll);
                        }
                    }
                    break;
                }
            default:
                AiDialogueSession dialogue2 = session;
                if (!dialogue2.isUserListening()) {
                    LogFormatter.logWithId(sentenceIdValue, "ignore stale AI listening start, sentenceId = ");
                    break;
                } else {
                    LogFormatter.logWithId(sentenceIdValue, "AI listening start, sentenceId = ");
                    // ai_start is logged on the first start seen while a chat is in progress, then
                    // never again for this session object.
                    if (!dialogue2.listeningStartReported) {
                        app.task.AiSessionController controller = app.task.AiRuntime.controller;
                        if (app.task.AiSessionController.isChatInProgress()) {
                            dialogue2.listeningStartReported = true;
                            ImageCropUtil.logAnalyticsEvent(null, "ai_start");
                        }
                    }
                    // clearActiveEvent keeps the entry in the list, so its index is still found
                    // and the view scrolls to it. With no active entry, indexOfEvent returns -1
                    // and no scroll happens, though version is still bumped.
                    AiHistoryEvent activeEvent = dialogue2.activeEvent;
                    dialogue2.clearActiveEvent(activeEvent);
                    int index = dialogue2.indexOfEvent(activeEvent);
                    if (index >= 0) {
                        Integer scroll = index;
                        dialogue2.scrollIndex.setValue(scroll);
                    }
                    Boolean listening = Boolean.TRUE;
                    dialogue2.listeningState.setValue(listening);
                    break;
                }
        }
    }
}
