/*
 * Answers one of two questions about stored events, picked by kind. With kind 0, produce()
 * resolves the query's context to an id with EventStore.lookupId and returns a Boolean telling
 * whether any events row has that context_id. Any other kind hands the query to store.query
 * wrapped in a TaskDispatcher with code 14 and returns the result as an Iterable. Both branches
 * cast owner.store to EventStore.
 */
package app.tasks;

import app.dispatch.TaskDispatcher;
import app.guard.Producer;
import app.store.EventStore;
import app.transport2.CallStateDispatcher;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ContextEventLookup implements Producer {
    /**
     * Only 0 selects the existence check; every other value, negative ones included, takes the
     * query branch.
     */
    public final int kind;
    public final BindingBase owner;
    public final CallStateDispatcher query;

    public ContextEventLookup(BindingBase owner, CallStateDispatcher query, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
    }

    @Override
    public final Object produce() {
        switch (this.kind) {
            case 0:
                CallStateDispatcher context = this.query;
                EventStore eventStore = (EventStore) this.owner.store;
                SQLiteDatabase databaseA = eventStore.getDatabase();
                // The id lookup and the events probe run in one transaction. If either throws,
                // endTransaction in the finally block runs without setTransactionSuccessful and
                // the transaction is rolled back.
                databaseA.beginTransaction();
                Boolean hasEvents;
                try {
                    Long lLookupId = EventStore.lookupId(databaseA, context);
                    // A null id means the context has no row, so the answer is false and the
                    // events table is never queried.
                    if (lLookupId == null) {
                        hasEvents = Boolean.FALSE;
                    } else {
                        // LIMIT 1 with moveToNext gives true as soon as one row matches, without
                        // reading further rows; the cursor is closed in the finally block even if
                        // moveToNext throws.
                        Cursor cursorRawQuery = eventStore.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{lLookupId.toString()});
                        try {
                            hasEvents = cursorRawQuery.moveToNext();
                        } finally {
                            cursorRawQuery.close();
                        }
                    }
                    databaseA.setTransactionSuccessful();
                } finally {
                    databaseA.endTransaction();
                }
                return hasEvents;
            default:
                EventStore store = (EventStore) this.owner.store;
                // getClass() throws NullPointerException here if the store is null, before the
                // dispatcher is built.
                store.getClass();
                return (Iterable) store.query(new TaskDispatcher(14, store, this.query));
        }
    }
}
