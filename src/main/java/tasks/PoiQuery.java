package tasks;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.NavPoiHistoryDaoImpl;
import app.db.dao.RecordStatementAdapter;

import com.dravelio.base.db.AppDatabase;

import java.util.concurrent.Callable;

/**
 * Removes one navigation search history entry by its id, off the main thread, in one transaction;
 * returns the number of rows deleted. Kind 1 is the only kind.
 */
public final class PoiQuery implements Callable {
    public final NavPoiHistoryDaoImpl dao;
    public final long id;

    public PoiQuery(NavPoiHistoryDaoImpl dao, long id, int kind) {
        this.dao = dao;
        this.id = id;
    }

    @Override
    public Object call() {
        AppDatabase database = (AppDatabase) dao.database;
        // Kind 7 is "DELETE FROM NavPoiHistory WHERE id = ?".
        RecordStatementAdapter statement = new RecordStatementAdapter(database, 7);
        SupportSQLiteStatement acquired = statement.acquire();
        acquired.bindLong(1, id);
        try {
            database.beginTransaction();
            try {
                Integer count = acquired.executeUpdateDelete();
                database.setTransactionSuccessful();
                return count;
            } finally {
                database.endTransaction();
            }
        } finally {
            statement.release(acquired);
        }
    }
}
