/*
 * Saves a dialogue session and its messages to the app database and returns the session id as a
 * Long. A task built with a DialogueRequester (kind 0) takes the database from
 * MigrationConstants.DEFAULT_SPEC, creates a kind 1 task with the same data and id, and runs it
 * inside one outer transaction. The kind 1 task writes a session row from the first and last
 * messages. It updates an existing row or inserts a new one, and when it reuses an id it runs the
 * record DAO's delete statement for that id. It then inserts one record per message. The
 * EventTask's message objects are updated in place with the session id and languages.
 */
package translation.dialogue;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.CalendarTtsHelper;
import app.db.dao.DialogueRecordDaoImpl;
import app.db.dao.RecordInsertAdapter;
import app.db.dao.RecordUpdateAdapter;
import db.migrations.MigrationConstants;
import app.event.EventTask;

import com.google.protobuf.MiscHelpers;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DialogueRecord;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SaveSessionTask implements Callable {
    /**
     * Source of the messages and of the phone and glasses languages; messages must hold at least
     * one entry, since get(0) throws on an empty list.
     */
    public final EventTask data;
    /**
     * Used as the session id, not a time: -1 or lower asks for a new session row, and any other
     * value names the row to update.
     */
    public final long timestamp;
    /**
     * 0 for the wrapping task built from a DialogueRequester, 1 for the task that writes rows;
     * call() switches on it and treats any value other than 0 like 1.
     */
    public final int kind;
    /**
     * Holds the DialogueRequester for kind 0 and the AppDatabase for kind 1; call() casts it to
     * the type that matches kind.
     */
    public final Object owner;

    public SaveSessionTask(EventTask eventTask, long timestamp, AppDatabase appDatabase) {
        kind = 1;
        this.data = eventTask;
        this.timestamp = timestamp;
        this.owner = appDatabase;
    }

    public SaveSessionTask(DialogueRequester dialogueRequester, EventTask eventTask, long timestamp) {
        kind = 0;
        this.owner = dialogueRequester;
        this.data = eventTask;
        this.timestamp = timestamp;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0:
                ((DialogueRequester) this.owner).getClass();
                AppDatabase database = (AppDatabase) MigrationConstants.DEFAULT_SPEC.database;
                // The inner task reuses data and timestamp but writes through the looked-up
                // database, so its own transactions nest inside the one begun below.
                SaveSessionTask saveSessionTask = new SaveSessionTask(this.data, this.timestamp, database);
                database.beginTransaction();
                try {
                    Object obj = saveSessionTask.call();
                    // setTransactionSuccessful runs only after call() returns normally, so an
                    // exception reaches endTransaction without it.
                    database.setTransactionSuccessful();
                    return (Long) obj;
                } finally {
                    database.endTransaction();
                }
            default:
                EventTask eventTask = this.data;
                DialogueMessage first = eventTask.messages.get(0);
                ArrayList<DialogueMessage> sessionMessageList = eventTask.messages;
                // The session's create time and texts come from the first message, and its end
                // time from the element this helper selects.
                DialogueMessage last = (DialogueMessage) MiscHelpers.nthFromEndOfArrayList(1, (ArrayList) sessionMessageList);
                DialogueSessionRecord sessionRecord = new DialogueSessionRecord();
                sessionRecord.setCreateTime(first.time);
                sessionRecord.setEndTime(last.time);
                sessionRecord.setOriginalText((String) first.originalText.mValue);
                sessionRecord.setTranslatedText((String) first.translatedText.mValue);
                sessionRecord.setPhoneLanguage(eventTask.phoneLanguage);
                sessionRecord.setGlassesLanguage(eventTask.glassesLanguage);
                long timestamp = this.timestamp;
                AppDatabase appDatabase = (AppDatabase) this.owner;
                // Example: timestamp -1 inserts a new session and takes its row id, say 42;
                // timestamp 7 updates row 7, or inserts and takes the new id if no row 7 exists.
                if (timestamp <= -1) {
                    timestamp = ((RecordInsertAdapter) appDatabase.getNotificationDao().second).insertAndReturnId(sessionRecord);
                } else {
                    // Update the existing session, insert it if no row matched, then drop its old records.
                    sessionRecord.setId(timestamp);
                    CalendarTtsHelper sessionDao = appDatabase.getNotificationDao();
                    AppDatabase sessionDatabase = (AppDatabase_Impl) sessionDao.first;
                    sessionDatabase.assertNotSuspendingTransaction();
                    sessionDatabase.beginTransaction();
                    int updated;
                    try {
                        RecordUpdateAdapter updateAdapter = (RecordUpdateAdapter) sessionDao.third;
                        // The adapter shares this statement, so it is released in finally even
                        // when executeUpdateDelete throws.
                        SupportSQLiteStatement statement = updateAdapter.acquire();
                        try {
                            updateAdapter.bind(statement, sessionRecord);
                            updated = statement.executeUpdateDelete();
                        } finally {
                            updateAdapter.release(statement);
                        }
                        sessionDatabase.setTransactionSuccessful();
                    } finally {
                        sessionDatabase.endTransaction();
                    }
                    // A count of 0 means no row had this id; the id returned by the insert then
                    // replaces timestamp, so the delete and the records below use the row actually
                    // written.
                    if (updated == 0) {
                        timestamp = ((RecordInsertAdapter) appDatabase.getNotificationDao().second).insertAndReturnId(sessionRecord);
                    }
                    DialogueRecordDaoImpl recordDao = appDatabase.getDialogueRecordDao();
                    AppDatabase recordDatabase = (AppDatabase_Impl) recordDao.database;
                    recordDatabase.assertNotSuspendingTransaction();
                    SharedSQLiteStatement deleteStatement = recordDao.deleteAdapter;
                    SupportSQLiteStatement deleteQuery = deleteStatement.acquire();
                    // Binds the session id to the delete statement's first parameter; the
                    // statement is released only after its transaction has ended, whether or not
                    // the delete succeeds.
                    deleteQuery.bindLong(1, timestamp);
                    try {
                        recordDatabase.beginTransaction();
                        try {
                            deleteQuery.executeUpdateDelete();
                            recordDatabase.setTransactionSuccessful();
                        } finally {
                            recordDatabase.endTransaction();
                        }
                    } finally {
                        deleteStatement.release(deleteQuery);
                    }
                }
                ArrayList<DialogueRecord> records = new ArrayList<>();
                int size = sessionMessageList.size();
                for (int i = 0; i < size; i++) {
                    DialogueMessage msg = sessionMessageList.get(i);
                    // Each message in the caller's list is changed in place, so after call() the
                    // EventTask's messages carry the saved session id and the task's languages.
                    msg.sessionId = timestamp;
                    msg.phoneLanguage = eventTask.phoneLanguage;
                    msg.glassesLanguage = eventTask.glassesLanguage;
                    DialogueRecord record = new DialogueRecord();
                    record.setTime(msg.time);
                    // Only itemType 2 marks a record as from the glasses; every other type stores
                    // false.
                    record.setFormGlasses(msg.itemType == 2);
                    record.setOriginalText((String) msg.originalText.mValue);
                    record.setTranslatedText((String) msg.translatedText.mValue);
                    record.setSessionId(msg.sessionId);
                    record.setPhoneLanguage(msg.phoneLanguage);
                    record.setGlassesLanguage(msg.glassesLanguage);
                    records.add(record);
                }
                DialogueRecordDaoImpl insertDao = appDatabase.getDialogueRecordDao();
                AppDatabase insertDatabase = (AppDatabase_Impl) insertDao.database;
                insertDatabase.assertNotSuspendingTransaction();
                // All records go in through one insertAll inside a single transaction, so a
                // failure leaves none of this batch stored.
                insertDatabase.beginTransaction();
                try {
                    insertDao.insertAdapter.insertAll(records);
                    insertDatabase.setTransactionSuccessful();
                } finally {
                    insertDatabase.endTransaction();
                }
                // Returns the id of the session row: the given one when the update matched,
                // otherwise the id of the newly inserted row.
                return timestamp;
        }
    }
}
