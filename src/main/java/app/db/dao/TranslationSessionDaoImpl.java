package app.db.dao;

import androidx.room.RoomDatabase;

/**
 * Room's DAO for TranslationSessionRecord: the database that DbCallable queries, the session insert
 * adapter, the chunk insert adapter (updateAdapter) and the delete statement that
 * SaveSessionCallable runs.
 */
public final class TranslationSessionDaoImpl {
    public RoomDatabase database;
    public RecordInsertAdapter insertAdapter;
    public RecordInsertAdapter updateAdapter;
    public RecordStatementAdapter deleteAdapter;
}
