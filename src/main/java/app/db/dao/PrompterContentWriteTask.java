/*
 * Writes one PrompterContent through its owning store inside a database transaction, either
 * updating it through the labels adapter or inserting it through idIndex. The caller picks the
 * path with kind and gets back the insert's id or null.
 */
package app.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.PrompterContent;

import java.util.concurrent.Callable;

public final class PrompterContentWriteTask implements Callable {

    // 0 inserts the content and returns its row id, anything else updates it
    public final int kind;

    public final PrompterContent content;

    public final PrompterContentStore owner;

    public PrompterContentWriteTask(PrompterContentStore owner, PrompterContent content, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.content = content;
    }

    @Override
    public final Object call() {
        Object obj;
        if (this.kind != 0) {
            PrompterContentStore promptRepository = this.owner;
            AppDatabase appDatabase = (AppDatabase_Impl) promptRepository.database;
            // In this branch the statement is acquired inside the transaction and released in the
            // inner finally, before the commit is marked.
            appDatabase.beginTransaction();
            try {
                RecordUpdateAdapter filterOption = promptRepository.labels;
                PrompterContent promptContent = this.content;
                SupportSQLiteStatement statement = filterOption.acquire();
                try {
                    // Binds the content's fields to the prepared update, which then runs once.
                    filterOption.bind(statement, promptContent);
                    statement.executeUpdateDelete();
                } finally {
                    filterOption.release(statement);
                }
                // Reached only if the update did not throw; a thrown exception skips this line and
                // endTransaction rolls back.
                appDatabase.setTransactionSuccessful();
                obj = null;
            } finally {
                appDatabase.endTransaction();
            }
        } else {
            PrompterContentStore promptRepository = this.owner;
            AppDatabase appDatabase = (AppDatabase_Impl) promptRepository.database;
            appDatabase.beginTransaction();
            try {
                // The insert's return value becomes the call's result, and the commit is marked
                // only after it returns.
                obj = promptRepository.idIndex.insertAndReturnId(this.content);
                appDatabase.setTransactionSuccessful();
            } finally {
                appDatabase.endTransaction();
            }
        }
        // Holds null after an update and the inserted id after an insert.
        return obj;
    }
}
