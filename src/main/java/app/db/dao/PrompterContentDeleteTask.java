/*
 * Runs the owner's layouts statement with id bound as its first argument, inside a database
 * transaction, and returns null.
 */
package app.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;

import java.util.concurrent.Callable;

public final class PrompterContentDeleteTask implements Callable {

    public final int id;

    public final PrompterContentStore owner;

    public PrompterContentDeleteTask(PrompterContentStore owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final Object call() {
        PrompterContentStore promptRepository = this.owner;
        AppDatabase appDatabase = (AppDatabase_Impl) promptRepository.database;
        RecordStatementAdapter recordStatementAdapter = promptRepository.layouts;
        SupportSQLiteStatement statement = recordStatementAdapter.acquire();
        // The binding must come before executeUpdateDelete and happens on each call, because each
        // call acquires the statement anew.
        statement.bindLong(1, this.id);
        try {
            appDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Commits only if the statement ran without throwing; otherwise endTransaction
                // rolls it back.
                appDatabase.setTransactionSuccessful();
            } finally {
                appDatabase.endTransaction();
            }
        } finally {
            // Releases the statement whether or not the transaction succeeded, so the adapter can
            // hand it out again.
            recordStatementAdapter.release(statement);
        }
        return null;
    }
}
