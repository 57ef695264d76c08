package app.dispatch;

import app.db.dao.CalendarTtsHelper;
import audio.QueueDrainListener;
import gallalin.GallaLinChangeListener;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A step run for an owner, chosen by kind. Kind 6: when the calendar permission prompt's audio
 * queue has played out, the memory prompt is completed once (owner is the prompt's
 * CalendarTtsHelper, value its prompt flag).
 */
public final class TaskDispatcher implements QueueDrainListener {
    public final int kind;
    public final Object owner;
    public final Object value;

    public TaskDispatcher(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onQueueDrained() {
        CalendarTtsHelper helper = (CalendarTtsHelper) this.owner;
        GallaLinChangeListener.notifyPromptCompleteOnce((GallaLinChangeListener) helper.third, (AtomicBoolean) this.value, "calendar_tts_play_complete");
    }
}
