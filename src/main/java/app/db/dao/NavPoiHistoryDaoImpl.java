package app.db.dao;

import androidx.room.RoomDatabase;

/**
 * Room's DAO for NavPoiHistory: the database and the statements that DbCallable (insert, query),
 * RecordUpdateTask (savedAt by position) and the history deletes run on it.
 */
public final class NavPoiHistoryDaoImpl {
    public RoomDatabase database;
    public RecordInsertAdapter insertAdapter;
    public RecordStatementAdapter updateAdapter;
    public RecordStatementAdapter deleteAdapter;
    public RecordStatementAdapter clearAdapter;
}
