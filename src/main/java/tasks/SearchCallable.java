package tasks;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.NavPoiHistoryDaoImpl;
import app.db.dao.PrompterContentStore;
import app.db.dao.RecordStatementAdapter;

import java.util.concurrent.Callable;

/**
 * A table-wide database write, run off the main thread: kind 1 empties the navigation search
 * history, kind 2 clears the glasses file name of every teleprompter script. Each runs in one
 * transaction.
 */
public final class SearchCallable implements Callable {
    public final Object dao;
    public final int kind;

    public SearchCallable(Object dao, int kind) {
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 1: {
                NavPoiHistoryDaoImpl history = (NavPoiHistoryDaoImpl) dao;
                // deleteAdapter is "DELETE FROM NavPoiHistory".
                return execute(history.database, history.deleteAdapter);
            }
            default: {
                PrompterContentStore store = (PrompterContentStore) dao;
                // Kind 9 is "UPDATE PrompterContent SET glassFileName = NULL".
                return execute(store.database, new RecordStatementAdapter(store.database, 9));
            }
        }
    }

    public static Integer execute(RoomDatabase database, SharedSQLiteStatement statement) {
        SupportSQLiteStatement acquired = statement.acquire();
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
