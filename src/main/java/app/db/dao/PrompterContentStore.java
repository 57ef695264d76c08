package app.db.dao;

import com.dravelio.base.db.AppDatabase;

import app.db.PooledQuery;
import io.reactivex.rxjava3.core.Single;

/**
 * Room's DAO for PrompterContent: the database and the statements that PrompterContentWriteTask
 * (insert as idIndex, update as labels), PrompterContentDeleteTask (delete by id as layouts) and
 * PrompterContentQueryTask run on it.
 */
public final class PrompterContentStore {
    public final AppDatabase database;
    public final RecordInsertAdapter idIndex;
    public final RecordUpdateAdapter labels;
    public final RecordStatementAdapter layouts;

    public PrompterContentStore(AppDatabase database) {
        this.database = database;
        this.idIndex = new RecordInsertAdapter(database, 8);
        this.labels = new RecordUpdateAdapter(database, 2);
        this.layouts = new RecordStatementAdapter(database, 10);
    }

    /** The row with this id; no row ends the Single with EmptyResultSetException. */
    public final Single getById(int id) {
        PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM PrompterContent WHERE id = ?");
        query.bindLong(1, id);
        return Single.fromCallable(new PrompterContentQueryTask(this, query, 0));
    }
}
