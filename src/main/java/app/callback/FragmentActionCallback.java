/*
 * Clearing and sorting happen in one pass on the clicking thread, which also drops emptied events
 * from the adapter's list. The database write is then scheduled on the io scheduler as a single
 * transaction, and a failure there is only logged. The page leaves selection mode straight after
 * scheduling, without waiting for the write to finish.
 */
package app.callback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.ai.history.AiHistoryFragment;
import app.aihistory.AiHistoryAdapter;
import app.dialog2.AppDatabaseHolder;
import app.log.AppLog;

import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import ui.dialog.ClickHandler;

/**
 * Kind 8: the AI history's delete confirmation. Each checked part of an event (the user's words,
 * the attachment, the answer) is cleared; an event left with nothing leaves the list and the
 * history database, any other keeps its remaining parts there. The page then leaves selection mode.
 */
public final class FragmentActionCallback implements ClickHandler {
    public final AiHistoryFragment fragment;
    public final int kind;

    public FragmentActionCallback(AiHistoryFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        AiHistoryAdapter adapter = fragment.adapter;
        // Events with every part cleared, which lose their database row.
        ArrayList<AiHistoryEvent> emptied = new ArrayList<>();
        // Events that still have some content, which have their row rewritten.
        ArrayList<AiHistoryEvent> changed = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            AiHistoryEvent event = (AiHistoryEvent) item;
            boolean touched = false;
            // A part counts only when it has text and is checked, so an event whose checked parts
            // are all empty is not touched and stays in neither list.
            if (!TextUtils.isEmpty(event.getUser()) && event.isSelectedUser()) {
                event.clearUser();
                touched = true;
            }
            if (!TextUtils.isEmpty(event.getAttachment()) && event.isSelectedAttachment()) {
                event.clearAttachment();
                touched = true;
            }
            if (!TextUtils.isEmpty(event.getAssistant()) && event.isSelectedAssistant()) {
                event.setAssistant("");
                touched = true;
            }
            // isEmpty is judged after the clears above, so it sees the event as it now stands.
            if (touched) {
                (event.isEmpty() ? emptied : changed).add(event);
            }
        }
        // This list change happens at once and stays even if the database write later fails.
        adapter.getItems().removeAll(emptied);
        Completable.fromAction(() -> {
            SQLiteDatabase db = AppDatabaseHolder.database;
            // setTransactionSuccessful is reached only when every delete and update has run, so a
            // throw makes endTransaction roll all of them back together.
            db.beginTransaction();
            try {
                for (AiHistoryEvent event : emptied) {
                    // An event with no id has no row, so it only leaves the in-memory list.
                    if (event.getId() != null) {
                        db.delete("ai_event", "id = ?", new String[] {String.valueOf(event.getId())});
                    }
                }
                for (AiHistoryEvent event : changed) {
                    if (event.getId() != null) {
                        ContentValues values = new ContentValues();
                        // All three columns are written from the event's current values, so a
                        // cleared part is stored in whatever form clearing left it, such as "" for
                        // the answer.
                        values.put("user", event.getUser());
                        values.put("attachment", event.getAttachment());
                        values.put("assistant", event.getAssistant());
                        db.update("ai_event", values, "id = ?", new String[] {String.valueOf(event.getId())});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> { },
                error -> AppLog.logTrace("deleteAiHistory failed: " + error.getMessage()));
        fragment.setMode(0);
    }
}
