/*
 * Serves AiDialogueSession in two roles. As a callback, it receives a Long tick and, if the
 * network is still down, closes the session's latest unfinished event by sending it with the end
 * stage. As an Observable source, it reads every row of the ai_event table inside a transaction
 * into AIEvent objects. It then emits the non-empty ones in row order and completes.
 */
package ai.assistant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dialog2.AppDatabaseHolder;

import app.func.Callback;

import app.avi.util.CommonHelpers;

import app.log.AppLog;

import com.dravelio.glasses.home.ai.data.bean.AiNewEventStage;
import com.dravelio.glasses.model.db.bean.AIEvent;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;


import java.util.ArrayList;

/**
 * Ends the latest open event when the network stays down, and emits the stored AI events.
 */
public final class EventHistoryLoader implements ObservableOnSubscribe, Callback {
    public final AiDialogueSession viewModel;

    public EventHistoryLoader(AiDialogueSession viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Object value) {
        // The tick value itself is not used; only the session state at that moment matters.
        Long tick = (Long) value;
        AiDialogueSession session = this.viewModel;
        AppLog.logTrace("setNewEventListener, timer 2s over networkConnected ? " + session.networkConnected);
        if (!session.networkConnected) {
            ArrayList events = session.rawEvents;
            // Only the last raw event is checked, and only when it is not yet completed, so an
            // event that has already ended is not ended twice.
            if (!events.isEmpty()) {
                AIEvent last = (AIEvent) events.get(events.size() - 1);
                if (!last.isCompleted()) {
                    session.sendEvent(last, AiNewEventStage.STAGE_END);
                }
            }
        }
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        this.viewModel.glassesSdk.getClass();
        ArrayList list = new ArrayList<>();
        SQLiteDatabase database = AppDatabaseHolder.database;
        database.beginTransaction();
        Cursor cursor = null;
        int index;
        try {
            cursor = database.rawQuery("SELECT * FROM ai_event", null);
            boolean hasRows = cursor.moveToFirst();
            // index is reused by the emit loop below, which starts from 0 whatever the query
            // returned.
            index = 0;
            if (hasRows) {
                do {
                    // Column positions are looked up for each row; a missing column gives -1, and
                    // its field keeps the AIEvent default.
                    int idIndex = cursor.getColumnIndex("id");
                    int dateIndex = cursor.getColumnIndex("date");
                    int typeIndex = cursor.getColumnIndex("type");
                    int userIndex = cursor.getColumnIndex("user");
                    int attachmentIndex = cursor.getColumnIndex("attachment");
                    int assistantIndex = cursor.getColumnIndex("assistant");
                    int addressIndex = cursor.getColumnIndex("address");
                    int completedIndex = cursor.getColumnIndex("completed");
                    AIEvent event = new AIEvent();
                    if (idIndex >= 0) {
                        event.setId(cursor.getInt(idIndex));
                    }
                    if (dateIndex >= 0) {
                        event.setDate(cursor.getLong(dateIndex));
                    }
                    if (typeIndex >= 0) {
                        event.setType(cursor.getInt(typeIndex));
                    }
                    if (userIndex >= 0) {
                        event.setUser(cursor.getString(userIndex));
                    }
                    if (attachmentIndex >= 0) {
                        event.setAttachment(cursor.getString(attachmentIndex));
                    }
                    if (assistantIndex >= 0) {
                        event.setAssistant(cursor.getString(assistantIndex));
                    }
                    if (addressIndex >= 0) {
                        event.setAddress(cursor.getString(addressIndex));
                    }
                    if (completedIndex >= 0) {
                        // Completed is stored as an integer, and any value above 0 reads as true,
                        // so 0 and negative values mean open events.
                        event.setCompleted(cursor.getInt(completedIndex) > 0);
                    }
                    list.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
            throw e;
        }
        cursor.close();
        database.endTransaction();
        CommonHelpers.logVerbose("从 ai_event 查询到 " + list.size() + " 条记录");
        AppLog.logMessage("loadHistory, eventList size === " + list.size());
        int size = list.size();
        // Null or empty events are skipped; for example, 5 rows with 2 empty events give 3 onNext
        // calls followed by onComplete.
        while (index < size) {
            Object item = list.get(index);
            index++;
            AIEvent event = (AIEvent) item;
            if (event != null && !event.isEmpty()) {
                emitter.onNext(event);
            }
        }
        emitter.onComplete();
    }
}
