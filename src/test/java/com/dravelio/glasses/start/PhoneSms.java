package com.dravelio.glasses.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in of the phone's SMS provider (authority "sms"), which Robolectric has not: the inbox's
 * messages in a table of its own (address, body, date), queried with the reader's columns,
 * selection and order; a message put in (content://sms/inbox) is signalled on content://sms/
 * (the new message's URI) as the phone signals it. Only the inbox the app reads.
 */
public class PhoneSms extends ContentProvider {
    private SQLiteDatabase inbox;

    @Override
    public boolean onCreate() {
        inbox = SQLiteDatabase.create(null);
        inbox.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        return inbox.query("inbox", columns, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = inbox.insert("inbox", null, values);
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(Uri.parse("content://sms/"), id), null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override public String getType(Uri uri) { return "vnd.android.cursor.dir/sms"; }
    @Override public int delete(Uri uri, String selection, String[] args) { return inbox.delete("inbox", selection, args); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return inbox.update("inbox", values, selection, args); }
}
