/*
 * Keeps the state of one AI dialogue for display: a list of raw AIEvent records and a matching
 * list of AiHistoryEvent view items, published through VersionedLiveData. Live events enter
 * through sendEvent, which hops to the main thread and hands them to DialogueSender, which calls
 * dispatchEvent. dispatchEvent either starts a new entry or updates the matching one by id, and
 * may start or cancel timers held in disposables. clearActiveEvent resets the waiting indicator
 * and pending timer, and onDestroy detaches the SDK listener and cancels timers and handler
 * callbacks.
 */
package ai.assistant;

import app.binding.BleSessionHolder;
import app.bluetooth.AiModule;
import app.dispatch.TaskDispatcher;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.packet.ErrorPackets;
import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import app.rx.ConsumerObserver;
import com.dravelio.glasses.ai.AIManager;
import app.viewmodel2.SessionViewModel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.dravelio.glasses.conn.listener.CRPAIListeningStateListener;
import com.dravelio.glasses.conn.protos.AppErrorCode;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.ai.data.bean.AiNewEventStage;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import com.dravelio.glasses.model.db.bean.AIEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.util4.ImageBackupUtils;

public class AiDialogueSession extends SessionViewModel implements androidx.lifecycle.DefaultLifecycleObserver {
    public Object listener;
    public long version;
    public boolean listeningStartReported;
    /**
     * Raw events in arrival order; live non-start updates replace the entry with the same id, or
     * the newest entry whose id is null, in place rather than appending.
     */
    public final ArrayList<AIEvent> rawEvents = new ArrayList<>();
    public final ArrayList<AiHistoryEvent> historyEvents = new ArrayList<>();
    /**
     * Receives the whole historyEvents list after every dispatch except live assistant updates,
     * which post only an index to scrollIndex.
     */
    public final VersionedLiveData historyLiveData = new VersionedLiveData();
    public final VersionedLiveData scrollIndex = new VersionedLiveData();
    public final VersionedLiveData listeningState = new VersionedLiveData();
    public final AIManager glassesSdk = AIManager.getInstance();
    public boolean updated = false;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ConsumerObserver pendingTimer;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entry currently showing the assistant-waiting indicator; reset through clearActiveEvent.
     */
    public AiHistoryEvent activeEvent;
    /**
     * Last history entry updated at STAGE_UPDATE_USER; set back to null when a new dialogue
     * starts.
     */
    public AiHistoryEvent userEvent;
    public boolean sdkListenerRegistered = false;
    /**
     * Starts true; when false, a STAGE_END event with user text but no assistant text is turned
     * into a failure reply.
     */
    public boolean networkConnected = true;

    /**
     * Emits the event on the main thread so the list changes and LiveData posts in dispatchEvent
     * run there; DialogueSender then also forwards it to the glasses.
     */
    public final void sendEvent(AIEvent aIEvent, AiNewEventStage aiNewEventStage) {
        Observable.just(aIEvent).observeOn(AndroidSchedulers.mainThread()).subscribe(new DialogueSender(this, aiNewEventStage, aIEvent));
    }

