/*
 * Tests the AI event store's live-turn path for one sentence id: a user line, an appended answer
 * and a completion. These must reach the AI session's on-screen history through the store's
 * listener, and must also appear in the stored history that EventHistoryLoader emits. The store is
 * the shared DaoHolder.dao, so its listener is cleared after the test.
 */
package app.db.dao;

import static org.junit.Assert.*;

import ai.assistant.AiDialogueSession;
import ai.assistant.EventHistoryLoader;

import app.delegate.DelegateHolder;
import app.memory.DaoHolder;

import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.model.db.bean.AIEvent;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A live AI turn, as the AI session's result path hands it in, shows on the AI screen and is kept in the AI tab's history. */
@RunWith(RobolectricTestRunner.class)
public class BindingResultTest {
    @After
    public void tearDown() {
        DaoHolder.dao.listener = null;
    }

    @Test
    public void aLiveTurnIsShownAndStored() {
        AiDialogueSession session = new AiDialogueSession();
        BindingResult events = DaoHolder.dao;
        events.listener = new DelegateHolder(session, 3);
        // The id is offset by the clock so it differs from run to run, and the last stored event
        // can then be taken as this turn.
        int sentence = 4100 + (int) (System.nanoTime() % 1000);

        // findEvent and the setUser on its result run under the store's own monitor.
        synchronized (events) {
            events.findEvent(sentence).setUser("what is on the table");
        }
        events.appendAnswer(sentence, "a cup");
        events.markComplete(sentence, true);
        // Runs the queued main-looper tasks so the session's history is updated before it is read.
        ShadowLooper.idleMainLooper();

        AiHistoryEvent shown = session.historyEvents.get(session.historyEvents.size() - 1);
        assertEquals("a cup", shown.getAssistant());
        // The loader's events are collected into one list, and the last one must be this turn with
        // its user line, its answer and its completed flag.
        List<?> stored = (List<?>) Observable.create(new EventHistoryLoader(session)).toList().blockingGet();
        AIEvent last = (AIEvent) stored.get(stored.size() - 1);
        assertEquals("what is on the table", last.getUser());
        assertEquals("a cup", last.getAssistant());
        assertTrue(last.isCompleted());
    }
}
