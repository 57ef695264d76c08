package analytics;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.InspirationDaoImpl;

import com.dravelio.base.db.AppDatabase;

import java.util.concurrent.Callable;

/**
 * Stores the local path of a downloaded inspiration image on its record: runs the DAO's update
 * statement (imageUrl for taskId) in a transaction and gives the number of rows changed.
 */
public final class MediaPeriodState implements Callable<Integer> {
    public final InspirationDaoImpl dao;
    public final String path;
    public final String taskId;

    public MediaPeriodState(InspirationDaoImpl dao, String path, String taskId) {
        this.dao = dao;
        this.path = path;
        this.taskId = taskId;
    }

    @Override
    public Integer call() {
        AppDatabase database = dao.database;
        SharedSQLiteStatement statement = dao.updateStatement;
        SupportSQLiteStatement acquire = statement.acquire();
        if (path == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, path);
        }
        if (taskId == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, taskId);
        }
        try {
            database.beginTransaction();
            try {
                Integer changed = acquire.executeUpdateDelete();
                database.setTransactionSuccessful();
                return changed;
            } finally {
                database.endTransaction();
            }
        } finally {
            statement.release(acquire);
        }
    }
}
