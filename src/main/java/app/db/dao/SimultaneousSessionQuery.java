/*
 * Runs a pooled SQL query against the database held by MigrationConstants.DEFAULT_SPEC and maps
 * each cursor row to a SimultaneousSession through readSession. The kind picks whether the caller
 * gets the whole list or only its first row.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import app.db.PooledQuery;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.SimultaneousSession;

import db.migrations.MigrationConstants;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A query of the simultaneous interpretation sessions on the session DAO's database: kind 0 every
 * row of the query as a list (the history), kind 1 the first row, or null when there is none (a
 * session's detail). The pooled query is recycled once read.
 */
public final class SimultaneousSessionQuery implements Callable {
    public final Object dao;
    public final PooledQuery query;
    public final int kind;

    public SimultaneousSessionQuery(Object dao, PooledQuery query, int kind) {
        this.dao = dao;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public Object call() {
        // The false and null mean Room neither copies the cursor into memory nor watches a
        // cancellation signal.
        Cursor cursor = DBUtil.query((AppDatabase_Impl) MigrationConstants.DEFAULT_SPEC.database, query, false, null);
        try {
            ArrayList<SimultaneousSession> sessions = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                sessions.add(readSession(cursor));
                // Kind 1 stops after one row; any other kind reads every row.
                if (kind == 1) {
                    break;
                }
            }
            if (kind == 1) {
                // A query with no rows gives null here for kind 1, but an empty list for other
                // kinds.
                return sessions.isEmpty() ? null : sessions.get(0);
            }
            return sessions;
        } finally {
            // Both releases sit in finally, so a failing row read still closes the cursor and
            // recycles the query; the query must not be run again afterwards.
            cursor.close();
            query.recycle();
        }
    }

    /**
     * Columns are looked up by name for each row, so a missing column fails the whole call.
     */
    private static SimultaneousSession readSession(Cursor cursor) {
        SimultaneousSession session = new SimultaneousSession(
                text(cursor, "sourceLanguage"), text(cursor, "targetLanguage"));
        session.id = cursor.getInt(ImageBackupUtils.getColumnIndexOrThrow(cursor, "id"));
        session.setStartTime(cursor.getLong(ImageBackupUtils.getColumnIndexOrThrow(cursor, "startTime")));
        session.setEndTime(cursor.getLong(ImageBackupUtils.getColumnIndexOrThrow(cursor, "endTime")));
        session.setDuration(cursor.getInt(ImageBackupUtils.getColumnIndexOrThrow(cursor, "duration")));
        // Any nonzero value counts as true, so 2 reads as having content.
        session.setHasContent(cursor.getInt(ImageBackupUtils.getColumnIndexOrThrow(cursor, "hasContent")) != 0);
        session.setSummary(text(cursor, "summary"));
        session.setScene(text(cursor, "scene"));
        session.setSummaryTaskId(text(cursor, "summaryTaskId"));
        return session;
    }

    private static String text(Cursor cursor, String column) {
        int index = ImageBackupUtils.getColumnIndexOrThrow(cursor, column);
        // A SQL NULL is returned as Java null explicitly.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
