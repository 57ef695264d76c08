/*
 * Runs one Room query for prompter content on the owner's database and shapes the cursor by kind:
 * one PrompterContent, a list of them, one integer, or a list of integers. The single-value
 * branches throw EmptyResultSetException with the query's SQL when no row or a NULL value comes
 * back. The list branches return an empty list instead. Every branch closes its cursor in finally,
 * and the pooled query is recycled only when the task is finalized.
 */
package app.db.dao;

import android.database.Cursor;

import app.db.PooledQuery;
import androidx.room.EmptyResultSetException;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.PrompterContent;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PrompterContentQueryTask implements Callable {

    // Selects which query call() runs: 0 one row, 1 all rows, 2 a single number, others a list of numbers
    public final int kind;

    /**
     * The bound SQL for this task; its text appears in the empty-result messages.
     */
    public final PooledQuery query;

    /**
     * Provides the database that each branch queries.
     */
    public final PrompterContentStore owner;

    public PrompterContentQueryTask(PrompterContentStore owner, PooledQuery query, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
    }

    /**
     * Recycles the query when the task is collected, and all four kinds do the same.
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
            case 2:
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
        ArrayList arrayList;
        Integer integer;
        switch (this.kind) {
            case 0:
                PrompterContentStore navPoiDao = this.owner;
                Cursor query = ((AppDatabase_Impl) navPoiDao.database).query(this.query);
                try {
                    // Column indexes are looked up by name, so the mapping still works if the
                    // SELECT lists columns in another order.
                    int columnIndexOrThrow = ImageBackupUtils.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = ImageBackupUtils.getColumnIndexOrThrow(query, "title");
                    int columnIndexOrThrow3 = ImageBackupUtils.getColumnIndexOrThrow(query, "content");
                    int columnIndexOrThrow4 = ImageBackupUtils.getColumnIndexOrThrow(query, "createTime");
                    int columnIndexOrThrow5 = ImageBackupUtils.getColumnIndexOrThrow(query, "lastUsedTime");
                    int columnIndexOrThrow6 = ImageBackupUtils.getColumnIndexOrThrow(query, "useCount");
                    int columnIndexOrThrow7 = ImageBackupUtils.getColumnIndexOrThrow(query, "languageCode");
                    int columnIndexOrThrow8 = ImageBackupUtils.getColumnIndexOrThrow(query, "fileStampId");
                    int columnIndexOrThrow9 = ImageBackupUtils.getColumnIndexOrThrow(query, "updateStampId");
                    int columnIndexOrThrow10 = ImageBackupUtils.getColumnIndexOrThrow(query, "glassFileName");
                    if (query.moveToFirst()) {
                        PrompterContent promptContent = new PrompterContent();
                        // id, useCount and the two stamp ids are read as ints and the two times as
                        // longs, with no null check. Only title, content, languageCode and
                        // glassFileName keep SQL NULL as null.
                        promptContent.id = query.getInt(columnIndexOrThrow);
                        promptContent.setTitle(query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2));
                        promptContent.setContent(query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3));
                        promptContent.setCreateTime(query.getLong(columnIndexOrThrow4));
                        promptContent.setLastUsedTime(query.getLong(columnIndexOrThrow5));
                        promptContent.setUseCount(query.getInt(columnIndexOrThrow6));
                        promptContent.setLanguageCode(query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7));
                        promptContent.setFileStampId(query.getInt(columnIndexOrThrow8));
                        promptContent.setUpdateStampId(query.getInt(columnIndexOrThrow9));
                        promptContent.setGlassFileName(query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10));
                        obj = promptContent;
                    } else {
                        obj = null;
                    }
                    // A missing row becomes an exception here rather than a null result.
                    if (obj != null) {
                        return obj;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: ".concat(this.query.getSql()));
                } finally {
                    query.close();
                }

            case 1:
                navPoiDao = this.owner;
                query = ((AppDatabase_Impl) navPoiDao.database).query(this.query);
                try {
                    int columnIndexOrThrow11 = ImageBackupUtils.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow12 = ImageBackupUtils.getColumnIndexOrThrow(query, "title");
                    int columnIndexOrThrow13 = ImageBackupUtils.getColumnIndexOrThrow(query, "content");
                    int columnIndexOrThrow14 = ImageBackupUtils.getColumnIndexOrThrow(query, "createTime");
                    int columnIndexOrThrow15 = ImageBackupUtils.getColumnIndexOrThrow(query, "lastUsedTime");
                    int columnIndexOrThrow16 = ImageBackupUtils.getColumnIndexOrThrow(query, "useCount");
                    int columnIndexOrThrow17 = ImageBackupUtils.getColumnIndexOrThrow(query, "languageCode");
                    int columnIndexOrThrow18 = ImageBackupUtils.getColumnIndexOrThrow(query, "fileStampId");
                    int columnIndexOrThrow19 = ImageBackupUtils.getColumnIndexOrThrow(query, "updateStampId");
                    int columnIndexOrThrow20 = ImageBackupUtils.getColumnIndexOrThrow(query, "glassFileName");
                    // Maps every row in cursor order, and zero rows give an empty list.
                    arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        PrompterContent promptContent2 = new PrompterContent();
                        promptContent2.id = query.getInt(columnIndexOrThrow11);
                        promptContent2.setTitle(query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12));
                        promptContent2.setContent(query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13));
                        promptContent2.setCreateTime(query.getLong(columnIndexOrThrow14));
                        promptContent2.setLastUsedTime(query.getLong(columnIndexOrThrow15));
                        promptContent2.setUseCount(query.getInt(columnIndexOrThrow16));
                        promptContent2.setLanguageCode(query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17));
                        promptContent2.setFileStampId(query.getInt(columnIndexOrThrow18));
                        promptContent2.setUpdateStampId(query.getInt(columnIndexOrThrow19));
                        promptContent2.setGlassFileName(query.isNull(columnIndexOrThrow20) ? null : query.getString(columnIndexOrThrow20));
                        arrayList.add(promptContent2);
                    }
                    return arrayList;
                } finally {
                    query.close();
                }

            case 2:
                navPoiDao = this.owner;
                query = ((AppDatabase_Impl) navPoiDao.database).query(this.query);
                try {
                    // No row and a NULL first column are handled alike, and both throw below. A
                    // stored 0 is returned as 0.
                    if (!query.moveToFirst() || query.isNull(0)) {
                        integer = null;
                    } else {
                        integer = Integer.valueOf(query.getInt(0));
                    }
                    if (integer != null) {
                        obj = integer;
                        return obj;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: ".concat(this.query.getSql()));
                } finally {
                    query.close();
                }
            default:
                navPoiDao = this.owner;
                query = ((AppDatabase_Impl) navPoiDao.database).query(this.query);
                try {
                    // Reads the first column of each row and keeps NULL as a null element, so the
                    // list length matches the row count. Rows 3, NULL, 7 give [3, null, 7].
                    arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        Object valueOf;
                        if (query.isNull(0)) {
                            valueOf = null;
                        } else {
                            valueOf = Integer.valueOf(query.getInt(0));
                        }
                        arrayList.add(valueOf);
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
        }
    }
}
