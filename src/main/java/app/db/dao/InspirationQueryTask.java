/*
 * Runs one Room query for inspiration records on the owner's database and shapes the cursor by
 * kind: a list of all rows, a Boolean from the first column, or a single record. Each branch
 * closes its cursor in a finally block. The single-value branches throw EmptyResultSetException
 * with the query's SQL instead of returning null. The pooled query is recycled only in finalize,
 * not after each call().
 */
package app.db.dao;

import android.database.Cursor;

import app.db.PooledQuery;
import androidx.room.EmptyResultSetException;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.InspirationRecord;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class InspirationQueryTask implements Callable {

    // Selects which query call() runs: 0 lists all records, 1 reads a flag, others read one record
    public final int kind;

    /**
     * Supplies the database that every branch queries.
     */
    public final InspirationDaoImpl owner;

    /**
     * The bound SQL for this task; its getSql() text goes into the empty-result messages.
     */
    public final PooledQuery query;

    public InspirationQueryTask(InspirationDaoImpl owner, PooledQuery query, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
    }

    /**
     * Returns the query to its pool when the task is collected, and every kind does the same.
     */
    @Override
    public final void finalize() {
        PooledQuery pooledQuery;
        switch (this.kind) {
            case 0:
                pooledQuery = this.query;
                pooledQuery.recycle();
                break;
            case 1:
                pooledQuery = this.query;
                pooledQuery.recycle();
                break;
            default:
                pooledQuery = this.query;
                pooledQuery.recycle();
                break;
        }
    }

    @Override
    public final Object call() {
        Object obj;
        PooledQuery pooledQuery;
        switch (this.kind) {
            case 0:
                InspirationDaoImpl callStateDispatcher = this.owner;
                Cursor query = ((AppDatabase_Impl) callStateDispatcher.database).query(this.query);
                try {
                    // Column positions are resolved by name once, before the loop, so the mapping
                    // does not depend on the SELECT column order.
                    int columnIndexOrThrow = ImageBackupUtils.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = ImageBackupUtils.getColumnIndexOrThrow(query, "createTime");
                    int columnIndexOrThrow3 = ImageBackupUtils.getColumnIndexOrThrow(query, "updateTime");
                    int columnIndexOrThrow4 = ImageBackupUtils.getColumnIndexOrThrow(query, "completeTime");
                    int columnIndexOrThrow5 = ImageBackupUtils.getColumnIndexOrThrow(query, "taskId");
                    int columnIndexOrThrow6 = ImageBackupUtils.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow7 = ImageBackupUtils.getColumnIndexOrThrow(query, "title");
                    int columnIndexOrThrow8 = ImageBackupUtils.getColumnIndexOrThrow(query, "content");
                    int columnIndexOrThrow9 = ImageBackupUtils.getColumnIndexOrThrow(query, "imageUrl");
                    // Pre-sized with the row count; an empty result yields an empty list, not an
                    // exception.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        InspirationRecord inspirationRecord = new InspirationRecord();
                        inspirationRecord.setId(query.getLong(columnIndexOrThrow));
                        inspirationRecord.setCreateTime(query.getLong(columnIndexOrThrow2));
                        inspirationRecord.setUpdateTime(query.getLong(columnIndexOrThrow3));
                        inspirationRecord.setCompleteTime(query.getLong(columnIndexOrThrow4));
                        // Text columns map SQL NULL to null, while id and the three time columns
                        // are read as longs with no null check.
                        inspirationRecord.setTaskId(query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5));
                        inspirationRecord.setStatus(query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6));
                        inspirationRecord.setTitle(query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7));
                        inspirationRecord.setContent(query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8));
                        inspirationRecord.setImageUrl(query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9));
                        arrayList.add(inspirationRecord);
                    }
                    obj = arrayList;
                    return obj;
                } finally {
                    query.close();
                }
            case 1:
                InspirationDaoImpl callStateDispatcher1 = this.owner;
                pooledQuery = this.query;
                Cursor query2 = ((AppDatabase_Impl) callStateDispatcher1.database).query(pooledQuery);
                try {
                    Boolean bool;
                    // Reads only the first column of the first row and treats any non-zero integer
                    // as true: 0 gives false and 5 gives true. No row, or a NULL value, throws
                    // instead of returning null.
                    if (query2.moveToFirst()) {
                        Integer valueOf;
                        if (query2.isNull(0)) {
                            valueOf = null;
                        } else {
                            valueOf = Integer.valueOf(query2.getInt(0));
                        }
                        if (valueOf == null) {
                            bool = null;
                        } else {
                            bool = Boolean.valueOf(valueOf.intValue() != 0 ? true : false);
                        }
                    } else {
                        bool = null;
                    }
                    if (bool != null) {
                        return bool;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: ".concat(pooledQuery.getSql()));
                } finally {
                    query2.close();
                }
            default:
                InspirationDaoImpl callStateDispatcher2 = this.owner;
                pooledQuery = this.query;
                Cursor query3 = ((AppDatabase_Impl) callStateDispatcher2.database).query(pooledQuery);
                try {
                    int columnIndexOrThrow10 = ImageBackupUtils.getColumnIndexOrThrow(query3, "id");
                    int columnIndexOrThrow11 = ImageBackupUtils.getColumnIndexOrThrow(query3, "createTime");
                    int columnIndexOrThrow12 = ImageBackupUtils.getColumnIndexOrThrow(query3, "updateTime");
                    int columnIndexOrThrow13 = ImageBackupUtils.getColumnIndexOrThrow(query3, "completeTime");
                    int columnIndexOrThrow14 = ImageBackupUtils.getColumnIndexOrThrow(query3, "taskId");
                    int columnIndexOrThrow15 = ImageBackupUtils.getColumnIndexOrThrow(query3, "status");
                    int columnIndexOrThrow16 = ImageBackupUtils.getColumnIndexOrThrow(query3, "title");
                    int columnIndexOrThrow17 = ImageBackupUtils.getColumnIndexOrThrow(query3, "content");
                    int columnIndexOrThrow18 = ImageBackupUtils.getColumnIndexOrThrow(query3, "imageUrl");
                    // Only the first row is mapped and further rows are ignored; no row at all
                    // throws below.
                    if (query3.moveToFirst()) {
                        InspirationRecord inspirationRecord2 = new InspirationRecord();
                        inspirationRecord2.setId(query3.getLong(columnIndexOrThrow10));
                        inspirationRecord2.setCreateTime(query3.getLong(columnIndexOrThrow11));
                        inspirationRecord2.setUpdateTime(query3.getLong(columnIndexOrThrow12));
                        inspirationRecord2.setCompleteTime(query3.getLong(columnIndexOrThrow13));
                        inspirationRecord2.setTaskId(query3.isNull(columnIndexOrThrow14) ? null : query3.getString(columnIndexOrThrow14));
                        inspirationRecord2.setStatus(query3.isNull(columnIndexOrThrow15) ? null : query3.getString(columnIndexOrThrow15));
                        inspirationRecord2.setTitle(query3.isNull(columnIndexOrThrow16) ? null : query3.getString(columnIndexOrThrow16));
                        inspirationRecord2.setContent(query3.isNull(columnIndexOrThrow17) ? null : query3.getString(columnIndexOrThrow17));
                        inspirationRecord2.setImageUrl(query3.isNull(columnIndexOrThrow18) ? null : query3.getString(columnIndexOrThrow18));
                        obj = inspirationRecord2;
                    } else {
                        obj = null;
                    }
                    if (obj == null) {
                        throw new EmptyResultSetException("Query returned empty result set: ".concat(pooledQuery.getSql()));
                    }
                    return obj;
                } finally {
                    query3.close();
                }
        }
    }
}
