/*
 * Runs the owner's updateAdapter statement inside a transaction with id and two double values
 * bound, and returns how many rows it changed.
 */
package app.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;

import java.util.concurrent.Callable;

public final class RecordUpdateTask implements Callable {

    public final double first;

    public final double second;

    public final long id;

    public final NavPoiHistoryDaoImpl owner;

    public RecordUpdateTask(NavPoiHistoryDaoImpl navPoiHolder, long id, double first, double second) {
        this.owner = navPoiHolder;
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() {
        NavPoiHistoryDaoImpl navPoiHolder = this.owner;
        AppDatabase appDatabase = (AppDatabase_Impl) navPoiHolder.database;
        RecordStatementAdapter recordStatementAdapter = navPoiHolder.updateAdapter;
        SupportSQLiteStatement statement = recordStatementAdapter.acquire();
        // Bound as id at 1, first at 2 and second at 3; this order has to match the placeholders
        // in the adapter's SQL.
        statement.bindLong(1, this.id);
        statement.bindDouble(2, this.first);
        statement.bindDouble(3, this.second);
        Integer valueOf;
        try {
            appDatabase.beginTransaction();
            try {
                // executeUpdateDelete gives the count of affected rows, so an id that matches no
                // row yields 0.
                valueOf = Integer.valueOf(statement.executeUpdateDelete());
                appDatabase.setTransactionSuccessful();
            } finally {
                appDatabase.endTransaction();
            }
        } finally {
            // Releases the statement even if execution or the transaction throws.
            recordStatementAdapter.release(statement);
        }
        return valueOf;
    }
}
