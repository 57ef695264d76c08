package app.db.dao;

import app.log.AppLog;
import com.dravelio.glasses.conn.listener.CRPAIEventChangeListener;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import com.dravelio.glasses.model.db.bean.AIEvent;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Three roles, chosen by the constructor. The AI event registry (no arguments): the AI exchanges
 * by id (eventsById, the unfinished ones in activeIds) and the listener told of each change;
 * callers hold its monitor. Each exchange is a row of the ai_event table (the AI tab's history),
 * inserted when it starts (its row id becomes the event's id) and updated on each change and end.
 * Kind 10, a P2P network binding attempt: the binding found, or the
 * reason there is none, the session snapshot it ran in and the candidates it saw. Kind 9, an Opus
 * file decode: binding is the Opus file, reason the PCM file, session the success flag and
 * candidates the latch the converter waits on.
 */
public final class BindingResult implements OnStateCallback {
    public final int kind;
    public final Object binding;
    public final Object reason;
    public final Object session;
    public final Object candidates;
    public final HashMap<Integer, AIEvent> eventsById = new HashMap<>();
    public final HashSet<Integer> activeIds = new HashSet<>();
    public Object listener;

    public BindingResult() {
        this(null, null, null, null, 0);
    }

    public BindingResult(Object binding, Object reason, Object session, Object candidates, int kind) {
        this.kind = kind;
        this.binding = binding;
        this.reason = reason;
        this.session = session;
        this.candidates = candidates;
    }

    /** A binding attempt that found no network, with why. */
    public static BindingResult withReason(Object session, String reason) {
        return new BindingResult(null, reason, session, Collections.emptyList(), 10);
    }

    /** The event with this id; an id not seen yet starts a new, unfinished chat event (stored, told to the listener). */
    public final synchronized AIEvent findEvent(int id) {
        AIEvent event = eventsById.get(id);
        if (event == null) {
            event = new AIEvent();
            event.setId(id);
            event.setType(AIEvent.TYPE_CHAT);
            event.setDate(System.currentTimeMillis());
            event.setId((int) MediaFileHelper.insertAiEvent(event));
            eventsById.put(id, event);
            activeIds.add(id);
            if (listener != null) {
                ((CRPAIEventChangeListener) listener).onEventStart();
            }
        }
        return event;
    }

    /** Appends a streamed part of the answer. */
    public final synchronized void appendAnswer(int id, String text) {
        AIEvent event = findEvent(id);
        event.appendAssistant(text);
        notifyChange(event);
    }

    /** Stores the whole answer. */
    public final synchronized void saveAnswer(int id, String text) {
        AIEvent event = findEvent(id);
        event.setAssistant(text);
        notifyChange(event);
    }

    /** Marks the event finished (or not); a finished event leaves activeIds and ends for the listener. */
    public final synchronized void markComplete(int id, boolean completed) {
        AIEvent event = eventsById.get(id);
        if (event == null) {
            return;
        }
        event.setCompleted(completed);
        MediaFileHelper.updateAiEvent(event);
        if (completed) {
            activeIds.remove(id);
            if (listener != null) {
                ((CRPAIEventChangeListener) listener).onEventEnd(event);
            }
        }
    }

    private void notifyChange(AIEvent event) {
        MediaFileHelper.updateAiEvent(event);
        if (listener != null) {
            ((CRPAIEventChangeListener) listener).onEventChange(event);
        }
    }

    @Override
    public void onStart() {
        AppLog.logTrace("opus decode start: " + ((File) binding).getName());
    }

    /** The decode succeeded only if it left a non-empty PCM file. */
    @Override
    public void onComplete(String outFileName) {
        File pcmFile = (File) reason;
        ((AtomicBoolean) session).set(pcmFile.exists() && pcmFile.length() > 0L);
        ((CountDownLatch) candidates).countDown();
    }

    @Override
    public void onError(int code, String message) {
        AppLog.logTrace("opus decode failed: " + ((File) binding).getName() + ", code=" + code + ", " + message);
        ((CountDownLatch) candidates).countDown();
    }
}
