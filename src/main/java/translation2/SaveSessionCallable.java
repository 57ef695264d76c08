/*
 * Saves a translation session and its chunk records to the app database and returns the session's
 * row id. Mode 0 wraps a mode 1 copy of itself in one outer transaction, so every step commits or
 * rolls back together. Mode 1 does the work, and each of its steps opens its own nested
 * transaction. The shared LongHolder supplies the id put on the record before insertion, and after
 * success it receives the id the insert reported.
 */
package translation2;

import app.db.dao.TranslationSessionDaoImpl;

import app.db.dao.RecordInsertAdapter;

import app.db.dao.RecordStatementAdapter;

import androidx.room.SharedSQLiteStatement;

import db.migrations.MigrationConstants;

import holder.LongHolder;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.base.db.bean.TranslationSessionRecord;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SaveSessionCallable implements Callable {
    public final int mode;
    
    public final TranslationSessionRecord record;
    
    public final LongHolder sessionHolder;
    
    public final ArrayList chunks;
    
    public SaveSessionCallable(TranslationSessionRecord record, LongHolder sessionHolder, ArrayList chunks, int mode) {
        this.mode = mode;
        this.record = record;
        this.sessionHolder = sessionHolder;
        this.chunks = chunks;
    }
    
    @Override
    public final Object call() {
        // Mode 0 runs the save inside a transaction; any other mode performs the save itself.
        switch (SaveSessionCallable.this.mode) {
            case 0: {
                AppDatabase db = (AppDatabase) MigrationConstants.DEFAULT_SPEC.target;
                TranslationSessionRecord sessionRecord = SaveSessionCallable.this.record;
                ArrayList<TranslationChunkRecord> chunks = SaveSessionCallable.this.chunks;
                // The inner copy shares the same record, holder and chunk list. Mode 1 is passed
                // so that it does the work instead of recursing.
                SaveSessionCallable inner = new SaveSessionCallable(sessionRecord, SaveSessionCallable.this.sessionHolder, chunks, 1);
                db.beginTransaction();
                Object result;
                try {
                    result = inner.call();
                    // The outer transaction is marked successful only if the inner call returned
                    // without throwing. Otherwise endTransaction rolls back every nested step.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return (Long) result;
            }
            
            default: {
                long sessionId;
                LongHolder sh = SaveSessionCallable.this.sessionHolder;
                // The holder's current value is set on the record before the insert.
                long sid = sessionId = sh.value;
                TranslationSessionRecord sessionRecord = SaveSessionCallable.this.record;
                sessionRecord.setId(sid);
                // Each step fetches the dao again from the default database spec and asserts that
                // no suspending transaction is active before it begins its own.
                TranslationSessionDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).getInspirationRecordDao();
                AppDatabase sessionId2 = (AppDatabase_Impl) dao.database;
                sessionId2.assertNotSuspendingTransaction();
                sessionId2.beginTransaction();
                try {
                    // sessionId is replaced by the id the insert reports. Every later step uses
                    // that id, not the holder's earlier value.
                    sessionId = dao.insertAdapter.insertAndReturnId(sessionRecord);
                    sessionId2.setTransactionSuccessful();
                } finally {
                    sessionId2.endTransaction();
                }
                dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).getInspirationRecordDao();
                AppDatabase rr = (AppDatabase_Impl) dao.database;
                rr.assertNotSuspendingTransaction();
                // deleteAdapter is a shared prepared statement bound to the new session id. It is
                // released in the outer finally, so it is handed back even if its transaction
                // throws.
                SharedSQLiteStatement statement = dao.deleteAdapter;
                SupportSQLiteStatement acquire = statement.acquire();
                acquire.bindLong(1, sessionId);
                try {
                    rr.beginTransaction();
                    try {
                        acquire.execute();
                        rr.setTransactionSuccessful();
                    } finally {
                        rr.endTransaction();
                    }
                } finally {
                    statement.release(acquire);
                }
                ArrayList<TranslationChunkRecord> chunks = SaveSessionCallable.this.chunks;
                int count = chunks.size();
                
                // Every chunk is stamped with the session id so it links to the inserted session
                // row. An empty list skips the loop and inserts nothing.
                for (int i = 0; i < count; ++i) {
                    Object item = chunks.get(i);
                    TranslationChunkRecord _record = (TranslationChunkRecord) item;
                    _record.setSessionId(sessionId);
                }
                dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).getInspirationRecordDao();
                rr = (AppDatabase_Impl) dao.database;
                rr.assertNotSuspendingTransaction();
                rr.beginTransaction();
                try {
                    dao.updateAdapter.insertAll(chunks);
                    rr.setTransactionSuccessful();
                } finally {
                    rr.endTransaction();
                }
                // The holder is updated only after all three steps succeed. If any step throws,
                // the exception propagates and the holder keeps its old value.
                sessionHolder.value = sessionId;
                return Long.valueOf(sessionId);
            }
        }
    }
}
