package app.db.dao;

import com.dravelio.base.db.AppDatabase;

/**
 * Room's DAO for InspirationRecord: the database and the statements that DbCallable (insert,
 * delete by taskId), InspirationQueryTask (queries) and the image path update run on it.
 */
public final class InspirationDaoImpl {
    public final AppDatabase database;
    public final RecordInsertAdapter adapter;
    public final RecordStatementAdapter updateStatement;
    public final RecordStatementAdapter statement;

    public InspirationDaoImpl(AppDatabase database) {
        this.database = database;
        this.adapter = new RecordInsertAdapter(database, 5);
        this.updateStatement = new RecordStatementAdapter(database, 3);
        this.statement = new RecordStatementAdapter(database, 4);
    }
}
