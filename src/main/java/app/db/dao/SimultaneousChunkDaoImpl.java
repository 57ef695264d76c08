package app.db.dao;

import com.dravelio.base.db.AppDatabase;

/**
 * Room's DAO for SimultaneousChunk: the database that DbCallable queries and deletes on, and the
 * chunk insert adapter.
 */
public final class SimultaneousChunkDaoImpl {
    public final AppDatabase database;
    public final RecordInsertAdapter adapter;

    public SimultaneousChunkDaoImpl(AppDatabase database) {
        this.database = database;
        this.adapter = new RecordInsertAdapter(database, 10);
    }
}
