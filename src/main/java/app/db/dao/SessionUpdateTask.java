package app.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;

import java.util.concurrent.Callable;

/**
 * Writes a simultaneous session's summary through the session DAO: with a summary, its summary,
 * summary task id and scene (the DAO's store statement); without one, the task id and scene alone
 * (its extra statement), so that a later run resumes the task. Returns null.
 */
public final class SessionUpdateTask implements Callable {

    public final BondFlowManager dao;
    public final String summary;
    public final String scene;
    public final String taskId;
    public final int id;
    public final boolean withSummary;

    public SessionUpdateTask(BondFlowManager dao, String summary, String scene, String taskId, int id) {
        this.dao = dao;
        this.summary = summary;
        this.scene = scene;
        this.taskId = taskId;
        this.id = id;
        this.withSummary = true;
    }

    public SessionUpdateTask(BondFlowManager dao, String taskId, String scene, int id) {
        this.dao = dao;
        this.summary = null;
        this.scene = scene;
        this.taskId = taskId;
        this.id = id;
        this.withSummary = false;
    }

    private static void bind(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public final Object call() {
        AppDatabase appDatabase = (AppDatabase_Impl) dao.primary;
        RecordStatementAdapter recordStatementAdapter = (RecordStatementAdapter) (withSummary ? dao.store : dao.extra);
        SupportSQLiteStatement statement = recordStatementAdapter.acquire();
        int index = 1;
        if (withSummary) {
            bind(statement, index++, summary);
        }
        bind(statement, index++, taskId);
        bind(statement, index++, scene);
        statement.bindLong(index, id);
        try {
            appDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                appDatabase.setTransactionSuccessful();
            } finally {
                appDatabase.endTransaction();
            }
        } finally {
            recordStatementAdapter.release(statement);
        }
        return null;
    }
}