    /**
     * The boolean marks a live event (true) versus a stored one being loaded (false); stored
     * events are appended without a stage and trigger a full list post. For live non-start stages
     * the event and its id must be non-null, because getId() is dereferenced.
     */
    public static void dispatchEvent(AiDialogueSession aiDialogueSession, AIEvent aIEvent, boolean z, AiNewEventStage aNewEventStage) {
        int size;
        ArrayList<AIEvent> arrayList = aiDialogueSession.rawEvents;
        ArrayList<AiHistoryEvent> arrayList2 = aiDialogueSession.historyEvents;
        AiHistoryEvent aiHistoryEventFromEndOfArrayList;
        int i;
        if (z) {
            if (aNewEventStage == AiNewEventStage.STAGE_START) {
                // A new dialogue cancels any waiting indicator and pending timer left from the
                // previous one.
                aiDialogueSession.clearActiveEvent(aiDialogueSession.activeEvent);
                aiDialogueSession.userEvent = null;
                arrayList.add(aIEvent);
                if (!arrayList2.isEmpty()) {
                    // Clears the new-item mark on older entries so only the entry added below
                    // carries it.
                    for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                        arrayList2.get(i2).resetAddNew();
                    }
                }
                AiHistoryEvent aiHistoryEvent = new AiHistoryEvent();
                if (aIEvent != null) {
                    aiHistoryEvent.loadFromEvent(aIEvent);
                }
                aiHistoryEvent.setStage(aNewEventStage);
                arrayList2.add(aiHistoryEvent);
                // i becomes the index of the new entry, e.g. 3 when the list held three items
                // before the add.
                size = arrayList2.size() - 1;
                i = size;
            } else {
                if (!arrayList.isEmpty()) {
                    int i3 = arrayList.size() - 1;
                    // Scans from the newest raw event for the same id or a null id; adding at i3+1
                    // then removing i3 swaps the new object into that slot. If nothing matches,
                    // the raw list is left unchanged.
                    while (true) {
                        if (i3 < 0) {
                            break;
                        }
                        AIEvent aIEvent2 = arrayList.get(i3);
                        if (!aIEvent.getId().equals(aIEvent2.getId()) && aIEvent2.getId() != null) {
                            i3--;
                        } else {
                            arrayList.add(i3 + 1, aIEvent);
                            arrayList.remove(i3);
                            break;
                        }
                    }
                }
                if (arrayList2.isEmpty()) {
                    size = -1;
                    i = -1;
                } else {
                    // Falls back to the newest entry when no id matches, but i stays -1 so the
                    // scroll index later resolves to the last position.
                    aiHistoryEventFromEndOfArrayList = arrayList2.get(arrayList2.size() - 1);
                    i = -1;
                    for (size = arrayList2.size() - 1; size >= 0; size--) {
                        AiHistoryEvent aiHistoryEvent2 = arrayList2.get(size);
                        if (aIEvent.getId().equals(aiHistoryEvent2.getId()) || aiHistoryEvent2.getId() == null) {
                            aiHistoryEventFromEndOfArrayList = aiHistoryEvent2;
                            i = size;
                            break;
                        }
                    }
                    AppLog.logMessage("current stage = " + aiHistoryEventFromEndOfArrayList.getStage() + "; update to stage = " + aNewEventStage);
                    String attachment = aIEvent.getAttachment();
                    AiNewEventStage aiNewEventStage2 = AiNewEventStage.STAGE_UPDATE_ASSISTANT;
                    CompositeDisposable compositeDisposable = aiDialogueSession.disposables;
                    // An assistant reply to an attachment question clears every disposable, which
                    // cancels the 18-second timer started at STAGE_UPDATE_USER.
                    if (aNewEventStage == aiNewEventStage2) {
                        if (!TextUtils.isEmpty(attachment)) {
                            compositeDisposable.clear();
                        }
                    } else if (aNewEventStage == AiNewEventStage.STAGE_END) {
                        aIEvent.setCompleted(true);
                        // Offline with a question but no answer: the glasses get a NoNetwork error
                        // packet if BLE is connected, and the event gets a failure text and is
                        // stored through MediaFileHelper before it is copied into the history
                        // entry below.
                        if (!aiDialogueSession.networkConnected && !TextUtils.isEmpty(aIEvent.getUser()) && TextUtils.isEmpty(aIEvent.getAssistant())) {
                            AiModule manager = AiModule.manager;
                            AppErrorCode.ErrorCode code = AppErrorCode.ErrorCode.NoNetwork;
                            if (BleSessionHolder.manager.isConnected()) {
                                manager.gatt.send(ErrorPackets.build(code));
                            }
                            aIEvent.setAssistant(ImageBackupUtils.appContext.getApplicationContext().getString(R.string.ai_request_failed));
                            MediaFileHelper.updateAiEvent(aIEvent);
                            if (!TextUtils.isEmpty(attachment)) {
                                compositeDisposable.clear();
                            }
                        }
                    }
                    // The entry is refreshed from the event after the STAGE_END branch so it picks
                    // up the completed flag and any failure text.
                    aiHistoryEventFromEndOfArrayList.loadFromEvent(aIEvent);
                    aiHistoryEventFromEndOfArrayList.setStage(aNewEventStage);
                    if (aNewEventStage == AiNewEventStage.STAGE_UPDATE_USER) {
                        if (!TextUtils.isEmpty(attachment)) {
                            // Shows a placeholder answer and schedules a TaskDispatcher on the
                            // main thread after 18 seconds; the timer is held in disposables so a
                            // later reply or the offline STAGE_END path can cancel it.
                            aiHistoryEventFromEndOfArrayList.setAssistant(ImageBackupUtils.appContext.getApplicationContext().getString(R.string.ai_attachment_received));
                            compositeDisposable.add(Observable.timer(18L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new TaskDispatcher(4, aiDialogueSession, aiHistoryEventFromEndOfArrayList)));
                        }
                        aiDialogueSession.userEvent = aiHistoryEventFromEndOfArrayList;
                    } else if (aNewEventStage == aiNewEventStage2) {
                        // The waiting indicator stays until assistant text actually arrives.
                        if (!TextUtils.isEmpty(aiHistoryEventFromEndOfArrayList.getAssistant())) {
                            aiDialogueSession.clearActiveEvent(aiHistoryEventFromEndOfArrayList);
                        }
                    } else if (aNewEventStage == AiNewEventStage.STAGE_END) {
                        aiDialogueSession.clearActiveEvent(aiHistoryEventFromEndOfArrayList);
                    }
                }
            }
        } else {
            arrayList.add(aIEvent);
            AiHistoryEvent aiHistoryEvent3 = new AiHistoryEvent();
            if (aIEvent != null) {
                aiHistoryEvent3.loadFromEvent(aIEvent);
            }
            arrayList2.add(aiHistoryEvent3);
            size = -1;
            i = -1;
        }
        aiDialogueSession.updated = true;
        // Live assistant updates post only a scroll position: the matched index, or the last index
        // when none matched, e.g. size 5 with no match gives 4. Every other case posts the whole
        // list.
        if (z && aNewEventStage == AiNewEventStage.STAGE_UPDATE_ASSISTANT && !arrayList2.isEmpty()) {
            aiDialogueSession.scrollIndex.postValue(Integer.valueOf(i < 0 ? arrayList2.size() - 1 : i));
        } else {
            aiDialogueSession.historyLiveData.postValue(arrayList2);
        }
    }

    /**
     * Searches from the end, matching by identity or by equal non-null id; returns -1 for null or
     * no match.
     */
    public final int indexOfEvent(AiHistoryEvent aiHistoryEvent) {
        if (aiHistoryEvent != null) {
            ArrayList<AiHistoryEvent> arrayList = this.historyEvents;
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                AiHistoryEvent aiHistoryEvent2 = arrayList.get(size);
                if (aiHistoryEvent2 == aiHistoryEvent || (aiHistoryEvent.getId() != null && aiHistoryEvent.getId().equals(aiHistoryEvent2.getId()))) {
                    return size;
                }
            }
            return -1;
        }
        return -1;
    }

    // The SDK method may be absent, so it is looked up reflectively.
    public final boolean isUserListening() {
        AIManager sdk = this.glassesSdk;
        try {
            // Returns true only when the call yields Boolean.TRUE; a missing method or failed
            // invocation gives false.
            Object obj = sdk.getClass().getMethod("isUserListening", null).invoke(sdk, null);
            if (obj instanceof Boolean && (Boolean) obj) {
                return true;
            }
        } catch (ReflectiveOperationException unused) {
        }
        return false;
    }

    /**
     * Always clears the waiting flag on the given entry, but resets the active state only when it
     * is the active entry or null, so null acts as clear-whatever-is-active. Each reset increments
     * version and disposes the pending timer.
     */
    public final void clearActiveEvent(AiHistoryEvent aiHistoryEvent) {
        if (aiHistoryEvent != null) {
            aiHistoryEvent.setShowAssistantWaiting(false);
        }
        if (this.activeEvent == aiHistoryEvent || aiHistoryEvent == null) {
            if (this.activeEvent != null) {
                this.activeEvent.setShowAssistantWaiting(false);
            }
            this.activeEvent = null;
            this.version++;
            if (this.pendingTimer != null && !this.pendingTimer.isDisposed()) {
                DisposableHelper.dispose(this.pendingTimer);
            }
            this.pendingTimer = null;
        }
    }

    @Override
    public final void onResume(LifecycleOwner x_2Var) {
    }

    @Override
    public final void onDestroy(LifecycleOwner x_2Var) {
        AIManager glassesSdk = this.glassesSdk;
        // Removal is reflective like isUserListening; the finally block forgets the listener even
        // when the SDK lacks the method, so removal is attempted at most once.
        if (this.sdkListenerRegistered && this.listener != null) {
            try {
                glassesSdk.getClass().getMethod("removeAIListeningStateListener", CRPAIListeningStateListener.class).invoke(glassesSdk, this.listener);
            } catch (ReflectiveOperationException e) {
                AppLog.logMessage("AI listening state listener removal unsupported by current SDK");
            } finally {
                this.sdkListenerRegistered = false;
                this.listener = null;
            }
        }
        // Drops every queued main-thread callback, then reports not listening and cancels the
        // active event and all Rx timers.
        this.mainHandler.removeCallbacksAndMessages(null);
        Boolean boolValueOf = Boolean.FALSE;
        this.listeningState.setValue(boolValueOf);
        clearActiveEvent(null);
        this.disposables.clear();
    }
}
