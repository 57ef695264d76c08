package app.db.dao;

import androidx.room.RoomDatabase;

/**
 * Room's DAO for DialogueRecord: the database that DbCallable queries, the insert adapter and the
 * delete-by-sessionId statement.
 */
public final class DialogueRecordDaoImpl {
    public RoomDatabase database;
    public RecordInsertAdapter insertAdapter;
    public RecordStatementAdapter deleteAdapter;
}
